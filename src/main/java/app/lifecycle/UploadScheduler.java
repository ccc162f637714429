/*
 * Decides whether uploads may run as jobs, and schedules them with the platform JobScheduler for
 * AppMeasurementJobService. getUploadEligibility checks measurement first and the job service
 * second, so a disabled measurement wins even when the service is off. jobScheduler is assigned
 * from outside and must be set before scheduleUpload is called.
 */
package app.lifecycle;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;

import com.google.android.gms.internal.measurement.zzin;

/**
 * Schedules uploads as jobs of the app's job service.
 */
public final class UploadScheduler extends BaseComponent {
    /**
     * JobScheduler replaces a pending job that has the same id, so each new schedule supersedes
     * the previous upload job.
     */
    private static final int JOB_ID = 1001;

    public JobScheduler jobScheduler;

    public UploadScheduler(Scion scion) {
        super(scion);
    }

    // Start-up sets the job scheduler and marks this initialized itself.
    @Override
    public void initialize() {
    }

    public zzin getUploadEligibility() {
        if (!scion.isMeasurementEnabled()) {
            return zzin.MEASUREMENT_DISABLED;
        }
        if (!MeasurementUtils.isServiceEnabled(scion.context)) {
            return zzin.JOB_SERVICE_NOT_ENABLED;
        }
        return zzin.CLIENT_UPLOAD_ELIGIBLE;
    }

    public void scheduleUpload(Long delayMillis) {
        // The deadline is twice the minimum latency. For example, a 5000 ms delay lets the job run
        // anywhere from 5 to 10 seconds after scheduling.
        jobScheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(scion.context, AppMeasurementJobService.class))
                .setMinimumLatency(delayMillis)
                .setOverrideDeadline(2 * delayMillis)
                .build());
    }
}

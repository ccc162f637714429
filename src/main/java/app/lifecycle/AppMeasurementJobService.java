package app.lifecycle;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Looper;

import app.tasks.DispatchTask;

/**
 * The upload job. The upload belongs to the service side, which has none here: a started job
 * is finished on the main looper.
 */
public final class AppMeasurementJobService extends JobService implements JobServiceCallback {
    @Override
    public boolean onStartJob(JobParameters params) {
        new Handler(Looper.getMainLooper()).post(new DispatchTask(16, new ObjectHolder(this), params));
        // True tells the system the job is still running; finishJob ends it later.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False: a stopped job is not rescheduled.
        return false;
    }

    @Override
    public void finishJob(JobParameters params) {
        // False asks the system not to reschedule the finished job.
        jobFinished(params, false);
    }
}

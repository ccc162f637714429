/*
 * Callback for ending a started job; AppMeasurementJobService implements it by calling jobFinished
 * without rescheduling.
 */
package app.lifecycle;

import android.app.job.JobParameters;

public interface JobServiceCallback {
    void finishJob(JobParameters params);
}

/*
 * Base task whose worker-thread check delegates to the context's scheduler once that scheduler is
 * ready.
 */
package app.lifecycle;

public abstract class SessionTaskBase extends Task {
    @Override
    public final void checkOnWorkerThread() {
        Scheduler scheduler = appContext.scheduler;
        AppContext.ensureReady(scheduler);
        scheduler.checkOnWorkerThread();
    }

    public SessionTaskBase(AppContext appContext) {
        super(appContext);
    }
}

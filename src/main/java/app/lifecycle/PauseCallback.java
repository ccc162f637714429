/*
 * Runs on the worker. It first clears the holder's pending task, so a later resume finds nothing
 * to cancel. It then marks the pause pending and stores the backgrounded flag as true. Engagement
 * is updated with the pause event's time only when collection is enabled.
 */
package app.lifecycle;

/**
 * The pause handling, run 2 s after an activity pause unless a resume removed it first.
 */
public final class PauseCallback implements Runnable {
    public final DelayedTaskHolder holder;
    public final long postTime;
    public final long eventTime;

    public PauseCallback(DelayedTaskHolder holder, long postTime, long eventTime) {
        this.holder = holder;
        this.postTime = postTime;
        this.eventTime = eventTime;
    }

    @Override
    public void run() {
        SessionController owner = holder.owner;
        owner.checkOnWorkerThread();
        holder.pendingTask = null;
        owner.pausePending = true;
        owner.scion.prefs.foregroundPreference.set(true);
        if (owner.scion.isEnabled()) {
            owner.engagementTracker.update(eventTime, true);
        }
    }
}

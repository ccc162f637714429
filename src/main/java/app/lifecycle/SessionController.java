package app.lifecycle;

import android.os.Handler;

/**
 * The session manager as activity events drive it: a pause takes effect only after a delay, and a
 * resume within it cancels it.
 */
public final class SessionController extends SessionManager {
    /**
     * Set once a pause has taken effect after its delay.
     */
    public boolean pausePending;
    public final DelayedTaskHolder pauseHandler = new DelayedTaskHolder(this);
    public final EngagementTracker engagementTracker = new EngagementTracker(this);
    public final Handler handler;

    public SessionController(Scion scion) {
        super(scion);
        // The handler runs on the worker's looper, so its callbacks share the worker thread.
        handler = new Handler(scion.worker.getLooper());
    }
}

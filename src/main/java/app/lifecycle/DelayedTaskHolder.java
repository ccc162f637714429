package app.lifecycle;

/**
 * Holds the one delayed task its owner may still cancel.
 */
public final class DelayedTaskHolder {
    public final SessionController owner;
    /**
     * Replacing it drops the earlier task, which can then no longer be cancelled here.
     */
    public PauseCallback pendingTask;

    public DelayedTaskHolder(SessionController owner) {
        this.owner = owner;
    }
}

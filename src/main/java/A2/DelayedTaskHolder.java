package A2;

/**
 * Holds the one delayed task its owner may still cancel.
 */
public final class DelayedTaskHolder {
    public final Object owner;
    public Runnable pendingTask;

    public DelayedTaskHolder(Object owner) {
        this.owner = owner;
    }
}

package app.lifecycle;

/**
 * A trigger URI to register with the system, from one source, stamped with its creation time.
 */
public final class TriggerUri {
    public final String uri;
    /**
     * Compared with the timestamp stored for the same source; a URI no newer than it is not
     * registered.
     */
    public final long timestamp;
    public final int source;

    public TriggerUri(String uri, long timestamp, int source) {
        this.uri = uri;
        this.timestamp = timestamp;
        this.source = source;
    }
}

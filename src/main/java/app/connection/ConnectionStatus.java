package app.connection;

/**
 * Why a service connection failed; 7777 means the binding died and is worth retrying.
 */
public final class ConnectionStatus {
    /**
     * Codes other than 7777 mark failures not worth a retry.
     */
    public final int errorCode;

    public ConnectionStatus(int errorCode) {
        this.errorCode = errorCode;
    }
}

/*
 * A checked exception built from a message and a cause.
 */
package app.errors;

public final class RequestException extends Exception {
    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}

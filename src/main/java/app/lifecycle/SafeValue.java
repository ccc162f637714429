package app.lifecycle;

/**
 * A value that a log message may show: an app id or package name, never user data.
 */
public final class SafeValue {
    public final String value;

    public SafeValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Prints the bare value, so it reads as the string itself inside a message.
        return value;
    }
}

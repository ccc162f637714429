package app.lifecycle;

/**
 * A named setting with a default; get(override) gives the override when there is one.
 */
public final class Flag<T> {
    public final String name;
    public final T defaultValue;

    public Flag(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public T get(T override) {
        // A null override means none, so the default applies; false is a real override.
        return override != null ? override : defaultValue;
    }
}

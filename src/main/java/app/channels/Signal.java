/*
 * Holds one immutable reference to a value of any type, set once by the constructor.
 */
package app.channels;

public final class Signal {
    public final Object value;

    public Signal(Object value) {
        this.value = value;
    }
}

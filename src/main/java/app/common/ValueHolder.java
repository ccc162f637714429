package app.common;

/**
 * One link of a toString helper's chain.
 */
public final class ValueHolder {
    /**
     * A helper's head holder has kind 0 and never gets a value.
     */
    public final int kind;
    /**
     * Null at the tail of the chain.
     */
    public ValueHolder next;
    public Object value;

    public ValueHolder(int kind) {
        this.kind = kind;
    }
}

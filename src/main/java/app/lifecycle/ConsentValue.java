/*
 * Three consent states with one-character codes; fromCode maps any unknown character, e.g. 'x', to
 * UNINITIALIZED.
 */
package app.lifecycle;

public enum ConsentValue {
    UNINITIALIZED('-'),
    GRANTED('1'),
    DENIED('0');

    // One character of a serialized consent.
    public final char code;

    ConsentValue(char code) {
        this.code = code;
    }

    public static ConsentValue fromCode(char code) {
        for (ConsentValue value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNINITIALIZED;
    }
}

package app.lifecycle;

import java.util.EnumMap;

/**
 * The storage consents and the source that set them; a lower source number takes precedence.
 */
public final class ConsentSettings {
    public final EnumMap<ConsentType, ConsentValue> values;
    public final int source;

    public ConsentSettings(EnumMap<ConsentType, ConsentValue> values, int source) {
        this.values = values;
        this.source = source;
    }

    public ConsentSettings(int source) {
        this(new EnumMap<>(ConsentType.class), source);
    }

    public static boolean hasPrecedence(int proposedSource, int storedSource) {
        // Equal sources also win, so a later setting from the same source replaces the stored one.
        return proposedSource <= storedSource;
    }

    // An unset consent counts as granted.
    public boolean isGranted(ConsentType type) {
        return values.get(type) != ConsentValue.DENIED;
    }

    // Serialized as "G1" followed by one code a consent type, in the order of ConsentType.
    public static ConsentSettings parse(String serialized, int source) {
        EnumMap<ConsentType, ConsentValue> values = new EnumMap<>(ConsentType.class);
        // Anything without the G1 prefix, null included, parses as all unset.
        if (serialized != null && serialized.startsWith("G1")) {
            ConsentType[] types = ConsentType.values();
            // A short string leaves the remaining types unset; extra characters are ignored. E.g.
            // "G110" gives AD_STORAGE granted, ANALYTICS_STORAGE denied, AD_USER_DATA unset.
            for (int i = 0; i < types.length && i + 2 < serialized.length(); i++) {
                values.put(types[i], ConsentValue.fromCode(serialized.charAt(i + 2)));
            }
        }
        return new ConsentSettings(values, source);
    }

    public String serialize() {
        StringBuilder builder = new StringBuilder("G1");
        for (ConsentType type : ConsentType.values()) {
            ConsentValue value = values.get(type);
            // Unset types are written as '-', so the output always holds one code per type.
            builder.append(value == null ? ConsentValue.UNINITIALIZED.code : value.code);
        }
        return builder.toString();
    }
}

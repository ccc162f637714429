/*
 * Holds the ad-user-data consent with its source and region details, building a colon-separated
 * form once in the constructor that toString returns and parse reads back.
 */
package app.lifecycle;

import android.os.Bundle;

import java.util.EnumMap;

/**
 * The ad user data consent of the Digital Markets Act, with its source and two region details,
 * kept as one string.
 */
public final class DmaConsent {
    public final EnumMap<ConsentType, ConsentValue> values;
    public final int source;
    public final Boolean dmaRegion;
    public final String region;
    public final String serialized;

    public DmaConsent(EnumMap<ConsentType, ConsentValue> values, int source, Boolean dmaRegion, String region) {
        this.values = values;
        this.source = source;
        this.dmaRegion = dmaRegion;
        this.region = region;
        ConsentValue adUserData = values.get(ConsentType.AD_USER_DATA);
        // Null parts become empty fields; e.g. source 20, GRANTED, dmaRegion true and region null
        // give "20:1:true:".
        this.serialized = source + ":" + (adUserData == null ? ConsentValue.UNINITIALIZED.code : adUserData.code)
                + ":" + (dmaRegion == null ? "" : dmaRegion) + ":" + (region == null ? "" : region);
    }

    public DmaConsent(Boolean adUserData, int source, Boolean dmaRegion, String region) {
        // A null Boolean maps to UNINITIALIZED, true to GRANTED and false to DENIED.
        this(valuesOf(adUserData == null ? ConsentValue.UNINITIALIZED : adUserData ? ConsentValue.GRANTED : ConsentValue.DENIED),
                source, dmaRegion, region);
    }

    // Nothing stored parses as source 100, below every real source.
    public static DmaConsent parse(String serialized) {
        if (serialized == null) {
            return new DmaConsent((Boolean) null, 100, null, null);
        }
        // The -1 limit keeps trailing empty fields, so "20:1::" still splits into four parts and
        // parts[3] exists.
        String[] parts = serialized.split(":", -1);
        // Empty fields come back as null; e.g. "30:0:false:" parses to DENIED with source 30,
        // dmaRegion false and region null.
        return new DmaConsent(valuesOf(ConsentValue.fromCode(parts[1].charAt(0))), Integer.parseInt(parts[0]),
                parts[2].isEmpty() ? null : Boolean.valueOf(parts[2]), parts[3].isEmpty() ? null : parts[3]);
    }

    public static DmaConsent fromBundle(int source, Bundle bundle) {
        String adUserData = bundle.getString("ad_user_data");
        // Only the exact strings "granted" and "denied" count; any other or missing value gives
        // UNINITIALIZED, and both region fields stay null.
        ConsentValue value = "granted".equals(adUserData) ? ConsentValue.GRANTED
                : "denied".equals(adUserData) ? ConsentValue.DENIED : ConsentValue.UNINITIALIZED;
        return new DmaConsent(valuesOf(value), source, null, null);
    }

    static EnumMap<ConsentType, ConsentValue> valuesOf(ConsentValue adUserData) {
        EnumMap<ConsentType, ConsentValue> values = new EnumMap<>(ConsentType.class);
        values.put(ConsentType.AD_USER_DATA, adUserData);
        return values;
    }

    @Override
    public String toString() {
        return serialized;
    }
}

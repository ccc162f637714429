/*
 * Reads the JSON object stored under key and copies each entry into a fresh Bundle according to
 * its JSON type.
 */
package app.lifecycle;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * A Bundle of strings, numbers and booleans kept as one JSON object.
 */
public final class BundlePreference {
    public final PreferenceStore store;
    public final String key;

    public BundlePreference(PreferenceStore store, String key) {
        this.store = store;
        this.key = key;
    }

    public Bundle read() {
        Bundle bundle = new Bundle();
        JSONObject json = store.readJson(key);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String name = keys.next();
            Object value = json.opt(name);
            if (value instanceof String) {
                bundle.putString(name, (String) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(name, (Boolean) value);
            } else if (value instanceof Integer || value instanceof Long) {
                bundle.putLong(name, ((Number) value).longValue());
            } else if (value instanceof Number) {
                bundle.putDouble(name, ((Number) value).doubleValue());
            }
        }
        return bundle;
    }
}

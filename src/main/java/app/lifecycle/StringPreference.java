/*
 * Wraps one key in the shared preferences that a PersistedState provides. Reads use a null
 * default, so a missing key reads as null. Writes use apply, and writing null deletes the key.
 */
package app.lifecycle;

/**
 * A string preference.
 */
public final class StringPreference {
    public final PersistedState store;
    public final String key;

    public StringPreference(PersistedState store, String key) {
        this.store = store;
        this.key = key;
    }

    public String get() {
        return store.getPrefs().getString(key, null);
    }

    // A null value removes the preference.
    public void set(String value) {
        if (value == null) {
            store.getPrefs().edit().remove(key).apply();
        } else {
            store.getPrefs().edit().putString(key, value).apply();
        }
    }
}

/*
 * One boolean setting in PersistedState's shared preferences, read with a fallback default.
 */
package app.lifecycle;

public final class BooleanPreference {
    public final PersistedState store;
    public final String key;
    public final boolean defaultValue;

    public BooleanPreference(PersistedState store, String key, boolean defaultValue) {
        this.store = store;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public boolean get() {
        return store.getPrefs().getBoolean(key, defaultValue);
    }

    public void set(boolean value) {
        // apply() writes to disk in the background, yet the in-memory value changes at once, so a
        // following get() sees it.
        store.getPrefs().edit().putBoolean(key, value).apply();
    }
}

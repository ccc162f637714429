/*
 * Binds one long to a key in the store's SharedPreferences. get returns the default when the key
 * is absent, and set writes through apply. Both go through getPrefs, so both must run on the
 * worker.
 */
package app.lifecycle;

public final class LongPreference {
    public final PersistedState store;
    public final String key;
    public final long defaultValue;

    public LongPreference(PersistedState store, String key, long defaultValue) {
        this.store = store;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public long get() {
        return store.getPrefs().getLong(key, defaultValue);
    }

    public void set(long value) {
        store.getPrefs().edit().putLong(key, value).apply();
    }
}

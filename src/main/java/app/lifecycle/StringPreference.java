package app.lifecycle;

import app.common.ValueHolder;

/**
 * A string preference; built from a name alone it is the toString helper instead, a chain of
 * ValueHolders from head to tail printed as name{value, ...}.
 */
public final class StringPreference {
    public final PersistedState store;
    public final String key;
    public final ValueHolder head = new ValueHolder(0);
    public Object tail = head;

    public StringPreference(PersistedState store, String key) {
        this.store = store;
        this.key = key;
    }

    public StringPreference(String name) {
        this(null, name);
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

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(key).append('{');
        String separator = "";
        for (ValueHolder holder = head.next; holder != null; holder = holder.next) {
            builder.append(separator).append(holder.value);
            separator = ", ";
        }
        return builder.append('}').toString();
    }
}

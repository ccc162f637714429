package app.lifecycle;

import android.content.SharedPreferences;

/**
 * The runtime's persisted state as the session components see it.
 */
public abstract class PersistedState extends BaseComponent {
    /**
     * Stays null until start-up opens the preferences.
     */
    public SharedPreferences sharedPrefs;
    // Set while the app is in the background after a pause, cleared on resume.
    public final BooleanPreference foregroundPreference = new BooleanPreference(this, "app_backgrounded", false);

    public PersistedState(Scion scion) {
        super(scion);
    }

    public SharedPreferences getPrefs() {
        // Read only on the worker thread.
        checkOnWorkerThread();
        return sharedPrefs;
    }
}

package app.lifecycle;

/**
 * Watches the runtime's health over a time window, kept in the preferences.
 */
public final class HealthMonitor {
    public final PreferenceStore prefs;
    /**
     * Kept as given; nothing here checks that it is positive.
     */
    public final long window;

    public HealthMonitor(PreferenceStore prefs, long window) {
        this.prefs = prefs;
        this.window = window;
    }
}

/*
 * Static registry of named settings with defaults; get(null) yields the default, e.g. 10000 for
 * uploadDelay, and any non-null override wins.
 */
package app.lifecycle;

public final class Flags {
    /**
     * Config.isFlagEnabled looks up a manifest boolean under a Boolean flag's name, so these names
     * double as meta-data keys.
     */
    public static final Flag<Boolean> RESUME_TIMER_RESET = new Flag<>("measurement.resume_timer_reset", true);
    public static final Flag<Boolean> RETRY_TRIGGER_URI_REGISTRATION = new Flag<>("measurement.retry_trigger_uri_registration", true);
    public static final Flag<Boolean> triggerUrisEnabled = new Flag<>("measurement.trigger_uris_enabled", true);
    public static final Flag<Long> healthMonitorWindow = new Flag<>("measurement.health_monitor_window", 3600000L);
    public static final Flag<Long> uploadDelay = new Flag<>("measurement.upload_delay", 10000L);
    public static final Flag<Long> reconnectDelay = new Flag<>("measurement.reconnect_delay", 5000L);
    public static final Flag<Integer> triggerFetchDelaySeconds = new Flag<>("measurement.trigger_fetch_delay_seconds", 90);

    private Flags() {
    }
}

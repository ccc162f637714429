/*
 * Wraps the runtime's SharedPreferences with typed accessors for consent, measurement enabled,
 * deferred collection, session timing and per-source trigger URI timestamps. Every read and write
 * of its own file goes through getPrefs, which checks the worker thread, so callers must be on the
 * worker. Writes use apply, so they are visible in memory at once and reach disk later.
 */
package app.lifecycle;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The runtime's SharedPreferences. Start-up opens them; until then only the preference objects
 * exist.
 */
public final class PreferenceStore extends PersistedState {
    // A session with no activity for this long has expired.
    public static final long SESSION_TIMEOUT = 1800000L;

    public boolean hasBeenOpened;
    public HealthMonitor healthMonitor;
    public final LongPreference firstOpenTime = new LongPreference(this, "first_open_time", 0L);
    public final LongPreference sessionId = new LongPreference(this, "session_id", 0L);
    public final LongPreference sessionTime = new LongPreference(this, "session_time", 0L);
    public final StringPreference appInstanceId = new StringPreference(this, "app_instance_id");
    public final StringPreference remoteRollouts = new StringPreference(this, "remote_rollouts");
    public final StringPreference consentToken = new StringPreference(this, "consent_token");
    public final BundlePreference savedParams = new BundlePreference(this, "default_event_parameters");
    public final BooleanPreference startupComplete = new BooleanPreference(this, "startup_complete", false);

    public PreferenceStore(Scion scion) {
        super(scion);
    }

    public ConsentSettings getConsent() {
        // With nothing stored, the consent string is null and the source defaults to 100; how a
        // null string reads is left to parse.
        return ConsentSettings.parse(getPrefs().getString("consent_settings", null), getPrefs().getInt("consent_source", 100));
    }

    public void setConsent(ConsentSettings consent) {
        getPrefs().edit().putString("consent_settings", consent.serialize()).putInt("consent_source", consent.source).apply();
    }

    public Boolean getMeasurementEnabled() {
        SharedPreferences prefs = getPrefs();
        // Returns null when the key was never written or was removed, so callers can tell an
        // explicit choice from none. The fallback true is never reached, because contains was
        // checked first.
        return prefs.contains("measurement_enabled") ? prefs.getBoolean("measurement_enabled", true) : null;
    }

    public void setMeasurementEnabled(Boolean enabled) {
        // Null clears the key instead of storing a value, which brings back the unset state that
        // getMeasurementEnabled reports as null.
        if (enabled == null) {
            getPrefs().edit().remove("measurement_enabled").apply();
        } else {
            getPrefs().edit().putBoolean("measurement_enabled", enabled).apply();
        }
    }

    public void setDeferredCollection(boolean deferred) {
        getPrefs().edit().putBoolean("deferred_analytics_collection", deferred).apply();
    }

    public boolean isSessionExpired(long now) {
        // The comparison is strict, so a gap of exactly 1800000 ms still counts as live. With no
        // stored time, sessionTime reads 0, so any current clock value has expired.
        return now - sessionTime.get() > SESSION_TIMEOUT;
    }

    public SharedPreferences getTcfPrefs() {
        // The TCF keys live in the app's default preferences rather than in the runtime's own
        // file, and this read skips the worker check.
        return PreferenceManager.getDefaultSharedPreferences(scion.context);
    }

    // The time of the newest trigger URI registered for each source.
    public SparseArray<Long> getTriggerTimestamps() {
        SparseArray<Long> timestamps = new SparseArray<>();
        JSONObject json = readJson("trigger_uri_timestamps");
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String source = keys.next();
            // Keys are source numbers stored as strings: {"3":5000} gives source 3 mapped to 5000.
            // A non-numeric key throws NumberFormatException.
            timestamps.put(Integer.parseInt(source), json.optLong(source));
        }
        return timestamps;
    }

    public void setTriggerTimestamp(int source, long timestamp) {
        try {
            // Rereads the whole object and writes it back, so other sources' timestamps are kept
            // and only this source's value is replaced.
            JSONObject json = readJson("trigger_uri_timestamps").put(String.valueOf(source), timestamp);
            getPrefs().edit().putString("trigger_uri_timestamps", json.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    JSONObject readJson(String key) {
        String stored = getPrefs().getString(key, null);
        try {
            // Missing and unparsable JSON both give an empty object, so readers see no timestamps
            // instead of an error.
            return stored == null ? new JSONObject() : new JSONObject(stored);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}

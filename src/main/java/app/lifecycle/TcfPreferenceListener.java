/*
 * Watches shared-preference changes and reschedules the frontend's TCF task 500 ms out for each
 * changed key that begins with the IABTCF_ prefix. All other keys are ignored.
 */
package app.lifecycle;

import android.content.SharedPreferences;

/**
 * Schedules the frontend's TCF update when the app's TCF preferences change.
 */
public final class TcfPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final MeasurementFrontend frontend;

    public TcfPreferenceListener(MeasurementFrontend frontend) {
        this.frontend = frontend;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Android can pass a null key when the preferences are cleared, so the null check keeps
        // startsWith from failing.
        if (key != null && key.startsWith("IABTCF_")) {
            frontend.tcfTask.schedule(500L);
        }
    }
}

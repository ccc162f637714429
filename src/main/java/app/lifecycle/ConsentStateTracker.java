package app.lifecycle;

import android.text.TextUtils;

/**
 * Watches the stored consent token, which must not outlive a denied analytics storage consent.
 */
public final class ConsentStateTracker {
    public final Scion scion;

    public ConsentStateTracker(Scion scion) {
        this.scion = scion;
    }

    public boolean isEnabled() {
        // Enabled whenever a non-empty token is stored.
        return !TextUtils.isEmpty(scion.prefs.consentToken.get());
    }

    public boolean shouldClear() {
        // True while analytics storage is denied; unset counts as granted.
        return !scion.prefs.getConsent().isGranted(ConsentType.ANALYTICS_STORAGE);
    }
}

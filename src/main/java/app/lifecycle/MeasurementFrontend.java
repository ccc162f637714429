/*
 * Applies consent, DMA consent, measurement-enabled and TCF changes on the worker thread, and asks
 * the service client for trigger URIs. Consent, DMA consent and the enabled flag are written to
 * the Scion's PreferenceStore only when persist is true. Each public method first checks that it
 * is on the worker, because the preferences it touches are read through the worker-checked
 * getPrefs. Setting measurement enabled then re-reads the Scion's combined state, so deferred
 * collection is cleared only when collection actually ends up enabled, not merely when the given
 * flag is true.
 */
package app.lifecycle;

import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The runtime's front: consent, measurement enabled, TCF data and the trigger URIs it fetches.
 */
public final class MeasurementFrontend extends TriggerUriRegistrar {
    public EventInterceptor eventInterceptor;
    public final AtomicReference<String> appInstanceId = new AtomicReference<>();
    public final ConsentStateTracker consentTracker;
    public TcfPreferenceListener tcfListener;
    public ScheduledRunnable tcfTask;
    public ScheduledRunnable triggerFetchTask;

    public MeasurementFrontend(Scion scion) {
        super(scion);
        consentTracker = new ConsentStateTracker(scion);
    }

    public void setConsent(ConsentSettings consent, boolean persist) {
        checkOnWorkerThread();
        if (persist) {
            scion.prefs.setConsent(consent);
        }
        // The source is logged whether or not persist is set.
        scion.log.verbose.logWithArg(consent.source, "Setting consent, source");
    }

    // Without analytics storage consent no app instance id is kept.
    public void applyStoredConsent(ConsentSettings consent) {
        checkOnWorkerThread();
        if (!consent.isGranted(ConsentType.ANALYTICS_STORAGE)) {
            appInstanceId.set(null);
            scion.prefs.appInstanceId.set(null);
        }
    }

    public void setDmaConsent(DmaConsent consent, boolean persist) {
        checkOnWorkerThread();
        if (persist) {
            scion.prefs.getPrefs().edit().putString("dma_consent_settings", consent.serialized).apply();
        }
        scion.log.verbose.logWithArg(consent, "Setting DMA consent");
    }

    // Keeps the app's TCF consent data, as read from its default preferences.
    public void updateTcfData() {
        checkOnWorkerThread();
        SharedPreferences tcf = scion.prefs.getTcfPrefs();
        // Packs gdprApplies and the purpose consents into one string, with -1 and an empty string
        // when they are unset. For example, applies=1 with consents "0101" gives "1:0101".
        // Comparing this string with the stored copy means only a real change is written and
        // logged.
        String data = tcf.getInt("IABTCF_gdprApplies", -1) + ":" + tcf.getString("IABTCF_PurposeConsents", "");
        SharedPreferences prefs = scion.prefs.getPrefs();
        if (!data.equals(prefs.getString("stored_tcf_param", null))) {
            prefs.edit().putString("stored_tcf_param", data).apply();
            scion.log.debug.logWithArg(data, "TCF data changed");
        }
    }

    public void onCollectionEnabled() {
        checkOnWorkerThread();
        scion.prefs.setDeferredCollection(false);
    }

    public void setMeasurementEnabled(Boolean enabled, boolean persist) {
        checkOnWorkerThread();
        if (persist) {
            // A null value removes the stored flag, so the manifest settings decide again in
            // getState.
            scion.prefs.setMeasurementEnabled(enabled);
        }
        if (scion.isMeasurementEnabled()) {
            onCollectionEnabled();
        }
    }

    public void fetchTriggerUris() {
        checkOnWorkerThread();
        scion.getServiceClient().fetchTriggerUris();
    }
}

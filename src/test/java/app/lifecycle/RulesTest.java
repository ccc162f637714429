/*
 * Checks pure rules of the runtime: consent precedence and parsing, DMA consent round trips, name
 * validation, session expiry, and how the Scion's state follows manifest flags and the stored
 * setting.
 */
package app.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;

public class RulesTest extends RuntimeTestBase {

    @Test
    public void consentPrecedenceAndParsing() {
        // A lower or equal number has precedence. So -10 beats 100 and 30 ties with 30, but 40
        // does not beat 30.
        assertTrue(ConsentSettings.hasPrecedence(-10, 100));
        assertTrue(ConsentSettings.hasPrecedence(30, 30));
        assertFalse(ConsentSettings.hasPrecedence(40, 30));

        // Parsing must be reversible: serializing the parsed settings gives back the same text.
        ConsentSettings consent = ConsentSettings.parse("G1-01", 10);
        assertTrue(consent.isGranted(ConsentType.AD_STORAGE));
        assertFalse(consent.isGranted(ConsentType.ANALYTICS_STORAGE));
        assertTrue(consent.isGranted(ConsentType.AD_USER_DATA));
        assertEquals("G1-01", consent.serialize());
        // A null string is expected to read as granted.
        assertTrue(ConsentSettings.parse(null, 100).isGranted(ConsentType.ANALYTICS_STORAGE));
    }

    @Test
    public void dmaConsentParsing() {
        // A null serialized form gives source 100.
        assertEquals(100, DmaConsent.parse(null).source);
        // A round trip through the serialized form keeps the values, the source, the region flag
        // and the region.
        DmaConsent parsed = DmaConsent.parse(new DmaConsent(true, 20, true, "EU").serialized);
        assertEquals(ConsentValue.GRANTED, parsed.values.get(ConsentType.AD_USER_DATA));
        assertEquals(20, parsed.source);
        assertEquals(Boolean.TRUE, parsed.dmaRegion);
        assertEquals("EU", parsed.region);
        // A null region stays null through the round trip.
        assertNull(DmaConsent.parse(new DmaConsent((Boolean) null, 0, null, null).serialized).region);

        Bundle bundle = new Bundle();
        bundle.putString("ad_user_data", "denied");
        // fromBundle reads the string "denied" as ConsentValue.DENIED.
        assertEquals(ConsentValue.DENIED, DmaConsent.fromBundle(30, bundle).values.get(ConsentType.AD_USER_DATA));
    }

    @Test
    public void nameValidation() {
        start();
        MeasurementUtils utils = scion.utils;
        // Names may not start with a digit or contain a hyphen. Empty, null and 41-character names
        // are rejected.
        assertTrue(utils.isValidName("event", "purchase_2"));
        assertFalse(utils.isValidName("event", "2purchase"));
        assertFalse(utils.isValidName("event", "add-to-cart"));
        assertFalse(utils.isValidName("event", ""));
        assertFalse(utils.isValidName("event", null));
        assertFalse(utils.isValidName("event", "a".repeat(41)));
        // A rejection is expected to be logged under the FA tag.
        assertTrue(logged("Invalid event name"));
    }

    @Test
    public void sessionExpiresAfterTimeout() {
        start();
        long now = System.currentTimeMillis();
        // A session last active exactly SESSION_TIMEOUT ago is not yet expired; one millisecond
        // later it is.
        runOnWorker(() -> scion.prefs.sessionTime.set(now - PreferenceStore.SESSION_TIMEOUT));
        assertFalse(runOnWorkerGet(() -> scion.prefs.isSessionExpired(now)));
        assertTrue(runOnWorkerGet(() -> scion.prefs.isSessionExpired(now + 1)));
    }

    @Test
    public void stateFollowsManifestThenSetting() {
        metaData.putBoolean("google_analytics_collection_enabled", false);
        start();
        // Disabling collection in the manifest gives state 4. The stored setting then changes it
        // to 0, and setting the deactivated flag after start changes it again, to 1.
        assertEquals(4, (int) runOnWorkerGet(scion::getState));
        runOnWorker(() -> scion.prefs.setMeasurementEnabled(true));
        assertEquals(0, (int) runOnWorkerGet(scion::getState));
        metaData.putBoolean("google_analytics_deactivated", true);
        assertEquals(1, (int) runOnWorkerGet(scion::getState));
    }
}

package app.lifecycle;

import android.os.RemoteException;

/**
 * Uploads the app's stored DMA consent to the service.
 */
public final class ConsentUploadTask implements Runnable {
    private final ServiceClient client;

    // The kind is never read: 1, the DMA consent, is the only kind.
    public ConsentUploadTask(ServiceClient client, int kind) {
        this.client = client;
    }

    @Override
    public void run() {
        // A missing setting is sent as null.
        String consent = client.scion.prefs.getPrefs().getString("dma_consent_settings", null);
        try {
            client.service.setDmaConsent(client.buildAppMetadata(true), consent);
        } catch (RemoteException e) {
            // A failed upload is logged and dropped; nothing here retries it.
            client.scion.log.error.logWithArg(e, "Failed to upload consent to the service");
        }
    }
}

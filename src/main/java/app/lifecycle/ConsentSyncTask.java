/*
 * Pushes a prepared AppMetadata to the bound service; a RemoteException is logged as an error and
 * not rethrown, so run ends normally.
 */
package app.lifecycle;

import android.os.RemoteException;

/**
 * Sends the app's full metadata, consent included, for the service to keep.
 */
public final class ConsentSyncTask implements Runnable {
    private final ServiceClient client;
    private final AppMetadata metadata;

    public ConsentSyncTask(ServiceClient client, AppMetadata metadata) {
        this.client = client;
        this.metadata = metadata;
    }

    @Override
    public void run() {
        try {
            client.service.setAppMetadata(metadata);
        } catch (RemoteException e) {
            client.scion.log.error.logWithArg(e, "Failed to send app metadata to the service");
        }
    }
}

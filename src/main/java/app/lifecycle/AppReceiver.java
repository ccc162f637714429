/*
 * Maps two broadcast actions to work posted on the Scion's worker, so onReceive returns at once;
 * any other action is ignored.
 */
package app.lifecycle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the runtime's broadcasts to its worker: new trigger URIs to fetch, batches to upload.
 */
public final class AppReceiver extends BroadcastReceiver {
    private final Scion scion;

    public AppReceiver(Scion scion) {
        this.scion = scion;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.google.android.gms.measurement.TRIGGERS_AVAILABLE".equals(action)) {
            scion.worker.post(() -> scion.frontend.fetchTriggerUris());
        } else if ("com.google.android.gms.measurement.BATCHES_AVAILABLE".equals(action)) {
            // Passing null gives no override, so the flag's default of 10000 is the delay handed
            // to scheduleUpload.
            scion.worker.post(() -> scion.uploadScheduler.scheduleUpload(Flags.uploadDelay.get(null)));
        }
    }
}

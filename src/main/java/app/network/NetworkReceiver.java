/*
 * Runs its listener on every broadcast it is registered for and ignores the intent's contents.
 * NetworkMonitor registers it for the connectivity change action.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class NetworkReceiver extends BroadcastReceiver {
    private final Runnable listener;

    public NetworkReceiver(Runnable listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.run();
    }
}

/*
 * Adapts the platform network callback to a plain Runnable. It runs the Runnable both when a
 * default network becomes available and when it is lost, without saying which happened.
 */
package app.network;

import android.net.ConnectivityManager;
import android.net.Network;

public final class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {
    private final Runnable listener;

    NetworkCallbackImpl(Runnable listener) {
        this.listener = listener;
    }

    @Override
    public void onAvailable(Network network) {
        listener.run();
    }

    @Override
    public void onLost(Network network) {
        listener.run();
    }
}

/*
 * Registers for network changes in one of two ways, chosen by API level: a default-network
 * callback on Android N and later, and a connectivity broadcast receiver before that. The chosen
 * registration is kept in one field. stop posts a DispatchTask to the main thread carrying that
 * registration, typed by its kind, and then clears the field. start and stop are meant to
 * alternate.
 */
package app.network;

import app.tasks.DispatchTask;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

// Runs listener on each network change between start() and stop().
public final class NetworkMonitor {
    public final Context context;
    public final ConnectivityManager connectivityManager;
    private final Runnable listener;
    /**
     * Holds a NetworkCallbackImpl or a NetworkReceiver. It is null before start and after stop.
     */
    private Object registered;

    public NetworkMonitor(Context context, Runnable listener) {
        this.context = context;
        this.connectivityManager = context.getSystemService(ConnectivityManager.class);
        this.listener = listener;
    }

    public void start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NetworkCallbackImpl callback = new NetworkCallbackImpl(listener);
            connectivityManager.registerDefaultNetworkCallback(callback);
            registered = callback;
        } else {
            registered = new NetworkReceiver(listener);
            context.registerReceiver((NetworkReceiver) registered, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void stop() {
        // The type comes from the registration's class: 26 for a callback, 27 otherwise. A null
        // field, as after a second stop, also yields 27.
        int type = registered instanceof NetworkCallbackImpl ? 26 : 27;
        new Handler(Looper.getMainLooper()).post(new DispatchTask(type, registered, this));
        // Clearing happens after the post, and the posted task already holds the registration it
        // needs.
        registered = null;
    }
}

/*
 * Registers a broadcast receiver, passing the export flags only on releases that accept them, and
 * returns the sticky Intent the platform hands back, if any.
 */
package app.compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public final class ReceiverCompat {
    private ReceiverCompat() {
    }

    // Before API 33 receivers take no export flags.
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.registerReceiver(receiver, filter, flags);
        }
        // On older releases the flags argument is dropped, so the receiver gets the platform's
        // default export behaviour.
        return context.registerReceiver(receiver, filter);
    }
}

/*
 * Runs shared checks against the Scion's context: name validation, debug-app matching, the
 * platform level for trigger registration, permissions and whether manifest components are
 * enabled. It also returns a long through a remote callback. Failures are logged on the error
 * channel rather than thrown, so callers see false, or nothing, instead of an exception.
 */
package app.lifecycle;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.internal.measurement.zzcu;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Checks and helpers the runtime shares: names, permissions, declared components, callbacks.
 */
public final class MeasurementUtils extends BaseComponent {
    public final AtomicLong randomId = new AtomicLong();

    public MeasurementUtils(Scion scion) {
        super(scion);
    }

    // A valid name starts with a letter and has at most 40 letters, digits or underscores.
    public boolean isValidName(String kind, String name) {
        // The pattern requires a leading letter, so an empty name also fails. For example,
        // "_start" is rejected and "start_1" passes. The length limit counts the string's chars.
        if (name != null && name.length() <= 40 && name.matches("\\p{L}[\\p{L}\\p{Nd}_]*")) {
            return true;
        }
        scion.log.error.logWithArg(name, "Invalid " + kind + " name");
        return false;
    }

    public boolean isFastDebugEnabled(String appId, String debugAppId) {
        // A null or empty debug id never matches, so fast debug needs an explicit id equal to this
        // app's.
        return !TextUtils.isEmpty(debugAppId) && debugAppId.equals(appId);
    }

    // 1 when the platform can register trigger URIs, else 0.
    public long getTriggerSupportLevel() {
        // Android 11 (API 30) and later return 1.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? 1L : 0L;
    }

    public boolean hasPermission(String permission) {
        return scion.context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isReceiverEnabled(Context context) {
        try {
            // A receiver the package manager cannot find counts as disabled rather than as an
            // error.
            return context.getPackageManager().getReceiverInfo(new ComponentName(context, AppReceiver.class), 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isServiceEnabled(Context context) {
        try {
            return context.getPackageManager().getServiceInfo(new ComponentName(context, AppMeasurementJobService.class), 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void sendLong(zzcu callback, long value) {
        Bundle bundle = new Bundle();
        // The value travels in a Bundle under the key "r". A RemoteException is logged and
        // dropped, so the caller is never told that the send failed.
        bundle.putLong("r", value);
        try {
            callback.zzb(bundle);
        } catch (RemoteException e) {
            scion.log.error.logWithArg(e, "Failed to send long value");
        }
    }
}

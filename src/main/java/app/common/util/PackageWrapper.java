/*
 * Wraps a Context so callers can ask the platform's PackageManager whether the running app is an
 * instant app; of() builds a new wrapper on each call.
 */
package app.common.util;

import android.content.Context;

/**
 * The app's package as the platform sees it.
 */
public final class PackageWrapper {
    private final Context context;

    private PackageWrapper(Context context) {
        this.context = context;
    }

    public static PackageWrapper of(Context context) {
        return new PackageWrapper(context);
    }

    public boolean isCallerInstantApp() {
        return context.getPackageManager().isInstantApp();
    }
}

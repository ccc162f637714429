/*
 * Static helpers that check for an instant app through PackageWrapper and start a ToStringHelper
 * named after an object's runtime simple class name.
 */
package app.common.util;

import android.content.Context;

public final class PlatformUtils {
    private PlatformUtils() {
    }

    public static boolean isInstantApp(Context context) {
        return PackageWrapper.of(context).isCallerInstantApp();
    }

    public static ToStringHelper toStringHelper(Object object) {
        return new ToStringHelper(object.getClass().getSimpleName());
    }
}

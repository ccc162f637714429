package app.common.util;

import android.content.Context;

import app.lifecycle.StringPreference;

public final class PlatformUtils {
    private PlatformUtils() {
    }

    public static boolean isInstantApp(Context context) {
        return PackageWrapper.of(context).isCallerInstantApp();
    }

    public static StringPreference toStringHelper(Object object) {
        return new StringPreference(object.getClass().getSimpleName());
    }
}

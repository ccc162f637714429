/*
 * Lets a non-empty override win, otherwise looks the app id up by resource name in the app's own
 * package.
 */
package app.lifecycle;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

/**
 * Finds the app id: the caller's override, else the app's google_app_id string resource.
 */
public final class AppIdResolver {
    private AppIdResolver() {
    }

    public static String resolve(Context context, String override) {
        if (!TextUtils.isEmpty(override)) {
            return override;
        }
        Resources resources = context.getResources();
        try {
            int id = resources.getIdentifier("google_app_id", "string", context.getPackageName());
            // getIdentifier returns 0 when no such resource exists, so a missing google_app_id
            // yields null rather than an exception.
            return id == 0 ? null : resources.getString(id);
        } catch (Resources.NotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}

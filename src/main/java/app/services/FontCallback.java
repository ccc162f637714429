/*
 * Callback through which a font loader hands over a loaded typeface.
 */
package app.services;

import android.graphics.Typeface;

public interface FontCallback {
    void onTypefaceReady(Typeface typeface);
}

/*
 * Keeps a font callback and delivers a loaded Typeface by posting a DispatchTask carrying this
 * holder and the typeface to the given handler.
 */
package app.fonts;

import app.services.FontCallback;
import app.tasks.DispatchTask;

import android.graphics.Typeface;
import android.os.Handler;

public final class FontCallbackHolder {
    public FontCallback callback;

    public FontCallbackHolder(FontCallback callback) {
        this.callback = callback;
    }

    public void deliver(Typeface typeface, Handler handler) {
        handler.post(new DispatchTask(0, this, typeface));
    }
}

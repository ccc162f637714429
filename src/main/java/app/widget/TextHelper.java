/*
 * Waits for an asynchronously loaded font for one TextView. awaitFont marks the wait as pending
 * and returns a holder around this helper. A typeface that arrives is posted to the view's thread
 * as a type 25 DispatchTask.
 */
package app.widget;

import app.fonts.FontCallbackHolder;
import app.services.FontCallback;
import app.tasks.DispatchTask;

import android.graphics.Typeface;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public final class TextHelper implements FontCallback {
    public final TextView textView;
    public boolean asyncFontPending;
    public Typeface fontTypeface;

    public TextHelper(TextView textView) {
        this.textView = textView;
    }

    // Hand the holder to the font loader; the typeface is applied when it arrives.
    public FontCallbackHolder awaitFont() {
        asyncFontPending = true;
        return new FontCallbackHolder(this);
    }

    @Override
    public void onTypefaceReady(Typeface typeface) {
        // Only a weak reference to the helper is posted, so the queued task does not keep the
        // helper alive.
        textView.post(new DispatchTask(25, new WeakReference<>(this), typeface));
    }
}

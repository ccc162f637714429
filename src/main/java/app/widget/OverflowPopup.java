/*
 * Wraps a modal ListPopupWindow built from a list adapter and shown against an anchor view. The
 * window can optionally show a title prompt and position offsets. tryShow shows it anchored, with
 * no offsets and no title, unless it is already showing.
 */
package app.widget;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

public final class OverflowPopup {
    public View anchorView;
    private final View title;
    private final ListPopupWindow window;

    public OverflowPopup(Context context, View anchorView, ListAdapter items, View title) {
        this.anchorView = anchorView;
        this.title = title;
        window = new ListPopupWindow(context);
        window.setAdapter(items);
        window.setModal(true);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public boolean tryShow() {
        if (isShowing()) {
            return true;
        }
        // Without an anchor the window cannot be placed, so tryShow shows nothing and returns
        // false.
        if (anchorView == null) {
            return false;
        }
        show(0, 0, false, false);
        return true;
    }

    public void show(int x, int y, boolean useOffsets, boolean showTitle) {
        window.setAnchorView(anchorView);
        // When useOffsets is false, any offsets already set on the window stay as they were.
        if (useOffsets) {
            window.setHorizontalOffset(x);
            window.setVerticalOffset(y);
        }
        // Passing null clears a title left over from an earlier show.
        window.setPromptView(showTitle ? title : null);
        window.show();
    }
}

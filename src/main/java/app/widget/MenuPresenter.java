package app.widget;

import app.tasks.DispatchTask;

import android.view.View;

public final class MenuPresenter {
    public final View menuView;
    private final OverflowPopup popup;
    public OverflowPopup overflowPopup;
    /**
     * Non-null while an open is posted and has not yet run.
     */
    public Runnable postedOpenRunnable;

    public MenuPresenter(View menuView, OverflowPopup popup) {
        this.menuView = menuView;
        this.popup = popup;
    }

    // Posted so the popup opens once the menu view is laid out and attached.
    public boolean showOverflowMenu() {
        // Repeated calls while an open is posted or the popup shows post nothing and return false.
        if (postedOpenRunnable != null || popup.isShowing()) {
            return false;
        }
        postedOpenRunnable = new DispatchTask(24, popup, this);
        menuView.post(postedOpenRunnable);
        return true;
    }
}

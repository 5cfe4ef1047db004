/*
 * Stand-in for the UnionPay payment SDK (com.unionpay.*), which is not in the source: only the
 * members that the app's code calls.
 */
package com.unionpay.mobile.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** A popup window built once, when constructed, from the provider's view. */
public class PopupDialog {
    public interface ViewProvider {
        View getView();
    }

    private final int gap;
    private final PopupWindow popup;

    /** gap: the space in pixels between the anchor and the popup below it. */
    public PopupDialog(int gap, ViewProvider provider) {
        this.gap = gap;
        popup = new PopupWindow(provider.getView(), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void showAt(View anchor) {
        popup.showAsDropDown(anchor, 0, gap);
    }

    public PopupWindow getPopup() {
        return popup;
    }
}

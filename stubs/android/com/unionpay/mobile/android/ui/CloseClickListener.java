/*
 * Stand-in for the UnionPay payment SDK (com.unionpay.*), which is not in the source: only the
 * members that the app's code calls.
 */
package com.unionpay.mobile.android.ui;

import android.view.View;

/** Closes the owner's popup. */
class CloseClickListener implements View.OnClickListener {
    private final HintPopup owner;

    CloseClickListener(HintPopup owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.dialog.getPopup().dismiss();
    }
}

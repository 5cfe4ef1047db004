/*
 * Shows a HintPopup anchored to the only view of a bare Activity. It checks that the text given to
 * show, not the one given to the constructor, is in the popup's text view, and that clicking the
 * first child of its content view closes the popup.
 */
package com.unionpay.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HintPopupTest {
    @Test
    public void showsTheTextAndTheCloseIconClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        activity.setContentView(anchor);

        HintPopup popup = new HintPopup(activity, "卡号有误");
        popup.show(anchor, "请输入正确的卡号");

        assertTrue(popup.isShowing());
        assertEquals("请输入正确的卡号", popup.textView.getText().toString());
        ViewGroup content = (ViewGroup) popup.dialog.getPopup().getContentView();
        // performClick runs the child's click listener at once, so the popup is closed before the
        // next assert.
        content.getChildAt(0).performClick();
        assertFalse(popup.isShowing());
    }
}

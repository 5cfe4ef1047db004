/*
 * Wraps a PopupDialog that shows hint text next to a close button. The constructor sizes the close
 * button from the rendered text height, then hands that height and a ContentViewSupplier to the
 * dialog. show sets the text and anchors the dialog, and isShowing reports the state of the
 * underlying popup.
 */
package com.unionpay.mobile.android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

public final class HintPopup {
    Context context = null;
    PopupDialog dialog = null;
    int closeSize;
    TextView textView = null;
    public HintPopup(Context context, String content) {

        this.context = context;
        // For example, text that is 20 px tall gives a 40 px close button, and null content gives
        // 0.
        this.closeSize = measureTextHeight(content) * 2;
        ContentViewSupplier viewProvider = new ContentViewSupplier(this);
        TextPaint textPaint = createTextView().getPaint();
        int width = 0;
        if (null != textPaint && null != content) {
            Rect rect = new Rect();
            textPaint.getTextBounds(content, 0, content.length(), rect);
            width = rect.width();
        }
        int height = measureTextHeight(content);

        dialog = new PopupDialog(height, viewProvider);

    }

    private int measureTextHeight(String content) {
        int height = 0;
        // The text is measured with the paint of a fresh 14sp TextView, so the height matches the
        // view that is shown.
        TextPaint textPaint = createTextView().getPaint();
        if (null != textPaint && null != content) {
            Rect rect = new Rect();
            textPaint.getTextBounds(content, 0, content.length(), rect);
            height = rect.height();
        }
        return height;
    }

    TextView createTextView() {
        TextView v = new TextView(context);
        v.setTextColor(0xff604a0f);
        v.setTextSize(14.0f);
        return v;
    }

    public void show(View anchor, String content) {

        // The text is set only after getView has built the text view, and null content leaves any
        // earlier text in place.
        if (null != content && textView != null) {
            textView.setText(content);
        }
        dialog.showAt(anchor);
    }

    public boolean isShowing() {
        if (null != dialog && null != dialog.getPopup()) {
            return dialog.getPopup().isShowing();
        }
        return false;
    }

}

/*
 * Dialog built on ActionDialog whose content view is inflated from a fixed layout. It keeps a
 * reference to the message text so callers can set that text afterwards.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceIds;

/**
 * 退出礼包弹框
 * @ClassName ExitGiftBagDialog.java
 */
public class ExitGiftBagDialog extends ActionDialog {
    private TextView messageText;

    public ExitGiftBagDialog(Activity context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = mInflater.inflate(ResourceIds.getLayoutId(getContext(), "kg_exit_gift_bag_dialog"), null);
        messageText = (TextView) contentView.findViewById(ResourceIds.getIdId(getContext(), "kg_message"));
        return contentView;
    }

    /**
     * messageText is assigned only inside createContentView, so this call must come after that
     * method has run.
     */
    public void setMessage(String msg) {
        messageText.setText(msg);
    }
}

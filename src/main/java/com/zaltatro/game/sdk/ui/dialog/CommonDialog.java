/*
 * Base dialog with no title bar that closes on an outside touch. Each time content is set, it
 * binds a required OK button and a required cancel button by resource name and wires cancel to
 * dismiss. The setters below read those fields, so setContentView must have run first. A layout
 * lacking either id makes onContentChanged throw.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zaltatro.game.sdk.utils.ResourceIds;

public class CommonDialog extends Dialog {
	
	protected Context context;

	private Button okButton;
	
	private Button cancelButton;
	
	private View.OnClickListener dismissListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	public CommonDialog(Context context) {
		this(context,0);
	}
	
	public CommonDialog(Context context,int theme) {
		super(context,theme);
		this.context = context;
		// Window features must be requested before any content is set, so this runs ahead of any
		// subclass's setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
	}
	
	
	@Override
	public void onContentChanged() {
		super.onContentChanged();

		okButton = (Button) findViewById(ResourceIds.getIdId(context,
				"kg_common_dialog_btn_ok"));
		if (okButton == null) {
			throw new RuntimeException(
					"Your content must have a ImageButton whose id attribute is "
							+ "'R.id.kg_common_dialog_btn_ok'");
		}
		cancelButton = (Button) findViewById(ResourceIds.getIdId(context,
				"kg_common_dialog_btn_cancel"));
		if (cancelButton == null) {
			throw new RuntimeException(
					"Your content must have a ImageButton whose id attribute is "
							+ "'R.id.kg_common_dialog_btn_cancel'");
		}
		
		// This is the default cancel action. setCancelClickListener replaces it, so a new listener
		// must dismiss the dialog itself if it should close.
		cancelButton.setOnClickListener(dismissListener);
	}

	public void setOkClickListener(View.OnClickListener listener) {
		okButton.setOnClickListener(listener);
	}

	public void setCancelClickListener(View.OnClickListener listener) {
		cancelButton.setOnClickListener(listener);
	}

	public void setCancelText(String text) {
		cancelButton.setText(text);
	}

	public void setOkText(String text) {
		okButton.setText(text);
	}

	
	/**
	 * false maps to GONE, so the button also gives up its layout space.
	 */
	public void setOkVisible(boolean visibility) {
		okButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}
	public void setCancelVisible(boolean visibility) {
		cancelButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}
	
}

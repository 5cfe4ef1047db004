/*
 * Abstract base for centered dialogs on a shared layout with a title bar, OK and Cancel buttons
 * and a close icon. The constructor inflates that layout, places the subclass's createContentView
 * result between the title and bottom bars, and sizes the window from the screen; clicks go to the
 * listener and then close the dialog.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceIds;

public abstract class ActionDialog extends CommonDialog implements
		View.OnClickListener {

	private Button okButton;
	private Button cancelButton;
	private WindowManager.LayoutParams windowParams;
	private ImageView closeButton;
	private View contentView;
	private View divider;
	private TextView titleView;
	private Activity activity;
	private DialogButtonListener listener;

	public ActionDialog(Activity activity) {
		// The style, layouts and view ids are all looked up by resource name at run time.
		super(activity, ResourceIds.getStyleId(activity,
				"kg_user_center_dialog_button"));
		this.activity = activity;
		RelativeLayout container = (RelativeLayout) activity
				.getLayoutInflater().inflate(
						ResourceIds.getLayoutId(activity, "kg_common_dialog"),
						null);
		titleView = (TextView) container.findViewById(ResourceIds.getIdId(
				activity, "kg_common_dialog_title_text"));
		okButton = (Button) container.findViewById(ResourceIds.getIdId(
				activity, "kg_common_dialog_btn_ok"));
		cancelButton = (Button) container.findViewById(ResourceIds.getIdId(
				activity, "kg_common_dialog_btn_cancel"));
		divider = container.findViewById(ResourceIds.getIdId(activity,
				"kg_common_dialog_btn_divider"));
		closeButton = (ImageView) container.findViewById(ResourceIds.getIdId(
				activity, "kg_common_dialog_close_img"));
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rlp.addRule(RelativeLayout.BELOW, ResourceIds.getIdId(activity,
				"kg_common_diaog_title_bar"));
		rlp.addRule(RelativeLayout.ABOVE, ResourceIds.getIdId(activity,
				"kg_common_dialog_bottom_bar"));
		// Called from this constructor before subclass field initializers and constructor bodies
		// run, so an override must not rely on subclass fields.
		contentView = createContentView();
		container.addView(contentView, rlp);

		setContentView(container);

		Window dialogWindow = getWindow();
		windowParams = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int parentWidth = dm.widthPixels;
		int parentHeight = dm.heightPixels;
		// Width is 90% of the shorter screen side and height 64% of that width, so a 1080 x 1920
		// portrait screen gives 972 x 622 pixels.
		if (parentWidth < parentHeight) {
			windowParams.width = (int) (parentWidth * 0.9);
			windowParams.height = (int) (windowParams.width * 0.64);
		} else {
			windowParams.width = (int) (parentHeight * 0.9);
			windowParams.height = (int) (windowParams.width * 0.64);
		}
		dialogWindow.setAttributes(windowParams);
	}

	public Activity getActivity() {
		return activity;
	}

	@Override
	public LayoutInflater getLayoutInflater() {
		return (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOkButtonText(String okText) {
		okButton.setText(okText);
	}

	public void setCancelButtonText(String cancelText) {
		cancelButton.setText(cancelText);
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by name on each click; OK and Cancel notify the listener first when one
		// is set, then close, while the close icon only closes.
		int id = v.getId();
		if (id == ResourceIds.getIdId(activity, "kg_common_dialog_btn_ok")) {
			if (listener != null)
				listener.onOk();
			this.dismiss();
		} else if (id == ResourceIds.getIdId(activity,
				"kg_common_dialog_btn_cancel")) {
			if (listener != null)
				listener.onCancel();
			this.dismiss();
		} else if (id == ResourceIds.getIdId(activity,
				"kg_common_dialog_close_img")) {
			this.dismiss();
		}
	}

	@Override
	public void show() {
		// Showing is skipped for a finishing activity, whose window can no longer host the dialog.
		if (getActivity() != null && !getActivity().isFinishing()) {
			super.show();
		}
	}

	public interface DialogButtonListener {
		void onOk();

		void onCancel();
	}

	protected abstract View createContentView();
}

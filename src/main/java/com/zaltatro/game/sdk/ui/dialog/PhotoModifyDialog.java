/*
 * Bottom sheet for changing the profile photo, with take-photo, album and cancel entries. The
 * constructor sets the layout and stretches the window to full screen width at the bottom. It then
 * binds each entry to a fixed click handler that forwards to a listener field. Because the
 * handlers read those fields at click time, listeners can be set at any point after construction.
 * No entry dismisses the dialog unless the supplied listener does.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.framework.base.BaseDialog;
import com.zaltatro.game.sdk.utils.ResourceIds;

/**
 * 修改头像弹框
 * @ClassName PhotoModifyDialog.java
 */
public class PhotoModifyDialog extends BaseDialog {
	private TextView takePhotoText;

	private TextView albumText;

	private TextView cancelText;

	private View.OnClickListener takePhotoListener;

	private View.OnClickListener albumListener;

	private View.OnClickListener cancelListener;

	public PhotoModifyDialog(Activity activity) {
		// The default theme is the dialog style looked up by name.
		this(activity, ResourceIds.getStyleId(activity,
				"kg_KYTheme_Widget_Dialog"));
	}

	public PhotoModifyDialog(Activity activity, int theme) {
		super(activity, theme);
		setCanceledOnTouchOutside(true);
		setContentView(ResourceIds.getLayoutId(activity,
				"kg_dialog_modify_user_photo"));

		// Width comes from the display's pixel width, e.g. 1080 on a screen 1080 pixels wide, and
		// height wraps the content.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		lp.width = screenWidth;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		initViews();
	}

	private void initViews() {
		takePhotoText = (TextView) findViewById(ResourceIds.getIdId(
				getContext(), "kg_tv_take_photo"));
		albumText = (TextView) findViewById(ResourceIds.getIdId(getContext(),
				"kg_tv_album"));
		cancelText = (TextView) findViewById(ResourceIds.getIdId(getContext(),
				"kg_tv_cancel"));

		// When the listener is null, the tap has no effect.
		takePhotoText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (takePhotoListener != null) {
					takePhotoListener.onClick(v);
				}
			}
		});
		albumText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (albumListener != null) {
					albumListener.onClick(v);
				}
			}
		});
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelListener != null) {
					cancelListener.onClick(v);
				}
			}
		});
	}

	public void setOnTakePhotoListener(View.OnClickListener onTakePhotoListener) {
		this.takePhotoListener = onTakePhotoListener;
	}

	/**
	 * Without this listener the cancel entry does nothing, though an outside touch still closes
	 * the dialog.
	 */
	public void setOnCancelModifyListener(
			View.OnClickListener onCancelModifyListener) {
		this.cancelListener = onCancelModifyListener;
	}

	public void setOnAlbumListener(View.OnClickListener onAlbumListener) {
		this.albumListener = onAlbumListener;
	}
}

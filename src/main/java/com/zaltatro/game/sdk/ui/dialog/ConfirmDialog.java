/*
 * Confirmation dialog built on CommonDialog. The constructor sets a fixed layout, and the
 * onContentChanged this triggers first lets the parent bind OK and cancel. It then binds them
 * again into this class's own fields, along with a close icon, title, message and dividers. Both
 * classes' fields point at the same views because each looks them up by the same ids, so parent
 * methods such as setOkVisible and the overrides here act on the same buttons. Cancel and close
 * dismiss by default, and the button labels are reset to fixed text every time content changes.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceIds;

public class ConfirmDialog extends CommonDialog{
	
	private LinearLayout dialogLayout;
	
	private TextView messageText; 
	
	private Button okButton;
	
	private Button cancelButton;
	
	private TextView titleText;
	
	private View dividerLine;
	
	private ImageView closeButton;
	
	private View buttonDivider;
	
	private View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	protected Activity activity;

	public ConfirmDialog(Activity activity,int theme) {
		super(activity,theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the layout's own background show in place of the
		// default dialog frame.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.activity = activity;
		// Field initializers have already run at this point, so the close and cancel listeners
		// exist when setContentView triggers onContentChanged.
		initLayout();
	}
	
	public ConfirmDialog(Activity activity) {
		this(activity,0);
	}


	private void initLayout() {
		int layoutId = ResourceIds.getLayoutId(activity,"kg_confirm_dialog");
		setContentView(layoutId);
	}
	
	@Override
	public void onContentChanged() {
		super.onContentChanged();

		dialogLayout = (LinearLayout) findViewById(ResourceIds.getIdId(activity,"kg_dialog_layout"));
		
		okButton = (Button) findViewById(ResourceIds.getIdId(activity,"kg_common_dialog_btn_ok"));
		if (okButton == null) {
			throw new RuntimeException(
					"Your content must have a ImageButton whose id attribute is "
							+ "'R.id.kg_common_dialog_btn_ok'");
		}	
		
		cancelButton = (Button) findViewById(ResourceIds.getIdId(activity,"kg_common_dialog_btn_cancel"));
		
		if (cancelButton == null) {
			throw new RuntimeException(
					"Your content must have a ImageButton whose id attribute is "
							+ "'R.id.kg_common_dialog_btn_cancel'");
		}
		
		closeButton = (ImageView) findViewById(ResourceIds.getIdId(activity,"kg_iv_close"));
		if (closeButton == null) {
			throw new RuntimeException(
					"Your content must have a ImageView whose id attribute is "
							+ "'R.id.kg_iv_close'");
		}

		closeButton.setOnClickListener(closeListener);
		
		// This replaces the dismiss listener the parent set on the same view; the effect is still
		// a dismiss.
		cancelButton.setOnClickListener(cancelListener);

		messageText = (TextView) findViewById(ResourceIds.getIdId(activity,"kg_dialog_message_tv"));
		
		titleText = (TextView) findViewById(ResourceIds.getIdId(activity,"kg_tv_dialog_title"));
		
		dividerLine = findViewById(ResourceIds.getIdId(activity,"kg_dialog_line"));
		buttonDivider = findViewById(ResourceIds.getIdId(activity,"kg_dialog_btn_diver"));
		
		// setOkText is overridden here and uses this class's okButton, which is already bound at
		// this point.
		setOkText("确定");
		
		setCancelText("取消");
	}
	
	public void setCloseVisibility(int visibility) {
		closeButton.setVisibility(visibility);
	}
	
	@Override
	public void setOkClickListener(View.OnClickListener listener) {
		okButton.setOnClickListener(listener);
	}

	@Override
	public void setCancelClickListener(View.OnClickListener listener) {
		cancelButton.setOnClickListener(listener);
	}
	
	public void setTitleText(String text){
		titleText.setText(text);
	}

	@Override
	public void setCancelText(String text) {
		cancelButton.setText(text);
	}

	@Override
	public void setOkText(String text) {
		okButton.setText(text);
	}

	/**
	 * 隐藏底部按钮
	 */
	public void hideButtons(){
		dividerLine.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		okButton.setVisibility(View.GONE);
		buttonDivider.setVisibility(View.GONE);
	}
	
	/**
	 * Whatever value is passed, the divider between the buttons is set to GONE.
	 */
	public void setCancelVisibility(int visibility) {
		cancelButton.setVisibility(visibility);
		buttonDivider.setVisibility(View.GONE);
	}
	
	public void setMessage(String message){
		messageText.setText(message);
	}
	
	public void setMessageResId(int resid){
		messageText.setText(resid);
	}
	
	public void setMessageGravity(int gravity){
		messageText.setGravity(gravity);
	}
	
	public void setOkBackground(int resId){
		okButton.setBackgroundResource(resId);
	}
	
	/**
	 * padding is in dp and is scaled by screen density, e.g. 12 at density 2.0 gives 24 px. It is
	 * applied on the left only, and the other three sides are set to 0.
	 */
	public void setMessagePadding(int padding){
		int paddingLeft = (int) (padding * context.getResources().getDisplayMetrics().density);
		messageText.setPadding(paddingLeft, 0, 0, 0);
	}
	
	/**
	 * height is written as-is into the layout params, so it is in pixels or a constant such as
	 * WRAP_CONTENT.
	 */
	public void setLayoutHeight(int height){
		ViewGroup.LayoutParams lP = dialogLayout.getLayoutParams();  
		lP.height = height;  
		dialogLayout.setLayoutParams(lP);  
	}
}

/*
 * Phone-recharge confirmation dialog built on CommonDialog, set up the same way as ConfirmDialog.
 * The constructor sets a fixed layout, and onContentChanged lets the parent bind OK and cancel
 * before binding them again here. It also binds a close icon, three info lines, a title and
 * dividers. setRechargeInfo fills the three lines from a card type, an amount and a reward string.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceIds;

/**
 * 手机充值信息确认框
 * @ClassName MobileConfirmDialog.java
 */
public class MobileConfirmDialog extends CommonDialog{
	
	
	
	private TextView typeText;
	
	private TextView rechargeAmountText;
	
	private TextView rewardText;
	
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
	public MobileConfirmDialog(Activity activity,int theme) {
		super(activity,theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Field initializers have already run, so the close and cancel listeners exist when
		// setContentView triggers onContentChanged.
		this.activity = activity;
		initLayout();
	}
	
	public MobileConfirmDialog(Activity activity) {
		this(activity,0);
	}


	private void initLayout() {
		int layoutId = ResourceIds.getLayoutId(activity,"kg_mobile_confirm_dialog");
		setContentView(layoutId);
	}
	
	@Override
	public void onContentChanged() {
		super.onContentChanged();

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
		// This replaces the parent's dismiss listener on the same cancel view; both listeners
		// dismiss.
		cancelButton.setOnClickListener(cancelListener);

		typeText = (TextView) findViewById(ResourceIds.getIdId(activity,"kg_dialog_message_tv1"));
		rechargeAmountText = (TextView) findViewById(ResourceIds.getIdId(activity,"kg_dialog_message_tv2"));
		rewardText = (TextView) findViewById(ResourceIds.getIdId(activity,"kg_dialog_message_tv3"));
		
		titleText = (TextView) findViewById(ResourceIds.getIdId(activity,"kg_tv_dialog_title"));
		
		dividerLine = findViewById(ResourceIds.getIdId(activity,"kg_dialog_line"));
		buttonDivider = findViewById(ResourceIds.getIdId(activity,"kg_dialog_btn_diver"));
		
		// These labels go through CommonDialog's setters, which are not overridden here. Its
		// fields point at the same buttons because they were bound by the same ids.
		setOkText("确定");
		
		setCancelText("取消");
	}
	
	
	@Override
	public void setOkClickListener(View.OnClickListener listener) {
		okButton.setOnClickListener(listener);
	}
	
	@Override
	public void setCancelClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
	}
	
	/**
	 * type 2 and type 3 choose the second and third carrier labels; any other value, including 1,
	 * 0 or a negative, keeps the first. rechargeValue is printed as a whole number followed by the
	 * currency unit, e.g. 50 gives a line ending in 50元. youxibi is shown as given.
	 */
	public void setRechargeInfo(int type, int rechargeValue, String youxibi) {
		String typeString = "中国移动";
		if (type == 2) {
			typeString = "中国联通";
		} else if (type == 3) {
			typeString = "中国电信";
		}
		typeText.setText("充值卡类型：" + typeString);
		rechargeAmountText.setText("充值金额：" + rechargeValue + "元");
		rewardText.setText("您将获得：" + youxibi);
	}
}

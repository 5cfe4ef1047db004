/*
 * Drives a phone-binding screen for the current user, which binds a new number or, when one is
 * already bound, unbinds it, with an SMS verification code needed either way. A click checks the
 * input and posts a message id, which handleBackgroundMessage turns into a UserManager request.
 * That request's callback posts a result id, and handleUiMessage uses it to switch between the
 * input, loading and result layouts. UserManager.hasBindPhone() is read again at each step and
 * decides the form text, which number is sent, and whether bind or unbind runs. A daily counter in
 * AppSettings caps code requests at five, and the countdownSeconds field drives the wait before
 * another code can be requested.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.callback.ProgressCallback;
import com.zaltatro.game.sdk.callback.DualCallback;
import com.zaltatro.game.sdk.callback.PrepareCallback;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.stat.StatTasks;
import com.zaltatro.game.sdk.prefs.AppSettings;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BindPhoneActivity extends BaseCommonTitleFragmentActivity
		implements View.OnClickListener {

	/**
	 * Points at this activity once onCreate sets it, and serves the resource-id lookups; it is
	 * null before that.
	 */
	private Context context;

	private ImageView resultFlagImage;

	private Button continueButton, backButton;

	private Button confirmButton;

	private TextView getAuthCodeText;

	private EditText phoneEdit, authCodeEdit;

	private View phoneInputLayout, resultLayout, authCodeLayout,
			bindPhoneTipsLayout;

	private TextView authCodeStateText;

	private TextView resultText;

	private LoadingView loadingView;

	private TextView nicknameText, bindPhoneNumText;
	private TextView dividerText;
	
	/**
	 * Message ids run from 1 to 11, each distinct: the first three are handled in
	 * handleBackgroundMessage, the rest in handleUiMessage.
	 */
	private final int MSG_REQUEST_CODE = 0x01;
	private final int MSG_BIND = MSG_REQUEST_CODE + 1;
	private final int MSG_UNBIND = MSG_REQUEST_CODE + 2;
	
	private final int MSG_SHOW_LOADING = MSG_REQUEST_CODE + 3;

	// 发送验证码
	private final int MSG_CODE_SENT = MSG_REQUEST_CODE + 4;

	// 发送验证码失败
	private final int MSG_CODE_FAILED = MSG_REQUEST_CODE + 5;

	// 绑定成功
	private final int MSG_BIND_SUCCESS = MSG_REQUEST_CODE + 6;

	// 绑定失败
	private final int MSG_BIND_FAILED = MSG_REQUEST_CODE + 7;

	// 解绑成功
	private final int MSG_UNBIND_SUCCESS = MSG_REQUEST_CODE + 8;

	// 解绑失败
	private final int MSG_UNBIND_FAILED = MSG_REQUEST_CODE + 9;
	
	// 倒计时
	private final int MSG_COUNTDOWN = MSG_REQUEST_CODE + 10;

	public BindPhoneActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set before initViews, since every findViewById lookup there resolves its id
		// through this context.
		this.context = this;

		int activityLayoutId = ResourceIds.getLayoutId(BindPhoneActivity.this,
				"kg_activity_bind_phone");

		setContentView(activityLayoutId);
		
		setTitleText(ResourceIds.getStringId(BindPhoneActivity.this, "kg_kugou_bind_phone_title"));

		// The views must be looked up and listeners attached before showBindState fills them,
		// or its setText calls would hit null fields.
		initViews();

		showBindState();
	}

	private void initViews() {
		phoneInputLayout = findViewById(ResourceIds.getIdId(context,
				"kg_layout_bind_phone"));

		resultLayout = findViewById(ResourceIds.getIdId(context,
				"kg_layout_bind_result"));

		authCodeLayout = findViewById(ResourceIds.getIdId(context,
				"layout_get_auth_code"));
		bindPhoneTipsLayout = findViewById(ResourceIds.getIdId(context,
				"kg_layout_bind_phone_tips"));

		nicknameText = ((TextView) findViewById(ResourceIds.getIdId(context,
				"kg_tv_username")));

		bindPhoneNumText = ((TextView) findViewById(ResourceIds.getIdId(context,
				"kg_tv_phone_number")));
		authCodeStateText = ((TextView) findViewById(ResourceIds.getIdId(
				context, "kg_tv_auth_code_state")));

		resultText = (TextView) findViewById(ResourceIds.getIdId(context,
				"kg_tv_result"));

		phoneEdit = ((EditText) findViewById(ResourceIds.getIdId(context,
				"kg_et_phone_number")));

		authCodeEdit = ((EditText) findViewById(ResourceIds.getIdId(context,
				"kg_et_auth_code")));
		// The code field stays unfocusable until MSG_CODE_SENT arrives and makes it focusable in
		// touch mode.
		authCodeEdit.setFocusable(false);

		resultFlagImage = ((ImageView) findViewById(ResourceIds.getIdId(
				context, "kg_img_result_flag")));

		getAuthCodeText = ((TextView) findViewById(ResourceIds.getIdId(context,
				"kg_tv_get_auth_code")));

		confirmButton = ((Button) findViewById(ResourceIds.getIdId(context,
				"kg_btn_confirm")));

		continueButton = ((Button) findViewById(ResourceIds.getIdId(context,
				"kg_btn_continue")));

		backButton = ((Button) findViewById(ResourceIds.getIdId(context,
				"kg_btn_back_to_game_or_recharge")));

		loadingView = ((LoadingView) findViewById(ResourceIds.getIdId(context,
				"kg_loadingView")));

		dividerText = (TextView) findViewById(ResourceIds.getIdId(context,
				"kg_tv_divider"));

		// Called only after every lookup above, because it dereferences the request text and the
		// three buttons.
		setListeners();
	}

	private void setListeners() {
		getAuthCodeText.setOnClickListener(this);

		confirmButton.setOnClickListener(this);
		continueButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	/**
	 * Sets up the input form for the current bind state; it runs at startup and again when
	 * continueButton leads back from the result layout.
	 */
	private void showBindState() {
		
		User user = UserManager.getInstance().getCurrentUser();
		if (user == null) {
			// With no user there is nothing to show or send, so the activity closes before any
			// view is touched.
			showToast("请合法访问");
			finish();
			return;
		}
		
		// Bound: the edit box is hidden and the stored number is shown read-only, since the code
		// goes to that number. Unbound: the user types a number.
		if (UserManager.getInstance().hasBindPhone()) {
			nicknameText.setText(user.getNickName());
			phoneEdit.setVisibility(View.GONE);
			bindPhoneNumText.setVisibility(View.VISIBLE);
			bindPhoneTipsLayout.setVisibility(View.VISIBLE);

			authCodeLayout
					.setBackgroundResource(ResourceIds.getDrawableId(
							getApplicationContext(), "kg_transparent"));
			getAuthCodeText.setBackgroundResource(ResourceIds.getDrawableId(
					getApplicationContext(), "kg_btn_gray_selector"));
			dividerText.setVisibility(View.GONE);
			
			
			bindPhoneNumText.setText("手机号：" + user.getBindPhoneNum());
			confirmButton.setText("取消手机绑定");
		} else {
			nicknameText.setText(user.getNickName());
			bindPhoneTipsLayout.setVisibility(View.GONE);
			phoneEdit.setVisibility(View.VISIBLE);
			bindPhoneNumText.setVisibility(View.GONE);

			authCodeLayout.setBackgroundResource(ResourceIds.getDrawableId(
					getApplicationContext(), "kg_sp_bg"));
			getAuthCodeText
					.setBackgroundResource(ResourceIds
							.getDrawableId(getApplicationContext(),
									"kg_selector_bg_right_filleted_corner_gray"));
			dividerText.setVisibility(View.VISIBLE);
			
			confirmButton.setText("免费绑定手机");
			
		}
	}

	public void onClick(View view) {
		if (view == getAuthCodeText) {
			// checkPhoneInput passes without reading the edit box when a phone is already bound.
			if (checkPhoneInput()) {
				requestAuthCode();
			}
		} else if (view == confirmButton) {
			// The && stops after a failed phone check, so at most one toast is shown per click.
			if (checkPhoneInput() && checkAuthCodeInput()) {
				//取消绑定
				if (UserManager.getInstance().hasBindPhone()) {
					loadingView.setText("正在解除绑定，请稍后…");
					sendEmptyBackgroundMessage(MSG_UNBIND);
				} else {
					loadingView.setText("正在绑定手机，请稍后…");
					sendEmptyBackgroundMessage(MSG_BIND);
				}
			}
		} else if (view == continueButton) {
			// Rebuilds the form for whatever bind state UserManager now reports before the user
			// tries again.
			showInputLayout();
			showBindState();
		} else if (view == backButton) {
			// The same extra also picks the back button's label in handleUiMessage, so label and
			// destination always agree.
			if (getIntent().getBooleanExtra("is_come_from_recharge", false)) {
				goToRecharge();
			} else {
				Intent intent = new Intent("com.zaltatro.game.sdk.action_back_to_game");
				sendBroadcast(intent);
			}
		}
	}

	private void goToRecharge() {
		
		// Passes the caller's index (default 8) and fixed amount (default -1) through to
		// RechargeActivity, then finishes so Back does not land here.
		int index = getIntent().getIntExtra("activity_index_key", 8);
		int fixedNum = getIntent().getIntExtra("fixed_money_num", -1);
		
		Intent intent = new Intent();
		intent.putExtra("activity_index_key", index);
		intent.putExtra("fixed_money_num", fixedNum);
		intent.setClass(context, RechargeActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Counts requests per day: if more than 86,400,000 ms have passed since the saved time, the
	 * count resets; while it is below 5 a request is posted and counted. Example: count 4 allows
	 * one more request and becomes 5, and the next click only shows the toast. The count is raised
	 * as soon as the request is posted, so failed sends count too.
	 */
	private void requestAuthCode() {
		
		long midDate = AppSettings.getShowEveryZeroDate(this);
		long curDate = System.currentTimeMillis();

		if (curDate - midDate > 24 * 60 * 60 * 1000) {
			AppSettings.resetSmsCodeTimes(this);
		}

		// The saved time is written only in the MSG_CODE_SENT case, so the daily window runs from
		// the last successful send.
		if (AppSettings.getSmsCodeTimes(this) < 5) {
			loadingView.setText("正在请求发送验证码，请稍后…");
			sendEmptyBackgroundMessage(MSG_REQUEST_CODE);

			AppSettings.increaseSmsCodeTimes(this);
		} else {
			showToast("获取验证码次数过多, 请明天再试");
		}
	}

	/**
	 * Returns true when a phone is already bound, since the stored number is used instead of the
	 * edit box.
	 */
	private boolean checkPhoneInput() {
		boolean successful = true;

		if (!UserManager.getInstance().hasBindPhone()) {

			String phoneNumber = phoneEdit.getText().toString().trim();
			if (!isValidPhone(phoneNumber)) {
				successful = false;
				showToast("请输入正确的手机号");
			}
		}

		return successful;
	}
	
	// 验证手机是否合法
		private boolean isValidPhone(String phoneNumber) {
			boolean isValid = false;
			if (!TextUtils.isEmpty(phoneNumber)) {
				// The anchors make find() match only the whole string. Example: "13812345678"
				// passes; "12812345678" fails on its second digit, and "1381234567" fails with
				// only ten digits. Surrounding spaces are trimmed by the caller first.
				String expression = "^[1][3-8]\\d{9}$"; // "[1]"代表第1位为数字1，"[3-8]"代表第二位可以为3到8中的任意一个数字。"\\d{9}$"代表后面是可以是0～9的数字，有9位。
				CharSequence inputStr = phoneNumber;
				Pattern pattern = Pattern.compile(expression);
				Matcher matcher = pattern.matcher(inputStr);
				if (matcher.find()) {
					isValid = true;
				}
			}
			return isValid;
		}

	/**
	 * Only emptiness is checked; the server judges whether the code is correct.
	 */
	private boolean checkAuthCodeInput() {

		boolean successful = true;

		String authCode = authCodeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(authCode)) {
			successful = false;
			showToast("请输入验证码");
		}

		return successful;
	}

	/**
	 * Each of the three show methods leaves exactly one of the loading, input and result areas
	 * visible.
	 */
	private void showInputLayout() {
		loadingView.setVisibility(View.GONE);
		phoneInputLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);
	}

	private void showLoadingLayout() {
		loadingView.setVisibility(View.VISIBLE);
		phoneInputLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.GONE);
	}

	private void showResultLayout() {
		loadingView.setVisibility(View.GONE);
		phoneInputLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sends to the stored number when a phone is bound, or else to the typed one; the result comes
	 * back through sendCodeCallback.
	 */
	private void sendAuthCodeForCurrentUser() {
		int merchantId = SdkCore.getMerchantId();
		long appId = SdkCore.getAppId();
		String appKey = SdkCore.getAppKey();

		User user = UserManager.getInstance().getCurrentUser();
		String uname = user.getNickName();
		String mobileNumber = "";
		if (UserManager.getInstance().hasBindPhone()) {
			mobileNumber = user.getBindPhoneNum();
		} else {
			mobileNumber = phoneEdit.getText().toString().trim();
		}
		
		UserManager.getInstance().requestValidateCode(merchantId, appId, appKey, uname, 1, 1, mobileNumber, sendCodeCallback);
	}
	
	/**
	 * Uses the typed number and code; the outcome arrives through bindCallback.
	 */
	private void bindPhone() {
		int merchantId = SdkCore.getMerchantId();
		long appId = SdkCore.getAppId();
		String appKey = SdkCore.getAppKey();

		User user = UserManager.getInstance().getCurrentUser();
		String uname = user.getNickName();
		String mobileNumber = phoneEdit.getText().toString().trim();
		
		UserManager.getInstance().bindPhone(merchantId, appId, appKey, uname, mobileNumber, authCodeEdit.getText().toString().trim(), bindCallback);
	}
	
	/**
	 * Always uses the stored bound number, never the edit box, together with the typed code.
	 */
	private void unbindPhone() {
		int merchantId = SdkCore.getMerchantId();
		long appId = SdkCore.getAppId();
		String appKey = SdkCore.getAppKey();

		User user = UserManager.getInstance().getCurrentUser();
		String uname = user.getNickName();
		String mobileNumber = user.getBindPhoneNum();
		UserManager.getInstance().unbindPhone(merchantId, appId, appKey, uname, mobileNumber, authCodeEdit.getText().toString().trim(), unbindCallback);
	}
	
	/**
	 * onPrepare is treated as unbind success and onDismiss as failure, with the error text carried
	 * in obj; the views are changed only in handleUiMessage.
	 */
	PrepareCallback unbindCallback = new PrepareCallback() {
		
		@Override
		public void onPrepare() {
			Message msg = new Message();
			msg.what = MSG_UNBIND_SUCCESS;
			sendUiMessage(msg);
		}
		
		@Override
		public void onDismiss(String pErrorMsg) {
			Message msg = new Message();
			msg.what = MSG_UNBIND_FAILED;
			msg.obj = pErrorMsg;
			sendUiMessage(msg);
		}
	};
	
	/**
	 * onStart is treated as bind success; onProgress carries the failure text in obj.
	 */
	ProgressCallback bindCallback = new ProgressCallback() {
		
		@Override
		public void onStart() {
			Message msg = new Message();
			msg.what = MSG_BIND_SUCCESS;
			sendUiMessage(msg);
		}
		
		@Override
		public void onProgress(String pErrorMsg) {
			Message msg = new Message();
			msg.what = MSG_BIND_FAILED;
			msg.obj = pErrorMsg;
			sendUiMessage(msg);
		}
	};
	
	/**
	 * onReady means the code was sent; onResult is the failure path, and only errorMsg is
	 * forwarded while errorCode is dropped.
	 */
	DualCallback sendCodeCallback = new DualCallback() {
		
		@Override
		public void onResult(String errorMsg, String errorCode) {
			Message msg = new Message();
			msg.what = MSG_CODE_FAILED;
			msg.obj = errorMsg;
			sendUiMessage(msg);
		}
		
		@Override
		public void onReady() {
			Message msg = new Message();
			msg.what = MSG_CODE_SENT;
			sendUiMessage(msg);
		}
	};

	/**
	 * Every case posts MSG_SHOW_LOADING before it starts its request; the caller has already set
	 * the loading text.
	 */
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
		case MSG_REQUEST_CODE:
			sendEmptyUiMessage(MSG_SHOW_LOADING);
			sendAuthCodeForCurrentUser();
			break;
		case MSG_BIND:
			sendEmptyUiMessage(MSG_SHOW_LOADING);
			bindPhone();
			break;
		case MSG_UNBIND:
			sendEmptyUiMessage(MSG_SHOW_LOADING);
			unbindPhone();
		default:
			break;
		}
	}

	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case MSG_SHOW_LOADING:
			showLoadingLayout();
			break;
		case MSG_CODE_SENT:
			showInputLayout();
			
			AppSettings.saveShowEveryZeroDate(this);
			// Shows the requests left for today as 5 minus the stored count. Example: after the
			// third send the count is 3, so 2 is shown.
			authCodeStateText.setText(getString(ResourceIds.getStringId(context, "kg_smsCode_toast_head")) + (5 - AppSettings.getSmsCodeTimes(this)) + getString(ResourceIds.getStringId(context, "kg_smsCode_toast_tail")));
			showToast("发送成功，请等待短信通知");
			
			// setFocusableInTouchMode(true) also makes the view focusable, so the code field
			// becomes editable here.
			authCodeEdit.setFocusable(false);
			authCodeEdit.setFocusableInTouchMode(true);
			
			// Starts the resend countdown. Each MSG_COUNTDOWN tick reposts itself one second later
			// until it reaches zero; the button is off from now, not from the first tick.
			getAuthCodeText.setEnabled(false);
			sendEmptyUiMessageDelayed(MSG_COUNTDOWN, 1000);
			break;
		case MSG_CODE_FAILED:
			showInputLayout();
			// A failed send keeps the user on the form; an empty message gives no toast.
			if (!TextUtils.isEmpty(msg.obj.toString())) {
				showToast(msg.obj.toString());
			}
			break;
		case MSG_BIND_SUCCESS:
			StatTasks.reportItemStatDefault(BindPhoneActivity.this, 11);
			showResultLayout();
			resultFlagImage.setImageResource(ResourceIds.getDrawableId(
					getApplicationContext(), "kg_edittext_success_flag"));
			resultText.setText("恭喜你成功绑定手机号码！");

			// Both branches hide continue; only the back label differs, and onClick reads the same
			// extra to pick the destination.
			if (getIntent().getBooleanExtra("is_come_from_recharge", false)) {
				backButton.setText("进入充值");
				continueButton.setVisibility(View.GONE);
			} else {
				backButton.setText("进入游戏");
				continueButton.setVisibility(View.GONE);
			}
			break;
		case MSG_BIND_FAILED:
			showResultLayout();
			// On failure continue is shown, so the user can go back to the form and retry.
			continueButton.setVisibility(View.VISIBLE);
			if (getIntent().getBooleanExtra("is_come_from_recharge", false)) {
				continueButton.setText("返回继续绑定");
				backButton.setText("进入充值");
			} else {
				backButton.setText("进入游戏");
				continueButton.setText("返回继续绑定");
			}
			resultFlagImage.setImageResource(ResourceIds.getDrawableId(
					getApplicationContext(), "kg_edittext_fail_flag"));
			
			if (!TextUtils.isEmpty(msg.obj.toString())) {
				resultText.setText(msg.obj.toString());
			}
			break;
		case MSG_UNBIND_SUCCESS:
			showResultLayout();
			continueButton.setVisibility(View.GONE);
			continueButton.setText("重新绑定");
			backButton.setText("进入游戏");

			resultFlagImage.setImageResource(ResourceIds.getDrawableId(
					getApplicationContext(), "kg_edittext_success_flag"));
			resultText.setText("您已成功解除手机号码绑定！");
			break;
			
		case MSG_UNBIND_FAILED:
			showResultLayout();
			continueButton.setVisibility(View.VISIBLE);
			// Continue leads back to the form, where the confirm button still unbinds while a
			// phone is bound.
			continueButton.setText("返回继续解绑");
			backButton.setText("进入游戏");
			
			resultFlagImage.setImageResource(ResourceIds.getDrawableId(
					getApplicationContext(), "kg_edittext_fail_flag"));
			
			if (!TextUtils.isEmpty(msg.obj.toString())) {
				resultText.setText(msg.obj.toString());
			}
			break;
		// Each tick shows the current value and then decrements it. Example: the first tick, one
		// second after the send, shows 60; the tick that shows 0 resets the value to 60 and
		// re-enables the request text, about 61 seconds after the send.
		case MSG_COUNTDOWN:
			getAuthCodeText.setText(countdownSeconds + "");
			if (countdownSeconds > 0) {
				getAuthCodeText.setEnabled(false);
				countdownSeconds--;
				sendEmptyUiMessageDelayed(MSG_COUNTDOWN, 1000);
			} else{
				phoneEdit.setEnabled(true);
				// Resetting here lets the next successful send start again from 60.
				countdownSeconds = 60;
				getAuthCodeText.setEnabled(true);
				getAuthCodeText.setText("获取验证码");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shared between ticks; only the MSG_COUNTDOWN case reads or writes it.
	 */
	private int countdownSeconds = 60;
}

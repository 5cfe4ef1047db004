/*
 * Runs a phone-number registration screen: the user enters an 11-digit mobile number, requests an
 * SMS code and submits both to register. Click handlers check input on the UI thread, then post a
 * numbered message to the background handler, where 1 requests a code and 8 registers. Callbacks
 * fill a message that is posted back to handleUiMessage, which updates the form, runs the resend
 * countdown and starts SMS auto-reading. A stored count of allowed SMS requests gates each request
 * and is lowered after each successful send. Success opens RegisterSuccessActivity, and an
 * already-registered number leads to RegisterActivity.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.ActivityOrientation;
import com.zaltatro.game.sdk.api.common.BaseSDKConfig;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.callback.RegisterCallback;
import com.zaltatro.game.sdk.callback.DualCallback;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.sms.SmsCodeReader;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.stat.StatTasks;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;
import com.zaltatro.game.sdk.utils.NetworkUtil;
import com.zaltatro.game.sdk.utils.ResourceIds;
import com.zaltatro.game.sdk.utils.SdkSettingsPreference;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterByPhoneActivity extends BaseCommonTitleFragmentActivity {

	int stateFlag = 0;
	/**
	 * Holds the last code found by the SMS reader. It is copied into codeEdit, but the user still
	 * submits by hand.
	 */
	String autoAuthCode = "";

	private EditText codeEdit;
	private EditText phoneEdit;
	private TextView accountTipView;
	private ScrollView scrollView;
	private CheckBox agreeCheckBox;
	private LoadingView loadingView;
	private Button requestCodeButton;

	/**
	 * Set to 2 when a code request fails, and to 4 or 3 when SMS reading fails with error 1 or 2.
	 */
	private int errorState = 0;
	private int fromKey;
	private int fixedMoneyNum;
	/**
	 * Seconds left before the request button works again. It is reset to 60 for each code request
	 * and counted down by UI message 7.
	 */
	private int countdownSeconds = 60;

	private TextView phoneErrorTip;
	SmsCodeReader smsAutoReader;

	private ConfirmDialog commonDialog;

	private Button submitButton;
	private TextView protocolText;
	private TextView registerByAccountText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int layoutId = ResourceIds.getLayoutId(this, "kg_register_one_key_input_phone_activity");

		if (layoutId != 0) {
			setContentView(layoutId);
			setTitleText(ResourceIds.getStringId(RegisterByPhoneActivity.this, "kg_register_title"));

			// Views must be bound first, because prefillPhoneNumber writes the detected number
			// into phoneEdit.
			initViews();

			prefillPhoneNumber();

			// The defaults apply when the caller passes no extra. Both values are forwarded
			// unchanged to whichever registration screen opens next.
			fromKey = getIntent().getIntExtra("from_key", 1);
			fixedMoneyNum = getIntent().getIntExtra("fixed_money_num", -1);

			// Chooses one start-up notice: 8 and 2 map to fixed dialogs. Any other source shows
			// dialog 20 only when the current user exists but is not registered.
			if (fromKey == 8) {
				this.showDialog(30);
			} else if (fromKey == 2) {
				this.showDialog(10);
			} else {
				User userData = UserManager.getInstance().getCurrentUser();
				if (userData != null && !userData.isRegistered()) {
					this.showDialog(20);
				}
			}
			// Sent back by the set-password screen to request a new code for its phone.
			if (getIntent().getIntExtra("cmd", 0) == 100) {
				phoneEdit.setText(getIntent().getStringExtra("phone"));
				requestValidateCode();
			}
		} else {
			showToast(ResourceIds.getStringId(this, "kg_layout_not_found"));
		}
	}

	/**
	 * Fills the phone field only when the SIM reports a number that passes isValidPhone after the
	 * country prefix is removed.
	 */
	private void prefillPhoneNumber() {
		String phonenum = getLineNumber();
		if (!TextUtils.isEmpty(phonenum)) {
			String phone = stripCountryCode(phonenum);
			phoneEdit.setText(phone);
		}
	}

	/**
	 * Removes "+86" wherever it appears; otherwise removes a leading "86". For example,
	 * "8613900000000" becomes "13900000000".
	 */
	private String stripCountryCode(String phonenum) {
		if (phonenum.contains("+86")) {
			phonenum = phonenum.replace("+86", "");
		} else if (phonenum.startsWith("86")) {
			phonenum = phonenum.substring(2);
		}

		return phonenum;
	}

	/**
	 * Returns the raw line number, prefix still included, or "" if the number is missing or
	 * invalid. A missing number and a present number are reported to StatTasks with different
	 * codes.
	 */
	private String getLineNumber() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String phoneId = tm.getLine1Number();

		if (TextUtils.isEmpty(phoneId)) {
			StatTasks.reportRegister(this, 3, 1);
			return "";
		}

		StatTasks.reportRegister(this, 6, 0);

		// Validation runs on the stripped form, but the caller strips the number again before
		// showing it.
		if (!isValidPhone(stripCountryCode(phoneId))) {
			phoneId = "";
		}

		return phoneId;
	}

	private void initViews() {
		this.scrollView = (ScrollView) this.findViewById(ResourceIds.getIdId(this, "kg_layout_scrollview"));

		// Landscape adds 90dp of side padding. For example, at density 2.0 that is 180px
		// on each side.
		if (SdkCore.getActivityOrientation() == ActivityOrientation.LANDSCAPE) {
			int padding = (int) (90 * this.getResources().getDisplayMetrics().density);
			scrollView.setPadding(padding, 0, padding, 0);
		}

		this.loadingView = (LoadingView) findViewById(ResourceIds.getIdId(this, "kg_loading"));
		this.loadingView.setText("正在注册，请稍候...");

		this.accountTipView = (TextView) findViewById(ResourceIds.getIdId(this, "kg_register_account_tips"));
		this.phoneErrorTip = (TextView) findViewById(ResourceIds.getIdId(this, "kg_tv_register_phone_error_tip"));

		this.phoneEdit = (EditText) findViewById(ResourceIds.getIdId(this, "kg_et_register_input_phone_num"));
		this.codeEdit = (EditText) findViewById(ResourceIds.getIdId(this, "kg_et_register_input_validate_code"));
		// Typing in the code field hides the server error shown by UI message 10.
		this.codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					phoneErrorTip.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					phoneErrorTip.setVisibility(View.GONE);
				}
			}
		});
		// Typing a number hides the "invalid number" tip that checkPhoneInput shows.
		this.phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					accountTipView.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		this.phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String str = phoneEdit.getText().toString().trim();
				if (hasFocus) {
					accountTipView.setVisibility(View.GONE);
				} else {
					// Leaving the phone field runs validation only when something was typed, so an
					// empty field shows no error on blur.
					if (!TextUtils.isEmpty(str)) {
						checkPhoneInput();
					}
				}
			}
		});

		this.requestCodeButton = (Button) findViewById(ResourceIds.getIdId(this, "kg_btn_request_validate_code"));
		this.requestCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestValidateCode();
			}
		});
		this.submitButton = (Button) findViewById(ResourceIds.getIdId(this, "kg_btn_register_submit"));
		this.submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitRegister();
			}
		});

		this.registerByAccountText = (TextView) findViewById(ResourceIds.getIdId(this, "kg_tv_register_by_account"));
		this.registerByAccountText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goRegisterByAccount();
			}
		});

		this.agreeCheckBox = (CheckBox) this.findViewById(ResourceIds.getIdId(this, "kg_cb_register_agree_protocol"));

		this.protocolText = (TextView) this.findViewById(ResourceIds.getIdId(this, "kg_tv_register_agree_protocol"));
		this.protocolText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(40);
			}
		});

	}

	/**
	 * Carries fromKey and fixedMoneyNum over and closes this screen, so going back does not return
	 * to it.
	 */
	private void goRegisterByAccount() {
		Intent intent = new Intent(this, RegisterActivity.class);
		intent.putExtra("from_key", fromKey);
		intent.putExtra("fixed_money_num", fixedMoneyNum);
		startActivity(intent);
		finish();
	}

	/**
	 * Passes the trimmed phone, the password and the User to the success screen, then finishes.
	 */
	private void goRegisterSuccess(String passwd,User user) {
		Intent intent = new Intent(this, RegisterSuccessActivity.class);
		intent.putExtra("phone", phoneEdit.getText().toString().trim());
		intent.putExtra("password", passwd);
		intent.putExtra("from_key", fromKey);
		intent.putExtra("fixed_money_num", fixedMoneyNum);
		intent.putExtra("user", user);
		startActivity(intent);
		finish();
	}

	/**
	 * The checks run in this order: protocol agreement, phone format, non-empty code, then
	 * network. The first failure stops the submit with a toast or an inline tip.
	 */
	private void submitRegister() {

		if (!this.agreeCheckBox.isChecked()) {
			showToast("请勾选《示例游戏通行证用户协议》");
			return;
		}
		hideSoftInput(this);

		if (!checkPhoneInput()) {
			return;
		}

		if (TextUtils.isEmpty(this.codeEdit.getText().toString())) {
			showToast("请输入验证码");
			return;
		} else {
			if (!NetworkUtil.isNetworkAvailable(RegisterByPhoneActivity.this)) {
				showToast("请检查您的网络连接");
				return;
			} else {
				// Message 6 swaps the form for the loading view. The register call itself runs on
				// the background handler 500 ms later, as message 8.
				Message message = Message.obtain();
				message.what = 6;
				message.obj = "正在注册，请稍候...";
				sendUiMessage(message);

				sendEmptyBackgroundMessageDelayed(8, 500);
			}
		}
	}

	/**
	 * Validates the number and network before any request. checkPhoneInput shows its own tip, so
	 * this method adds no message for a bad number.
	 */
	private void requestValidateCode() {

		hideSoftInput(this);

		if (checkPhoneInput()) {
			if (!NetworkUtil.isNetworkAvailable(RegisterByPhoneActivity.this)) {
				showToast("请检查您的网络连接");
			} else {
				sendValidateCodeRequest();
			}
		}
	}

	/**
	 * Returns true only for a number that passes isValidPhone after trimming; otherwise it shows
	 * the tip under the phone field.
	 */
	private boolean checkPhoneInput() {
		boolean result = false;
		String text = phoneEdit.getText().toString().trim();

		if (isValidPhone(text)) {
			result = true;
		} else {
			accountTipView.setText("请输入正确的手机号码！");
			accountTipView.setVisibility(View.VISIBLE);
		}

		return result;
	}

	private boolean isValidPhone(String phone) {

		boolean result = false;
		if (!TextUtils.isEmpty(phone)) {

			// Matches exactly 11 digits that start with 1 and have 3 to 9 as the second digit.
			// "13912345678" passes; "12912345678" fails.
			String regex = "^1[3-9]\\d{9}$";

			// 编译正则表达式
			Pattern pt = Pattern.compile(regex);
			Matcher mc = pt.matcher(phone);
			result = mc.matches();
		}
		return result;
	}

	private void sendValidateCodeRequest() {
		Message message = Message.obtain();
		message.what = 6;
		message.obj = "正在请求验证码";
		sendUiMessage(message);

		sendEmptyBackgroundMessageDelayed(1, 500);
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		// A single message is shared by both cases. Each callback sets what and its data, and the
		// message is posted to the UI handler after the switch.
		final Message message = new Message();
		switch (msg.what) {
			case 1 : {
				// Requests a code only while the stored count is above zero. Otherwise UI message
				// 5 tells the user no attempts are left.
				int times = SdkSettingsPreference.getInstance().getTimes();
				if (times > 0) {
					countdownSeconds = 60;

					int merchantId = SdkCore.getMerchantId();
					long appId = SdkCore.getAppId();
					String appKey = SdkCore.getAppKey();
					int regType = 2;
					int codeType = 1;
					String phone = phoneEdit.getText().toString().trim();


					// The trimmed phone is passed in two argument positions. regType 2 and
					// codeType 1 are fixed for this screen.
					UserManager.getInstance().requestValidateCode(merchantId, appId,
							appKey, phone,
							regType, codeType, phone, new DualCallback() {
								@Override
								public void onReady() {
									message.what = 2;
								}

								@Override
								public void onResult(String errorMsg, String errorCode) {
									message.what = 3;
									Bundle bundle = new Bundle();
									bundle.putString("errorMsg", errorMsg);
									bundle.putString("errorCode", errorCode);
									message.setData(bundle);
								}
							});
				} else {
					// The shared message still goes out after the switch, but its what is 0, which
					// handleUiMessage does not handle.
					sendEmptyUiMessage(5);
				}
				break;
			}

			case 8 : {
				int merchantId = SdkCore.getMerchantId();
				long appId = SdkCore.getAppId();
				int gameId = SdkCore.getGameId();
				int serverId = SdkCore.getServerId();
				String appKey = SdkCore.getAppKey();
				String userName = phoneEdit.getText().toString().trim();
				String checkCode = codeEdit.getText().toString().trim();
				// The password stays empty; a successful result's User supplies the password shown
				// on the success screen.
				String password = "";
				String imei = SdkCommonUtils.getMachineSn(RegisterByPhoneActivity.this);
				int channelId = SdkCore.getChannelId();
				User userData = UserManager.getInstance().getAvailableUser();

				// When an unregistered account is available, its user name goes with the request;
				// otherwise an empty name is sent.
				String tempName;
				if (userData != null && !userData.isRegistered()) {
					tempName = userData.getUserName();
				} else {
					tempName = "";
				}

				UserManager.getInstance().register(merchantId, appId, userName,tempName, password, gameId, serverId, appKey, imei, 0, checkCode, 0, channelId, 2, new RegisterCallback() {

					@Override
					public void onSuccess(User userData) {
						// The user is saved locally only for an online game.
						if (SdkCore.getGameType() == BaseSDKConfig.GAME_TYPE_ONLINE) {
							SdkCommonUtils.saveUserBundle(userData);
						}

						// Message 9 carries the User object, and handleUiMessage casts it back.
						message.what = 9;
						message.obj = userData;
					}

					@Override
					public void onFailed(String msg, String code) {

						message.what = 10;
						Bundle bundle = new Bundle();
						bundle.putString("errorMsg", msg);
						bundle.putString("errorCode", code);
						message.setData(bundle);

					}

					@Override
					public void onRecommendRegisterName(ArrayList<String> recommendNames) {
						// Message 11 is treated like an already-registered number: the suggested
						// names are attached, but the UI only shows the dialog.
						message.what = 11;
						message.obj = recommendNames;
					}
				});

				break;
			}

		}

		sendUiMessage(message);
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {

			case 11 :
				scrollView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				showPhoneRegisteredDialog();
				break;

			// A successful send starts three steps: the countdown, a disabled button and one fewer
			// stored attempt. Message 4 then starts reading the code from SMS.
			case 2 : {
				this.sendEmptyUiMessage(7);
				requestCodeButton.setClickable(false);
				decrementSmsTimes();
				sendEmptyUiMessage(4);

				break;
			}

			case 3 : {
				scrollView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String errorMsg = bundle.getString("errorMsg");
					String errorCode = bundle.getString("errorCode");

					// Error code "44" means the number is already taken and offers account
					// registration. Any other error is shown as a toast.
					if (!TextUtils.isEmpty(errorCode) && "44".equals(errorCode)) {
						showPhoneRegisteredDialog();
					} else {
						errorState = 2;
						showToast(errorMsg);
					}
				}
				break;
			}

			case 6 : {
				this.loadingView.setText((String) msg.obj);
				this.scrollView.setVisibility(View.GONE);
				this.loadingView.setVisibility(View.VISIBLE);
				break;
			}

			// The button shows the value before it is lowered and reschedules itself every second.
			// Starting at 60, it shows 60 down to 1; after showing 1 the count hits 0 and the
			// button turns clickable again.
			case 7 : {
				this.requestCodeButton.setText(countdownSeconds + "秒");
				countdownSeconds--;
				if (countdownSeconds > 0) {
					sendEmptyUiMessageDelayed(7, 1000);
				} else {
					this.requestCodeButton.setClickable(true);
					this.requestCodeButton.setText("重新获取");
				}
				break;
			}
			case 4 : {

				this.loadingView.setText("验证码发送成功，正在自动识别...");

				// A new reader is created for each successful send, and onDestroy unregisters only
				// the latest one. The form comes back on both success and failure.
				smsAutoReader = new SmsCodeReader(this);
				smsAutoReader.startMonitor(8000, new SmsCodeReader.OnCodeListener() {

					@Override
					public void onFailed(int error) {
						// Error codes other than 1 and 2 leave errorState unchanged but still show
						// the failure toast.
						switch (error) {
							case 1 :
								errorState = 4;
								break;
							case 2 :
								errorState = 3;

							break;
						}

						showToast("自动识别失败，请手动填写验证码!");
						scrollView.setVisibility(View.VISIBLE);
						loadingView.setVisibility(View.GONE);
					}

					@Override
					public void onCodeFound(String code) {
						autoAuthCode = code;
						codeEdit.setText(autoAuthCode);
						showToast("自动识别成功，请提交注册！");
						scrollView.setVisibility(View.VISIBLE);
						loadingView.setVisibility(View.GONE);
					}
				});
				break;
			}

			case 5 : {
				scrollView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				showToast("您今天的验证次数已用完");
				break;
			}

			case 9 : {

				User user = (User) msg.obj;
				goRegisterSuccess(user.getPassword(),user);

				break;
			}

			// Registration errors appear in the tip under the code field, not as a toast. That tip
			// is hidden again when the code field is edited or focused.
			case 10 : {
				scrollView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				Bundle bundle = msg.getData();
				String errorMsg = bundle.getString("errorMsg");
				phoneErrorTip.setText(errorMsg);
				phoneErrorTip.setVisibility(View.VISIBLE);
				break;
			}

		}
	}

	/**
	 * Builds a new dialog on each call, separate from commonDialog. Its only button closes it and
	 * opens account registration.
	 */
	private void showPhoneRegisteredDialog(){
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessage(getString(ResourceIds.getStringId(this, "kg_phone_already_register")));
		dialog.setCancelVisibility(View.GONE);
		dialog.setOkText("输入账号注册");
		dialog.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				goRegisterByAccount();

			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Lowers the stored count by one with no lower bound; case 1 already checked that it was above
	 * zero.
	 */
	private void decrementSmsTimes() {
		int num = SdkSettingsPreference.getInstance().getTimes();
		num--;
		SdkSettingsPreference.getInstance().setTimes(num);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		// All ids share commonDialog, so only the message changes per showing. Id 50 also switches
		// the OK label and, for an unregistered current user, replaces the message.
		switch (id) {
			case 20 :
				commonDialog.setMessage(getString(ResourceIds.getStringId(this, "kg_register_temporary")));

				break;
			case 30 :
				commonDialog.setMessage(getString(ResourceIds.getStringId(this, "kg_register_forum_notice")));
				break;
			case 10 :
				commonDialog.setMessage(getString(ResourceIds.getStringId(this, "kg_register_tips")));
				break;
			case 40 :
				commonDialog.setMessage(getString(ResourceIds.getStringId(this, "kg_license_long")));
				break;
			case 50:

				commonDialog.setMessage(getString(ResourceIds.getStringId(this, "kg_phone_already_register")));

				if (UserManager.getInstance().getCurrentUser() != null && !UserManager.getInstance().getCurrentUser().isRegistered()) {
					commonDialog.setMessage("尊敬的主人：\n您的手机号已经被注册过啦，建议您使用输入账号注册，以激活本地游客账号。");
				}

				commonDialog.setOkText("输入账号注册");
				break;
		}

		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
			// Five ids share a single ConfirmDialog built on first request. Its OK handler keeps
			// the id from that first call, so only that id decides whether OK opens account
			// registration.
			case 50:
			case 30 :
			case 10 :
			case 40 :
			case 20 : {
				if (commonDialog == null) {
					commonDialog = new ConfirmDialog(this);
					commonDialog.setCanceledOnTouchOutside(true);
					commonDialog.setCancelVisibility(View.GONE);
					commonDialog.setOkText("我知道了");
					// The height is 250dp in pixels, so at density 3.0 it is 750px.
					int h = (int) (250 * this.getResources().getDisplayMetrics().density);
					commonDialog.setLayoutHeight(h);

					commonDialog.setOkClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							commonDialog.dismiss();
							if(id == 50){
								goRegisterByAccount();
							}
						}
					});
				}
				dialog = commonDialog;
				break;
			}

			default : {
				dialog = super.onCreateDialog(id);
			}
		}
		return dialog;
	}


	@Override
	protected void onBackClicked() {
		closePage();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back finishes the activity here, and the event is still passed to the superclass.
			case KeyEvent.KEYCODE_BACK : {
				closePage();
				break;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	private void closePage() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the SMS reader so it stops listening once the screen is gone.
		if (smsAutoReader != null) {
			smsAutoReader.unregister();
		}

		// Dismissing may throw if the dialog's window is already gone, so the error is only
		// printed.
		try {
			if (commonDialog != null) {
				commonDialog.dismiss();
				commonDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}

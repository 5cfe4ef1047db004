/*
 * Runs a phone-based password recovery form: the user enters an account, its bound phone number
 * and an SMS code, then moves on to ResetPasswordActivity with a timestamp and token. Work is
 * split between background and UI message handlers: each background case calls UserManager and
 * posts one result message, and the UI cases react to its code. Requesting a code is a chain:
 * button click, background bind lookup (7), UI match check (8 or 9), background send (4), UI
 * result (5 or 6), then a once-per-second UI countdown (7) that keeps the button locked.
 * Submitting runs a separate chain: background verify (1), then UI success (2) or failure (3). The
 * fields countdownSeconds and progressDialog carry state across these steps.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.game.sdk.base.ContentFragment;
import com.zaltatro.game.sdk.callback.CodeCallback;
import com.zaltatro.game.sdk.callback.DualCallback;
import com.zaltatro.game.sdk.callback.StatusCallback;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.prefs.AppSettings;
import com.zaltatro.game.sdk.ui.activity.ResetPasswordActivity;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetPasswordWithPhoneFragment extends ContentFragment {
	private Activity activity;
	private Button submitButton;
	private TextView getCodeButton;
	private EditText accountInput, phoneInput, smsCodeInput;
	private TextView accountHintText, codeSentHintText;
	private LoadingView loadingView;
	private ScrollView scrollView;
	private LinearLayout bindPhoneLayout;
	/**
	 * The codes 1, 4 and 7 go to handleBackgroundMessage; 7 is also used as a UI code, so the same
	 * number means the bind lookup in one handler and a countdown tick in the other.
	 */
	private final int verifyMessageWhat = 1;
	private final int sendCodeMessageWhat = 4;
	private final int countdownMessageWhat = 7;
	/**
	 * Seconds left before the code button unlocks; the UI countdown case decrements it and resets
	 * it to 180 only when it reaches 0.
	 */
	private int countdownSeconds = 180;

	/**
	 * Set only while a code request is in progress; dismissProgressDialog nulls it, so later
	 * dismiss calls do nothing.
	 */
	private ProgressDialog progressDialog = null;

	private String initialAccount = "";

	/**
	 * The name is stored under the same key that onCreate reads back and that handleUiMessage
	 * reuses as the extra for ResetPasswordActivity.
	 */
	public static GetPasswordWithPhoneFragment newInstance(String userName) {
		GetPasswordWithPhoneFragment fragment = new GetPasswordWithPhoneFragment();

		Bundle bundle = new Bundle();
		bundle.putString("user_nickname_key", userName);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		Bundle bundle = getArguments();
		if (bundle != null) {
			initialAccount = bundle.getString("user_nickname_key");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here, after the inflated view exists; initViews relies on the
		// activity field set in onCreate.
		initViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layoutId = ResourceIds.getLayoutId(getActivity(), "kg_fragment_get_password_with_phone");
		return inflater.inflate(layoutId, null);
	}

	private void initViews() {
		accountHintText = (TextView) findChildView(ResourceIds.getIdId(activity, "kg_tv_account_hint"));
		accountHintText.setText(Html.fromHtml(getString(ResourceIds.getStringId(activity, "kg_phone_account_tips"))));
		scrollView = (ScrollView) findChildView(ResourceIds.getIdId(activity, "kg_layout_scrollview"));
		bindPhoneLayout = (LinearLayout) findChildView(ResourceIds.getIdId(activity, "kg_layout_bind_phone"));
		loadingView = (LoadingView) findChildView(ResourceIds.getIdId(activity, "kg_loading"));
		loadingView.setText("正在操作，请稍候...");

		accountInput = (EditText) findChildView(ResourceIds.getIdId(activity, "kg_get_password_accout"));
		accountInput.setText(initialAccount);
		// The listener ignores hasFocus, so a non-empty account is validated, and may show a
		// toast, both when the field gains focus and when it loses it.
		accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String account = accountInput.getText().toString();
				if (!TextUtils.isEmpty(account)) {
					checkAccount();
				}
			}
		});
		phoneInput = (EditText) findChildView(ResourceIds.getIdId(activity, "kg_get_password_phone"));
		phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String phoneNumber = phoneInput.getText().toString();
				if (!TextUtils.isEmpty(phoneNumber)) {
					checkPhone();
				}
			}
		});
		codeSentHintText = (TextView) findChildView(ResourceIds.getIdId(activity, "kg_get_Dynamic_password_text"));
		getCodeButton = (TextView) findChildView(ResourceIds.getIdId(activity, "kg_get_Dynamic_password"));
		smsCodeInput = (EditText) findChildView(ResourceIds.getIdId(activity, "kg_get_Dynamic_password_edittext"));
		getCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkPhone()) {
					// 每天最多获取5次验证码
					int showAuthorizeTime = AppSettings.getDailyShowTimes(activity, 1);
					// The stored count goes up only in the send-success case, so lookups or sends
					// that fail do not use up one of the five.
					if (showAuthorizeTime < 5) {
						progressDialog = new ProgressDialog(activity);
						progressDialog.setTitle("提示");
						progressDialog.setMessage("发送中");
						progressDialog.setIndeterminate(false);
						progressDialog.setCancelable(true);
						progressDialog.show();
						// The dialog can be cancelled, so the button stays off until the request
						// fails (cases 6, 8, 9) or the countdown ends.
						getCodeButton.setEnabled(false);
						// Starts the chain with the bind lookup rather than the send; the code is
						// sent only after case 8 confirms that the account's bound number matches
						// the input.
						sendEmptyBackgroundMessage(countdownMessageWhat);
					} else {
						showToast("您今天的获取验证码次数已用完");
					}
				}
			}
		});
		submitButton = (Button) findChildView(ResourceIds.getIdId(activity, "kg_summit_get_password_back_button"));
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		if (checkInputs()) {
			hideSoftInput(activity);

			loadingView.setText("正在验证，请稍后");
			// The form stays hidden behind the loading view until case 3 restores it; case 2
			// leaves it hidden while ResetPasswordActivity starts.
			loadingView.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			bindPhoneLayout.setVisibility(View.GONE);
			sendEmptyBackgroundMessage(verifyMessageWhat);
		}
	}

	private boolean checkInputs() {
		// The && chain stops at the first failing check, so each attempt shows at most one toast,
		// checking account, then phone, then code.
		if (checkAccount() && checkPhone() && checkSmsCode()) {
			return true;
		}
		return false;
	}

	private boolean checkSmsCode() {
		String sms = smsCodeInput.getText().toString().trim();
		if (TextUtils.isEmpty(sms)) {
			showToast("请输入验证码");
			return false;
		}
		return true;
	}

	private boolean checkAccount() {
		// The account is not trimmed, so leading or trailing spaces make the pattern fail.
		String account = accountInput.getText().toString();
		if (isValidUsername(account)) {
			return true;
		}
		showToast("请输入正确的用户名");
		return false;
	}

	// 验证帐号合法性
	private boolean isValidUsername(String userName) {
		boolean result = false;
		if (!TextUtils.isEmpty(userName)) {
			// Anchored, so find() acts as a full match: 4 to 20 ASCII letters or digits; for
			// example ab12 passes, while ab_1 and abc fail.
			String regex = "^[0-9a-zA-Z]{4,20}$";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(userName);
			result = m.find();
		}
		return result;
	}

	private boolean checkPhone() {
		String phone = phoneInput.getText().toString().trim();
		if (isValidPhone(phone)) {
			return true;
		}
		showToast("请输入正确的手机号码");
		return false;
	}

	// 验证手机
	private boolean isValidPhone(String telephones) {
		boolean result = false;
		if (!TextUtils.isEmpty(telephones)) {
			// Eleven digits: a 1, a second digit from 3 to 8, then nine more; input whose second
			// digit is 9, or that has only 10 digits, fails.
			String regex = "^[1][3-8]\\d{9}$";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(telephones);
			result = m.find();
		}
		return result;
	}

	private void dismissProgressDialog() {
		// Exceptions from dismiss are printed and swallowed, so a failing dismiss does not
		// interrupt the UI case that called it.
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		// The inputs are read when the message is handled, without trimming, so the values sent
		// are whatever the fields hold at that moment.
		final int merchantId = SdkCore.getMerchantId();
		final long appId = SdkCore.getAppId();
		final String key = SdkCore.getAppKey();
		final String userName = accountInput.getText().toString();
		final String phone = phoneInput.getText().toString();
		// All cases share this one message: each callback writes its result code and payload into
		// it, and it is posted at the end; the default case posts it with what still 0, which no
		// UI case handles.
		final Message message = new Message();
		switch (msg.what) {
		case verifyMessageWhat:// 验证手机号是否绑定
			final String code = smsCodeInput.getText().toString();
			UserManager.getInstance().checkPhoneBinded(merchantId, appId, userName, phone, code, key,
					new StatusCallback() {
						@Override
						public void onStatusDetail(String unixtime, String token) {
							message.what = 2;
							Bundle bundle = new Bundle();
							bundle.putString("unixTime", unixtime);
							bundle.putString("token", token);
							message.obj = bundle;
						}

						@Override
						public void onStatus(String errorMessage) {
							message.what = 3;
							message.obj = errorMessage;
						}
					});
			break;
		case sendCodeMessageWhat:// 发验证码
			UserManager.getInstance().requestValidateCode(merchantId, appId, key, userName, 1, 1, phone,
					new DualCallback() {
						@Override
						public void onResult(String errorMsg, String errorCode) {
							message.what = 6;
							message.obj = errorMsg;
						}

						@Override
						public void onReady() {
							message.what = 5;
						}
					});
			break;
		case countdownMessageWhat:// 检查号码是否绑定
			UserManager.getInstance().checkUserBindedPhone(merchantId, appId, key, userName, new CodeCallback() {

				@Override
				public void onCodeSuccess(String bindPhoneNum) {
					message.what = 8;
					message.obj = bindPhoneNum;
				}

				@Override
				public void onCodeFailed(String failedMsg) {
					message.what = 9;
					message.obj = failedMsg;
				}
			});
			break;
		default:
			break;
		}
		sendUiMessage(message);
	}

	@SuppressLint("NewApi")
	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		case 2:// 验证通过
			Bundle bundle = (Bundle) msg.obj;
			String unixtime = bundle.getString("unixTime");
			String token = bundle.getString("token");
			Intent intent = new Intent(activity, ResetPasswordActivity.class);
			intent.putExtra("user_nickname_key", accountInput.getText().toString().trim());
			// A null timestamp or token becomes an empty string, so both extras are always
			// present.
			intent.putExtra("unixtime", unixtime == null ? "" : unixtime);
			intent.putExtra("token", token == null ? "" : token);

			startActivity(intent);
			break;
		case 3:// 验证失败
			String errorMessage = (String) msg.obj;
			// The code field is cleared, so the user must type the code again before resubmitting.
			smsCodeInput.setText("");
			scrollView.setVisibility(View.VISIBLE);
			bindPhoneLayout.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(errorMessage)) {
				showToast(errorMessage);
			} else {
				showToast("请求失败");
			}
			break;
		case 5:// 发送验证码成功
			showToast("验证码发送成功，请等待短信通知");
			phoneInput.setEnabled(false);
			accountInput.setEnabled(false);
			dismissProgressDialog();

			smsCodeInput.setEnabled(true);
			codeSentHintText.setVisibility(View.VISIBLE);
			// Worked count: with 2 sends stored, times becomes 3, the hint shows 5 - 3 = 2
			// remaining, and 3 is saved.
			int times = AppSettings.getDailyShowTimes(activity, 1);
			codeSentHintText.setText("短信验证码已发送（今天剩余" + (5 - (++times)) + "次）");
			AppSettings.saveDailyShowTimes(activity, 1, times);
			// Begins the 180-second lock on the code button; the account and phone fields stay
			// disabled until the countdown ends.
			sendEmptyUiMessage(countdownMessageWhat);
			break;
		case 6:
			dismissProgressDialog();
			getCodeButton.setEnabled(true);
			getCodeButton.setText("点击获取验证码");
			showToast("请求验证码失败");
			break;
		case countdownMessageWhat: // 倒计时
			// Each tick shows the current value and then decrements it, so the label runs 180,
			// 179, … 0 over about 181 seconds; at 0 the state resets and the inputs unlock.
			getCodeButton.setText(countdownSeconds + "");
			if (countdownSeconds > 0) {
				getCodeButton.setEnabled(false);
				countdownSeconds--;
				sendEmptyUiMessageDelayed(countdownMessageWhat, 1000L);
			} else {
				countdownSeconds = 180;
				getCodeButton.setEnabled(true);
				getCodeButton.setText("获取验证码");

				phoneInput.setEnabled(true);
				accountInput.setEnabled(true);
			}
			break;
		case 8:
			String result = (String) msg.obj;
			// Compares against the trimmed phone input; an empty or different bound number stops
			// the chain and re-enables the button.
			if (TextUtils.isEmpty(result) || !result.equals(phoneInput.getText().toString().trim())) {
				dismissProgressDialog();
				getCodeButton.setEnabled(true);
				showToast("您输入的手机号码和帐号还未绑定");
			} else {
				sendEmptyBackgroundMessage(sendCodeMessageWhat);
			}
			break;
		case 9:
			dismissProgressDialog();
			getCodeButton.setEnabled(true);
			String failedMsg = (String) msg.obj;
			if (!TextUtils.isEmpty(failedMsg)) {
				showToast(failedMsg);
			} else {
				showToast("请求网络失败");
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing, for example when the user leaves during a code
		// request.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}

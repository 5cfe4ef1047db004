/*
 * Collects a verification code and password for a phone-number registration, submits them on a
 * background thread and then routes the user according to the screen that opened it. onCreate
 * reads the phone, an optional ready-made code, the entry type and a money amount from the Intent,
 * wires the inputs, and starts a resend countdown when no code was supplied. attemptRegister
 * validates the form and may first ask for confirmation through dialog 20. doRegister then hides
 * the form and posts background message 1, whose handler calls UserManager.register and posts UI
 * message 2, 3 or 4. The isRegistered flag set during validation is read again when success is
 * handled.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.game.sdk.api.common.BaseSDKConfig;
import com.zaltatro.game.sdk.api.common.IEventCode;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.callback.RegisterCallback;
import com.zaltatro.game.sdk.core.PlatformEventDispatcher;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.stat.StatTasks;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;
import com.zaltatro.game.sdk.ui.dialog.TipDialog;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.NetworkUtil;
import com.zaltatro.game.sdk.utils.ResourceIds;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机注册设置密码的Activity
 */

public class RegisterSetPasswordActivity extends BaseCommonTitleFragmentActivity {
	/**
	 * Created lazily as dialog 20 in onCreateDialog and reused afterwards; onDestroy dismisses it
	 * and clears the reference.
	 */
	private ConfirmDialog confirmDialog = null;

	private ScrollView scrollView;

	private LoadingView loadingView;
	private TextView sendCodeHintView;
	private EditText validateCodeEdit;
	private RelativeLayout validateCodeLayout;
	private ImageView validateCodeClearIcon;
	private ImageView validateCodeCheckIcon;

	private EditText passwordEdit;
	private RelativeLayout passwordLayout;
	private ImageView passwordClearIcon;
	private ImageView passwordCheckIcon;

	private CheckBox licenseCheckBox;
	private TextView licenseTextView;

	/**
	 * Dialog 10, built once in onCreateDialog; onPrepareDialog resizes it and sets its text on
	 * every show.
	 */
	private TipDialog licenseDialog;

	private Button registerButton;
	private Button requestCodeButton;

	private String phone;
	private String validateCode;
	/**
	 * Carried through unchanged to the recharge screen or back to the phone screen; it is -1 when
	 * the Intent lacks it.
	 */
	private int fixedMoneyNum;

	/**
	 * Seconds left before the resend button is enabled again; UI message 5 lowers it by one each
	 * second.
	 */
	private int countdownSeconds = 30;

	/**
	 * Copied from the current user in attemptRegister and read again on success, so the fromType 3
	 * account-change branch depends on the value taken at validation time.
	 */
	private boolean isRegistered;

	/**
	 * Entry point code from the "from_key" extra, 1 by default; it selects the confirmation dialog
	 * and the success branch in handleUiMessage.
	 */
	private int fromType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = ResourceIds.getLayoutId(this, "kg_register_one_key_set_psd_activity");
		// With no layout found, only a toast is shown and no views are bound, so the rest of the
		// screen must not be used.
		if (layoutId != 0) {
			setContentView(layoutId);
			setTitleText(ResourceIds.getStringId(this, "kg_register_title"));
			fromType = getIntent().getIntExtra("from_key", 1);
			fixedMoneyNum = getIntent().getIntExtra("fixed_money_num", -1);
			phone = getIntent().getStringExtra("phone");
			// A non-empty code here means the user does not type one: the input row is hidden and
			// this value is sent instead.
			validateCode = getIntent().getStringExtra("validate_code");
			initViews();
			showSendCodeHint();
		} else {
			showToast(ResourceIds.getStringId(this, "kg_layout_not_found"));
		}
	}

	private void initViews() {
		scrollView = (ScrollView) findViewById(ResourceIds.getIdId(this, "kg_layout_scrollview"));

		loadingView = (LoadingView) findViewById(ResourceIds.getIdId(this, "kg_loading"));
		loadingView.setText("正在注册，请稍候...");

		/**
		 * 验证码
		 */
		sendCodeHintView = (TextView) findViewById(ResourceIds.getIdId(this, "kg_tv_send_code_hints"));

		validateCodeLayout = (RelativeLayout) findViewById(ResourceIds.getIdId(this, "kg_layout_input_validate_code"));
		validateCodeEdit = (EditText) findViewById(ResourceIds.getIdId(this, "kg_et_input_validate_code"));
		validateCodeClearIcon = (ImageView) findViewById(ResourceIds.getIdId(this, "kg_iv_validate_code_clear"));
		validateCodeCheckIcon = (ImageView) findViewById(ResourceIds.getIdId(this, "kg_iv_validate_code_check"));

		validateCodeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty field hides both the clear and the check icons; a non-empty one shows
				// only the clear icon, because the check icon is set elsewhere.
				if (TextUtils.isEmpty(s)) {
					validateCodeClearIcon.setVisibility(View.INVISIBLE);
					validateCodeCheckIcon.setVisibility(View.INVISIBLE);
				} else {
					validateCodeClearIcon.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		validateCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On any focus change with text present, the fill check runs; the clear icon stays
				// visible only while the field has focus and holds text.
				String str = validateCodeEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(str)) {
					isValidateCodeFilled();
				}
				if (hasFocus && !TextUtils.isEmpty(str)) {
					validateCodeClearIcon.setVisibility(View.VISIBLE);
				} else {
					validateCodeClearIcon.setVisibility(View.INVISIBLE);
				}
			}
		});
		validateCodeClearIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				validateCodeEdit.setText("");
				validateCodeCheckIcon.setVisibility(View.INVISIBLE);
			}

		});

		passwordLayout = (RelativeLayout) findViewById(ResourceIds.getIdId(this, "kg_layout_set_psd"));
		passwordEdit = (EditText) findViewById(ResourceIds.getIdId(this, "kg_et_input_psd"));
		passwordClearIcon = (ImageView) findViewById(ResourceIds.getIdId(this, "kg_iv_psd_clear"));
		passwordCheckIcon = (ImageView) findViewById(ResourceIds.getIdId(this, "kg_iv_psd_check"));
		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					passwordClearIcon.setVisibility(View.INVISIBLE);
					passwordCheckIcon.setVisibility(View.INVISIBLE);
				} else {
					passwordClearIcon.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving or entering a non-empty password field re-runs the format check, so the
				// success or fail icon updates as soon as focus moves.
				String str = passwordEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(str)) {
					checkPasswordFormat();
				}
				if (hasFocus && !TextUtils.isEmpty(str)) {
					passwordClearIcon.setVisibility(View.VISIBLE);
				} else {
					passwordClearIcon.setVisibility(View.INVISIBLE);
				}
			}
		});
		passwordClearIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				passwordEdit.setText("");
				passwordCheckIcon.setVisibility(View.INVISIBLE);
			}
		});

		licenseCheckBox = (CheckBox) findViewById(ResourceIds.getIdId(this, "kg_agree_kugou_license"));

		licenseTextView = (TextView) findViewById(ResourceIds.getIdId(this, "kg_agree_kugou_license_text"));
		licenseTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens dialog 10; onCreateDialog builds it the first time and onPrepareDialog
				// fills in the license text.
				showDialog(10);
			}
		});

		registerButton = (Button) findViewById(ResourceIds.getIdId(this, "kg_btn_register"));
		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				attemptRegister();
			}
		});

		requestCodeButton = (Button) findViewById(ResourceIds.getIdId(this, "kg_btn_request_validate_code"));
		requestCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resending the code goes back to the phone screen with cmd 100, passing the entry
				// type, money amount and phone so the flow can resume, and closes this screen.
				Intent i = new Intent(RegisterSetPasswordActivity.this, RegisterByPhoneActivity.class);

				i.putExtra("cmd", 100);
				i.putExtra("from_key", fromType);
				i.putExtra("fixed_money_num", fixedMoneyNum);
				i.putExtra("phone", phone);

				startActivity(i);

				finish();
			}
		});
	}

	private void showSendCodeHint() {
		String topTipStr;
		// Without a supplied code the input row is shown, resend is disabled and message 5 starts
		// the countdown; with one, the row is hidden and no countdown runs.
		if (TextUtils.isEmpty(validateCode)) {
			topTipStr = getString(ResourceIds.getStringId(this, "kg_sent_validate_code_hints"));
			validateCodeLayout.setVisibility(View.VISIBLE);
			requestCodeButton.setEnabled(false);
			sendEmptyUiMessage(5);
		} else {
			topTipStr = getString(ResourceIds.getStringId(this, "kg_sent_validate_code_hints_two"));
			validateCodeLayout.setVisibility(View.GONE);
		}
		String tip = topTipStr.replace("d", phone);
		sendCodeHintView.setText(tip);
	}

	/**
	 * 验证码是否已填写
	 * 
	 * @return 已有验证码或输入框不为空时返回true
	 */
	private boolean isValidateCodeFilled() {
		// A code supplied through the Intent always counts as filled, even when the input row is
		// empty or hidden.
		if (!TextUtils.isEmpty(validateCode)) {
			// 如果传过来的已经有validateCode了，不需要用户填写了
			return true;
		}

		String codeStr = validateCodeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(codeStr)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 密码格式验证
	 */
	private boolean checkPasswordFormat() {
		// The check icon is made visible before the test, so every call shows either the success
		// or the fail flag.
		passwordCheckIcon.setVisibility(View.VISIBLE);
		String password = passwordEdit.getText().toString();
		if (isPasswordValid(password)) {
			passwordCheckIcon.setImageResource(ResourceIds.getDrawableId(getApplicationContext(),
					"kg_edittext_success_flag"));
			return true;
		} else {
			passwordCheckIcon.setImageResource(ResourceIds.getDrawableId(getApplicationContext(),
					"kg_edittext_fail_flag"));
			return false;
		}
	}

	private boolean isPasswordValid(String password) {
		if (!TextUtils.isEmpty(password)) {
			// Accepts 6 to 16 ASCII letters or digits and nothing else: "abc123" passes, "abc12"
			// (five characters) fails, and "abc_123" fails on the underscore.
			Pattern p = Pattern.compile("^[0-9a-zA-Z]{6,16}$");
			Matcher m = p.matcher(password);
			return m.find();
		}

		return false;
	}

	private void attemptRegister() {
		// 检查注册协议勾选
		if (!licenseCheckBox.isChecked()) {
			this.showToast("请勾选“酷狗游戏服务条款”");
			return;
		}

		// The keyboard is hidden before the field checks, so it is already gone when a validation
		// toast appears.
		hideSoftInput(this);

		// 检查验证码
		if (!isValidateCodeFilled()) {
			this.showToast("请输入验证码！");
			return;
		}

		// 检查密码
		if (!checkPasswordFormat()) {
			String toastStr = "请输入格式正确的密码！";
			this.showToast(toastStr);
			return;
		}

		if (!NetworkUtil.isNetworkAvailable(this)) {
			showToast("请检查您的网络连接");
			return;
		}

		User userData = UserManager.getInstance().getCurrentUser();
		if (userData != null) {
			isRegistered = userData.isRegistered();
			// Only an already registered user coming from entry type 3, when the SDK needs a
			// restart after an account change, is asked to confirm first; the OK button of dialog
			// 20 then calls doRegister.
			if (isRegistered && fromType == 3 && SdkCore.isNeedRestartWhenAccountChanged()) {
				showDialog(20);
			} else {
				doRegister();
			}
		} else {
			doRegister();
		}

	}

	private void doRegister() {
		// 隐藏/显示
		scrollView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);

		// The network call runs on the background handler, and its outcome comes back through
		// handleUiMessage.
		sendEmptyBackgroundMessage(1);

	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		case 1:
			int merchantId = SdkCore.getMerchantId();
			long appId = SdkCore.getAppId();
			int gameId = SdkCore.getGameId();
			int serverId = SdkCore.getServerId();
			String appKey = SdkCore.getAppKey();
			String userName = phone;
			String checkCode = getValidateCodeText();
			String password = passwordEdit.getText().toString();
			String imei = SdkCommonUtils.getMachineSn(this);
			int channelId = SdkCore.getChannelId();
			final int usertype = 2;

			String tempName;
			// An available user that is not yet registered passes its current user name as the
			// temporary name; otherwise an empty string is sent.
			User userData = UserManager.getInstance().getAvailableUser();
			if (userData != null && !userData.isRegistered()) {
				tempName = userData.getUserName();
			} else {
				tempName = "";
			}

			// The callback fills in this one message: what 2 carries the new user, 3 carries the
			// error text and code in its data Bundle, and 4 carries recommended names.
			final Message message = new Message();
			UserManager.getInstance().register(merchantId, appId, userName, tempName, password, gameId, serverId,
					appKey, imei, 0, checkCode, 0L, channelId, usertype, new RegisterCallback() {

						@Override
						public void onSuccess(User newUser) {
							// For online games the new user is also saved through saveUserBundle
							// before the success message is filled in.
							if (SdkCore.getGameType() == BaseSDKConfig.GAME_TYPE_ONLINE) {
								SdkCommonUtils.saveUserBundle(newUser);
							}
							message.what = 2;
							message.obj = newUser;
						}

						@Override
						public void onFailed(String errorMsg, String errorCode) {
							message.what = 3;
							Bundle bundle = new Bundle();
							bundle.putString("errorMsg", errorMsg);
							bundle.putString("errorCode", errorCode);
							message.setData(bundle);
						}

						@Override
						public void onRecommendRegisterName(ArrayList<String> names) {
							message.what = 4;
							message.obj = names;
						}

					});
			// The message is posted to the UI thread once register returns.
			sendUiMessage(message);
			break;
		default:
			break;
		}

	}

	private String getValidateCodeText() {
		String result = validateCodeEdit.getText().toString().trim();
		// A supplied code takes priority over anything typed in the field.
		if (!TextUtils.isEmpty(validateCode)) {
			result = validateCode;
		}
		return result;
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		case 2:
			showToast("注册成功");
			StatTasks.reportRegister(this, 4, 0);
			User newUser = (User) msg.obj;

			Bundle bundle = new Bundle();
			// Success routing: entry type 2 opens recharge with the nickname and amount;
			// registered users from type 3 get the account-change path; types 4 and 6 report
			// entering the game; type 9 reports registration and opens the gift bag; every other
			// case reports registration and closes the screen.
			if (fromType == 2) {
				Intent i = new Intent(RegisterSetPasswordActivity.this, RechargeActivity.class);

				i.putExtra("user_nickname_key", newUser.getNickName());
				i.putExtra("fixed_money_num", fixedMoneyNum);

				startActivity(i);

				finish();
			} else if (isRegistered && fromType == 3) {
				bundle.putSerializable("extra_user", newUser);
				PlatformEventDispatcher.dispatchEvent(IEventCode.ACCOUNT_CHANGED_SUCCESS, bundle);
				SdkCommonUtils.onEvent(IEventCode.ACCOUNT_CHANGED_SUCCESS);
				LogUtil.d("callback", "RegisterActivity:ACCOUNT_CHANGED_SUCCESS");

				// When a restart is needed, the reboot event is sent before restartProcess ends
				// this process; otherwise a back-to-game broadcast is sent and this screen stays
				// open.
				boolean isReboot = SdkCore.isNeedRestartWhenAccountChanged();
				if (isReboot) {
					PlatformEventDispatcher.dispatchEvent(IEventCode.INTENT_TO_REBOOT_APP, bundle);
					LogUtil.d("callback", "RegisterActivity:INTENT_TO_REBOOT_APP");
					restartProcess();
				} else {
					sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
				}
			} else if (fromType == 4 || fromType == 6) {
				bundle.putSerializable("extra_user", newUser);
				PlatformEventDispatcher.dispatchEvent(IEventCode.ENTER_GAME_SUCCESS, bundle);
				SdkCommonUtils.onEvent(IEventCode.ENTER_GAME_SUCCESS);
				LogUtil.d("callback", "RegisterActivity:ENTER_GAME_SUCCESS");

				StatTasks.reportInitDefault(activityContext);

				sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));

				finish();
			} else if (fromType == 9) {
				// 注册成功. 回调游戏方账号
				bundle.putSerializable("extra_user", newUser);
				PlatformEventDispatcher.dispatchEvent(IEventCode.REGISTER_SUCCESS, bundle);
				SdkCommonUtils.onEvent(IEventCode.REGISTER_SUCCESS);
				LogUtil.d("callback", "RegisterActivity:REGISTER_SUCCESS");

				sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));

				// In this branch the screen is not finished, so it stays below the gift bag
				// screen.
				Intent intent = new Intent(RegisterSetPasswordActivity.this, GiftBagActivity.class);
				startActivity(intent);
			} else {
				// 注册成功. 回调游戏方账号
				bundle.putSerializable("extra_user", newUser);
				PlatformEventDispatcher.dispatchEvent(IEventCode.REGISTER_SUCCESS, bundle);
				LogUtil.d("callback", "RegisterActivity:REGISTER_SUCCESS");

				sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));

				finish();
			}
			break;
		case 3:
			// A failure brings back the form so the user can correct it; the error code only
			// selects a statistics report.
			scrollView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);

			Bundle data = msg.getData();
			if (data != null) {
				String errorMsg = data.getString("errorMsg");
				String errorCode = data.getString("errorCode");

				showToast(errorMsg);

				showErrorByCode(errorCode);
			}

			break;
		case 4:
			scrollView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			showToast("该用户名已注册");
			break;
		case 5:
			// For example, 30 shows "30秒后重新获取" and schedules the next tick; after the tick that
			// shows 1 the counter reaches 0, and the following tick re-enables the button as
			// "重新获取".
			if (countdownSeconds > 0) {
				requestCodeButton.setText(countdownSeconds + "秒后重新获取");
				--countdownSeconds;
				sendEmptyUiMessageDelayed(5, 1000L);
			} else {
				requestCodeButton.setEnabled(true);
				requestCodeButton.setText("重新获取");
			}
			break;
		default:
			break;
		}
	}

	private void showErrorByCode(String errorCode) {
		// Codes 42 and 43 share one report, 3 has its own, and 1 and 2 share another; empty or
		// other codes report nothing.
		if (!TextUtils.isEmpty(errorCode)) {
			if ("42".equals(errorCode) || "43".equals(errorCode)) {
				StatTasks.reportRegister(this, 1, 1);
			} else if ("3".equals(errorCode)) {
				StatTasks.reportRegister(this, 1, 3);
			} else if ("1".equals(errorCode) || "2".equals(errorCode)) {
				StatTasks.reportRegister(this, 1, 2);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 10:
			// Runs on every show of dialog 10; the dialog has already been built by
			// onCreateDialog, which Android calls before the first prepare for an id.
			licenseDialog.setSize(ViewGroup.LayoutParams.FILL_PARENT, SdkCommonUtils.dpToPx(this, 250.0F));
			licenseDialog.setMessageText(getString(ResourceIds.getStringId(this, "kg_license_long")));
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == 10) {
			int ThemeId = ResourceIds.getStyleId(this, "kg_user_center_dialog_button");
			// Built only once, so later showDialog calls reuse the same instance until onDestroy
			// clears it.
			if (licenseDialog == null) {
				licenseDialog = new TipDialog(this, ThemeId);
				licenseDialog.setContentView(ResourceIds.getLayoutId(this, "kg_user_center_dialog"));
				licenseDialog.setCanceledOnTouchOutside(true);
				licenseDialog.setActivateListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						licenseDialog.dismiss();
					}
				});
			}
			dialog = licenseDialog;
		} else if (id == 20) {
			// Built only once; the OK handler dismisses it and then starts the registration that
			// attemptRegister held back.
			if (confirmDialog == null) {
				confirmDialog = new ConfirmDialog(RegisterSetPasswordActivity.this);
				confirmDialog.setMessage(getString(ResourceIds.getStringId(this, "kg_register_account_confirm")));
				confirmDialog.setOkClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						doRegister();
					}
				});
			}
			dialog = confirmDialog;
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * 重启应用并结束当前进程
	 */
	private void restartProcess() {
		// Activities in the stopped state are finished and the launcher intent is started before
		// the process kills itself, so the app comes back up fresh.
		SdkCommonUtils.finishStoppedActivities();

		restartApp();
		// 此方法杀掉当前应用开启的进程，这个方法不能杀掉其他应用的进程。
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	/**
	 * 重启应用
	 */
	private void restartApp() {
		Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(
				getBaseContext().getPackageName());
		// NEW_TASK is added because the process is killed right after this start.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	protected void onBackClicked() {
		exitPage();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitPage();
		}

		// Back finishes the screen and then still passes the key to the superclass.
		return super.onKeyDown(keyCode, event);
	}

	private void exitPage() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Both dialogs are dismissed and cleared on destroy; any exception from dismiss is only
		// printed, so teardown goes on.
		try {
			if (confirmDialog != null) {
				confirmDialog.dismiss();
				confirmDialog = null;
			}

			if (licenseDialog != null) {
				licenseDialog.dismiss();
				licenseDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

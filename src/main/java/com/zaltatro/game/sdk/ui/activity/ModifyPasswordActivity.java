/*
 * Lets a logged-in, registered user change their password. An old-password field, prefilled from
 * the launching intent's "password" extra when present, and a new-password field are checked on
 * focus changes and on submit. The request then runs as background message 0, which calls
 * UserManager.modifyPassword and posts the outcome to handleUiMessage. There, what 1 switches to
 * the success panel and broadcasts the nickname and new password inside this app's package, and
 * what 2 returns to the form with a toast. Each of the three show*State methods leaves exactly one
 * of the form, loading and success panels visible.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.callback.ErrorCallback;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 更改密码界面
 * 
 */
public class ModifyPasswordActivity extends BaseCommonTitleFragmentActivity
		implements OnClickListener {
	/**
	 * Its trimmed text is what checkOldPassword compares against the stored password.
	 */
	private EditText oldPasswordInput;
	private Button submitButton;
	private TextView oldPasswordTips;
	/**
	 * checkNewPassword tests this text untrimmed, but the success broadcast sends it trimmed.
	 */
	private EditText newPasswordInput;
	private TextView newPasswordTips;
	private TextView forgetPasswordView;
	private LoadingView loadingView;
	private View formLayout;
	private LinearLayout successLayout;
	private Button backToGameButton;
	/**
	 * The success broadcast and the forgot-password screen both read the nickname from this view's
	 * text, not from the User object.
	 */
	private TextView usernameText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Portrait gets the plain layout; any other orientation value gets the landscape variant.
		int layoutId;
		int screenOrientation = SdkCore.getActivityOrientation();
		if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏界面
			layoutId = ResourceIds
					.getLayoutId(this, "kg_activity_modify_user_password");
		} else {
			// 横屏界面
			layoutId = ResourceIds
					.getLayoutId(this, "kg_activity_modify_user_password_land");
		}
		// A zero id means the layout resource was not found. The screen then only shows a toast,
		// and since initViews never runs, every view field stays null.
		if (layoutId != 0) {
			setContentView(layoutId);
			// 设置标题的内容
			setTitleText(ResourceIds.getStringId(this,
					"kg_modify_user_password_title"));

			// 设置界面的内容
			// 加载界面的内容
			initViews();
		} else {
			showToast(ResourceIds.getStringId(this, "kg_layout_not_found"));
		}
	}

	/**
	 * 初始化界面控件
	 * 
	 */
	private void initViews() {
		newPasswordTips = (TextView) findViewById(ResourceIds.getIdId(this,
				"kg_tv_new_password_tips"));
		oldPasswordTips = (TextView) findViewById(ResourceIds.getIdId(this,
				"kg_tv_modify_password_tips"));
		// INVISIBLE rather than GONE keeps the tip's space in the layout, so showing an error
		// later does not shift the form.
		oldPasswordTips.setVisibility(View.INVISIBLE);
		forgetPasswordView = (TextView) findViewById(ResourceIds.getIdId(this,
				"kg_tv_forget_password"));
		forgetPasswordView.setOnClickListener(this);

		formLayout = findViewById(ResourceIds.getIdId(this,
				"kg_layout_modiy_user_password"));
		successLayout = (LinearLayout) findViewById(ResourceIds.getIdId(this,
				"kg_layout_summit_successed"));

		loadingView = (LoadingView) findViewById(ResourceIds.getIdId(this,
				"kg_loading"));
		loadingView.setText("正在操作，请稍候...");

		usernameText = (TextView) findViewById(ResourceIds.getIdId(this,
				"kg_tv_username"));
		// Without a current user, the nickname view keeps whatever text the layout gives it.
		User userData = UserManager.getInstance().getCurrentUser();
		if (userData != null) {
			usernameText.setText(userData.getNickName());
		}

		// 输入框
		oldPasswordInput = (EditText) findViewById(ResourceIds.getIdId(this,
				"kg_et_original_password"));
		String oldPsd = getIntent().getStringExtra("password");
		if (!TextUtils.isEmpty(oldPsd))
			oldPasswordInput.setText(oldPsd);

		// 添加旧密码焦点变化监听事件
		oldPasswordInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// hasFocus is ignored, so validation runs both when the field gains focus and when
				// it loses it. It only runs once the field has text, so an untouched empty field
				// never shows an error.
				String str = oldPasswordInput.getText().toString();
				if (!TextUtils.isEmpty(str)) {
					checkOldPassword();
				}
			}
		});

		// 添加新密码焦点变化监听事件
		newPasswordInput = (EditText) findViewById(ResourceIds.getIdId(this,
				"kg_et_new_password"));
		newPasswordInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Same rule as the old-password listener: any focus change validates, but only
				// once the field is non-empty.
				String str = newPasswordInput.getText().toString();
				if (!TextUtils.isEmpty(str)) {
					checkNewPassword();
				}
			}
		});

		backToGameButton = (Button) findViewById(ResourceIds.getIdId(this,
				"kg_btn_back_to_the_game"));
		backToGameButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The broadcast is sent without setPackage, so any receiver registered for this
				// action gets it; the screen then closes.
				Intent intent = new Intent("com.zaltatro.game.sdk.action_back_to_game");
				sendBroadcast(intent);
				ModifyPasswordActivity.this.finish();
			}
		});

		// 设置按钮
		submitButton = (Button) findViewById(ResourceIds.getIdId(this,
				"kg_btn_summit"));
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * 检查登录状态、依次验证新旧密码输入框并提交
	 */
	private void submit() {
		// A missing or unregistered user gets only a toast; nothing is validated or sent.
		User userData = UserManager.getInstance().getCurrentUser();
		if (userData != null && userData.isRegistered()) {
			// && short-circuits, so when the old password fails the new one is not checked and its
			// tip keeps its previous visibility.
			if (checkOldPassword() && checkNewPassword()) {
				// 提交修改密码请求
				hideSoftInput(this);
				showLoadingState();
				// The keyboard is hidden and the loading panel shown first; case 0 of
				// handleBackgroundMessage then reads both inputs as they are at that moment.
				sendEmptyBackgroundMessage(0);
			}
		} else {
			showToast("请先登录");
		}
	}

	/**
	 * 验证新密码输入框
	 */
	private boolean checkNewPassword() {
		boolean result = false;
		// 对新密码进行验证，并显示或隐藏tips
		String text = newPasswordInput.getText().toString();
		// isValidPassword accepts "abc123", which hides the tip, while "abc12" or "abc 123" shows
		// it. Because the text is not trimmed, a trailing space fails.
		if (isValidPassword(text)) {
			result = true;
			newPasswordTips.setVisibility(View.INVISIBLE);
		} else {
			newPasswordTips.setVisibility(View.VISIBLE);
		}
		return result;
	}

	/**
	 * 验证原密码输入
	 */
	private boolean checkOldPassword() {
		// Starts true, so with no current user the check passes and the tip is left as it was.
		boolean validOldP = true;
		String text = oldPasswordInput.getText().toString().trim();

		User user = UserManager.getInstance().getCurrentUser();
		if (user != null) {
			String psd = user.getPassword();
			// With no stored password there is nothing to compare against, so only the format is
			// checked through verifyOldPassword. With a stored password, the trimmed input must
			// equal it exactly: a stored "abc123" accepts " abc123 " but not "ABC123".
			if (TextUtils.isEmpty(psd) && !TextUtils.isEmpty(text)) {
				validOldP = verifyOldPassword(text);
			} else {
				if ((TextUtils.isEmpty(psd) && !TextUtils.isEmpty(text))
						|| text.equals(psd)) {
					// 验证通过
					hideOldPasswordError();
				} else {
					validOldP = false;
					showOldPasswordError("您输入的旧密码不正确");
				}
			}
		}
		return validOldP;
	}

	/**
	 * Checks format only, using the same regex as the new password, and shows or hides the
	 * old-password tip to match.
	 */
	private boolean verifyOldPassword(String text) {
		boolean validOldP;
		// 正则验证原密码
		if (isValidPassword(text)) {
			// 验证通过
			validOldP = true;
			hideOldPasswordError();
		} else {
			validOldP = false;
			showOldPasswordError("您输入的旧密码不正确");
		}
		return validOldP;
	}

	private boolean isValidPassword(String password) {
		// 6到16位字母或数字
		boolean validOldP;
		if (!TextUtils.isEmpty(password)) {
			// ^ and $ anchor the pattern, so find() succeeds only when the whole string is 6 to 16
			// ASCII letters or digits; a 17-character string fails. Empty or null input never
			// reaches the pattern.
			Pattern p = Pattern.compile("^[0-9a-zA-Z]{6,16}$");
			Matcher m = p.matcher(password);
			validOldP = m.find();
		} else {
			validOldP = false;
		}
		return validOldP;
	}

	/**
	 * 显示输入旧密码错误的tips
	 */
	private void showOldPasswordError(String errorMsg) {
		oldPasswordTips.setVisibility(View.VISIBLE);
		// Both failure paths in checkOldPassword and verifyOldPassword pass the same message.
		oldPasswordTips.setText(errorMsg);
	}

	/**
	 * 隐藏输入旧密码错误的tips
	 */
	private void hideOldPasswordError() {
		oldPasswordTips.setVisibility(View.INVISIBLE);
	}

	/**
	 * 加载中、正在提交密码
	 * 
	 */
	private void showLoadingState() {
		formLayout.setVisibility(View.GONE);
		successLayout.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始状态、填写密码输入框、密码有tips
	 * 
	 */
	private void showFormState() {
		formLayout.setVisibility(View.VISIBLE);
		successLayout.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * 提交成功状态
	 * 
	 */
	private void showSuccessState() {
		formLayout.setVisibility(View.GONE);
		successLayout.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		switch (msg.what) {

		case 0:
			// Assumes a current user still exists; submit checked this before sending what
			// 0.
			String userName = UserManager.getInstance().getCurrentUser()
					.getNickName();
			// Both inputs are read untrimmed, so the old password is sent as typed even though
			// checkOldPassword compared its trimmed form.
			String oldPwd = oldPasswordInput.getText().toString();
			String newPwd = newPasswordInput.getText().toString();
			int merchantId = SdkCore.getMerchantId();
			long appId = SdkCore.getAppId();
			String appKey = SdkCore.getAppKey();

			// The message is built before the call and filled in by the callback. onCancel sets
			// what 1, which handleUiMessage treats as success; onError sets what 2 with the error
			// text. The message is posted right after modifyPassword returns, so it carries
			// whichever callback has run by then. If none has, what stays 0 and handleUiMessage
			// ignores it.
			final Message message = new Message();
			UserManager.getInstance().modifyPassword(merchantId, appId,
					userName, oldPwd, newPwd, appKey, new ErrorCallback() {
						@Override
						public void onCancel() {
							message.what = 1;
						}

						@Override
						public void onError(String errorMessage) {
							message.what = 2;
							message.obj = errorMessage;
						}
					});
			sendUiMessage(message);
			break;
		default:
			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {

		case 1:
			showSuccessState();
			// 发送广播，传出账号和新密码
			Intent i = new Intent("com.zaltatro.game.sdk.action_get_new_password");
			// setPackage limits delivery to receivers inside this app's package.
			i.setPackage(getPackageName());
			i.putExtra("user_nickname_key", usernameText.getText()
					.toString().trim());
			i.putExtra("user_password_key", newPasswordInput
					.getText().toString().trim());
			sendBroadcast(i);
			break;

		case 2:
			String errorMsg = (String) msg.obj;
			// Returns to the form so the user can retry; the toast appears only when the error
			// text is non-empty.
			showFormState();
			if (!TextUtils.isEmpty(errorMsg)) {
				showToast(errorMsg);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// 如果点击了忘记密码
		if (v == forgetPasswordView) {
			// In the shown code this activity is registered only on the forgot-password view; any
			// other view reaching here is ignored.
			goToForgetPassword();
		}
	}

	/**
	 * 去验证页面重新获取密码
	 */
	private void goToForgetPassword() {
		hideSoftInput(this);
		// The displayed nickname goes under "user_nickname_key", the same key the success
		// broadcast uses.
		Intent intent = new Intent(this, GetPasswordActivity.class);
		intent.putExtra("user_nickname_key", usernameText.getText()
				.toString().trim());
		startActivity(intent);
	}
}

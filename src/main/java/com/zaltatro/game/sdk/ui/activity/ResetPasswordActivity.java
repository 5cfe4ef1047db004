/*
 * Sets a new password for the account named by the caller, sending the unixtime and token extras
 * the caller supplied. A valid entry hides the form, shows the loading view and posts background
 * message stepOne. That step calls the user manager's reset and posts UI message 2 (show the
 * success layout) or 3 (restore the form and toast the error). Every way out, whether back, the
 * key or the second button, broadcasts the back-to-game action and opens LoginActivity before
 * finishing.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.callback.NotifyCallback;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResetPasswordActivity extends BaseCommonTitleFragmentActivity
{
	private final int stepOne = 1;
	private final int stepTwo = 2;
	private final int stepThree = 3;
	/**
	 * Each state change shows one of the form, the success panel or the loading view and hides the
	 * other two.
	 */
	private LinearLayout userLoginLayout = null;
	private LinearLayout loginSuccessLayout = null;

	private TextView accountText = null;
	private EditText newPasswordInput = null;
	private Button backButton = null;
	private Button submitButton = null;
	private String nickname;
	private String unixTime; // 时间戳
	private String token;
	private LoadingView loadingView;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A layout id of 0 means the resource was not found; initViews is then skipped and the
		// view fields stay null.
		int layoutId = ResourceIds.getLayoutId(this, "kg_activity_reset_password");
		if (layoutId != 0)
		{
			setContentView(layoutId);
			setTitleText(ResourceIds.getStringId(this, "kg_get_back_password"));
			nickname = getIntent().getStringExtra("user_nickname_key");
			unixTime = getIntent().getStringExtra("unixtime");
			token = getIntent().getStringExtra("token");
			initViews();
		}
		else
		{
			showToast(ResourceIds.getStringId(this, "kg_layout_not_found"));
		}
	}

	private void initViews()
	{
		userLoginLayout = (LinearLayout)findViewById(ResourceIds.getIdId(ResetPasswordActivity.this, "kg_layout_userlogin"));
		loginSuccessLayout =
			(LinearLayout)findViewById(ResourceIds.getIdId(ResetPasswordActivity.this, "kg_layout_login_success"));
		loadingView = (LoadingView)findViewById(ResourceIds.getIdId(ResetPasswordActivity.this, "kg_loading"));
		accountText = (TextView)findViewById(ResourceIds.getIdId(ResetPasswordActivity.this, "kg_get_forgot_password_accout"));
		accountText.setText(nickname);
		// The new password is typed into this field.
		newPasswordInput =
			(EditText)findViewById(ResourceIds.getIdId(ResetPasswordActivity.this, "kg_login_phone_number"));
		backButton =
			(Button)findViewById(ResourceIds.getIdId(ResetPasswordActivity.this, "kg_summit_get_password_back_button"));
		// Clicking this button submits the new password, while the button below leaves for the
		// login screen.
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				submitNewPassword();
			}
		});
		submitButton =
			(Button)findViewById(ResourceIds.getIdId(ResetPasswordActivity.this, "kg_summit_get_password_button"));
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				backToLogin();
			}
		});

	}

	@Override
	protected void onBackClicked()
	{
		backToLogin();
	}

	/**
	 * Broadcasts the back-to-game action, then opens LoginActivity and finishes, so this screen
	 * does not stay on the back stack.
	 */
	private void backToLogin()
	{
		sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
		Intent intent = new Intent(ResetPasswordActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	public void submitNewPassword()
	{
		// Input is trimmed before validation, and handleBackgroundMessage reads and trims it
		// again, so surrounding spaces never reach the request.
		String newPsd = newPasswordInput.getText().toString().trim();
		if (validatePassword(newPsd))
		{
			hideSoftInput(this);
			loadingView.setVisibility(View.VISIBLE);
			loginSuccessLayout.setVisibility(View.GONE);
			userLoginLayout.setVisibility(View.GONE);
			sendEmptyBackgroundMessage(stepOne);
		}
	}

	public boolean validatePassword(String password)
	{
		boolean result = false;
		if (TextUtils.isEmpty(password))
		{
			showToast("请输入新密码");
			return false;
		}
		else
		{
			// Both anchors are present, so find() succeeds only when the whole string is 6 to 16
			// ASCII letters or digits. "abc123" passes, while "abc12" (too short) and "abc_123"
			// (underscore) fail with a toast.
			Pattern pattern = Pattern.compile("^[0-9a-zA-Z]{6,16}$");
			Matcher matcher = pattern.matcher(password);
			if (matcher.find())
			{
				result = true;
			}
			else
			{
				showToast("请输入6-16位字母/数字");
				result = false;
			}
		}
		return result;
	}

	@Override
	public void handleBackgroundMessage(Message msg)
	{
		int what = msg.what;
		switch (what)
		{
			// stepOne is a final field initialised with a constant, which lets it serve as a case
			// label.
			case stepOne:
				final int merchantId = SdkCore.getMerchantId();
				final long appId = SdkCore.getAppId();
				final String appKey = SdkCore.getAppKey();
				final String newPsd = newPasswordInput.getText().toString().trim();
				// The callback writes what into this Message: 2 on reset, or 3 with the error text
				// on notify. The message is posted once resetPassword returns, and a what still 0
				// falls to the default case.
				final Message message = new Message();
				UserManager.getInstance().resetPassword(merchantId, appId, appKey, nickname, newPsd, unixTime, token,
					new NotifyCallback()
					{
						@Override
						public void onNotify(String errorMsg)
						{
							message.what = 3;
							message.obj = errorMsg;
						}

						@Override
						public void onReset()
						{
							message.what = 2;
						}
					});
				sendUiMessage(message);
				break;
			default:
				break;
		}
	}

	@Override
	public void handleUiMessage(Message msg)
	{
		int what = msg.what;
		switch (what)
		{
			case 2:
				loginSuccessLayout.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				userLoginLayout.setVisibility(View.GONE);
				break;
			case 3:
				userLoginLayout.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				loginSuccessLayout.setVisibility(View.GONE);
				String hint = (String)msg.obj;
				showToast(hint);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				backToLogin();
				break;
		}
		// The key is still passed to super after backToLogin, so the default back handling runs as
		// well.
		return super.onKeyDown(keyCode, event);
	}
}

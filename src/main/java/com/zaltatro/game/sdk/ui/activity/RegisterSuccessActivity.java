/*
 * Shows the account and password of a newly registered user, lets the user replace that password,
 * and then leaves the screen in the way chosen by the caller's from_key. A password change runs as
 * background message 1. That step posts UI message 4 to show the loading view, calls the user
 * manager, and posts the callback's outcome as UI message 2 (success) or 3 (error). Entering the
 * game, the title back action and the back key all go through enterGame, which dispatches platform
 * events, sends broadcasts or starts the next screen according to from_key.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.game.sdk.api.common.IEventCode;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.callback.ErrorCallback;
import com.zaltatro.game.sdk.core.PlatformEventDispatcher;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.stat.StatTasks;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceIds;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

public class RegisterSuccessActivity extends BaseCommonTitleFragmentActivity
{
	private TextView mTipsText;
	private TextView mAccountText;
	private TextView mPasswordText;
	private EditText mPasswordInput;
	private Button mChangePasswordButton;
	private Button mEnterGameButton;
	private LoadingView mLoadingView;
	private ScrollView mScrollView;

	/**
	 * Exit path read from the from_key extra. It defaults to 1, which no branch of enterGame
	 * names, so that case takes the final else branch.
	 */
	private int mFromKey;
	private String mPhone;
	/**
	 * Starts as the registered password from the intent and is replaced after a successful change,
	 * so any later change is compared against the latest password.
	 */
	private String mPassword;
	private User mUser;
	/**
	 * Amount forwarded to RechargeActivity when from_key is 2, or -1 when the extra is absent.
	 */
	private int mFixedMoneyNum;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The landscape layout replaces the portrait one only when the SDK reports landscape
		// orientation. A layout id of 0 means the resource was not found; the screen then only
		// shows a toast, initViews never runs, and every view field stays null.
		int layoutId = ResourceIds.getLayoutId(this, "kg_register_one_key_success_activity");
		if (SdkCore.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			layoutId = ResourceIds.getLayoutId(this, "kg_register_one_key_success_activity_land");
		}
		if (layoutId != 0)
		{
			setContentView(layoutId);
			setTitleText(ResourceIds.getStringId(this, "kg_register_title"));
			mFromKey = getIntent().getIntExtra("from_key", 1);
			mFixedMoneyNum = getIntent().getIntExtra("fixed_money_num", -1);
			mPhone = getIntent().getStringExtra("phone");
			mPassword = getIntent().getStringExtra("password");
			mUser = (User)getIntent().getSerializableExtra("user");
			initViews();
		}
		else
		{
			showToast(ResourceIds.getStringId(this, "kg_layout_not_found"));
		}
	}

	private void initViews()
	{
		mScrollView = (ScrollView)findViewById(ResourceIds.getIdId(this, "kg_layout_scrollview"));

		mLoadingView = (LoadingView)findViewById(ResourceIds.getIdId(this, "kg_loading"));
		mLoadingView.setText("正在修改密码，请稍候...");

		mTipsText = (TextView)findViewById(ResourceIds.getIdId(this, "kg_register_tips"));
		mAccountText = (TextView)findViewById(ResourceIds.getIdId(this, "kg_tv_register_kugou_account"));
		// Appends the phone to the label text already in the layout, so the prefix comes from the
		// layout's resource string.
		mAccountText.setText(mAccountText.getText() + mPhone);
		mPasswordText = (TextView)findViewById(ResourceIds.getIdId(this, "kg_tv_register_kugou_passwd"));
		mPasswordText.setText(Html.fromHtml("<font color=#666666>密码：" + mPassword + "</font>"));
		mPasswordInput = (EditText)findViewById(ResourceIds.getIdId(this, "kg_et_register_input_passwd"));

		mChangePasswordButton = (Button)findViewById(ResourceIds.getIdId(this, "kg_btn_change_passwd"));
		mChangePasswordButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String newPasswd = mPasswordInput.getText().toString().trim();
				// Accepts only trimmed input of at least 6 characters that differs from the
				// current password. For example, "12345" fails the length check, and re-entering
				// the registered password gets the "enter a new password" toast.
				if (TextUtils.isEmpty(newPasswd) || newPasswd.length() < 6)
				{
					showToast("密码必须为6-20位字母/数字");
				}
				else if (newPasswd.equals(mPassword))
				{
					showToast("请输入新密码");
				}
				else
				{
					hideSoftInput(RegisterSuccessActivity.this);
					// The change runs off the UI thread as background message 1; see
					// handleBackgroundMessage.
					sendEmptyBackgroundMessage(1);
				}
			}
		});
		mEnterGameButton = (Button)findViewById(ResourceIds.getIdId(this, "kg_btn_enter_game"));
		mEnterGameButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				enterGame();
			}
		});
		// From_key 10 hides the enter button but keeps its space (INVISIBLE, not GONE), and back
		// navigation still reaches enterGame.
		if (mFromKey == 10)
		{
			mEnterGameButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Every exit path lands here. Key 2 opens recharge, and 3 reports an account change and then
	 * restarts the app or returns to the game. Keys 4 and 6 report entering the game, 10 only
	 * broadcasts registration success, and 9 reports registration and opens the gift bag without
	 * finishing. Any other key reports registration and returns to the game.
	 */
	private void enterGame()
	{
		Bundle bundle = new Bundle();
		if (mFromKey == 2)
		{
			Intent intent = new Intent(RegisterSuccessActivity.this, RechargeActivity.class);
			// mUser comes from the user extra, and this branch reads its nickname.
			intent.putExtra("user_nickname_key", mUser.getNickName());
			intent.putExtra("fixed_money_num", mFixedMoneyNum);
			startActivity(intent);
			finish();
		}
		else if (mFromKey == 3)
		{
			bundle.putSerializable("extra_user", mUser);
			PlatformEventDispatcher.dispatchEvent(IEventCode.ACCOUNT_CHANGED_SUCCESS, bundle);
			SdkCommonUtils.onEvent(IEventCode.ACCOUNT_CHANGED_SUCCESS);
			LogUtil.d("callback", "RegisterActivity:ACCOUNT_CHANGED_SUCCESS");
			boolean isReboot = SdkCore.isNeedRestartWhenAccountChanged();
			if (isReboot)
			{
				// The reboot event is dispatched before restartApp runs, since restartApp ends by
				// killing the process.
				PlatformEventDispatcher.dispatchEvent(IEventCode.INTENT_TO_REBOOT_APP, bundle);
				LogUtil.d("callback", "RegisterActivity:INTENT_TO_REBOOT_APP");
				restartApp();
			}
			else
			{
				sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
			}
		}
		else if (mFromKey == 4 || mFromKey == 6)
		{
			bundle.putSerializable("extra_user", mUser);
			PlatformEventDispatcher.dispatchEvent(IEventCode.ENTER_GAME_SUCCESS, bundle);
			SdkCommonUtils.onEvent(IEventCode.ENTER_GAME_SUCCESS);
			LogUtil.d("callback", "RegisterActivity:ENTER_GAME_SUCCESS");
			StatTasks.reportInitDefault(activityContext);

			sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
			finish();
		}
		else if (mFromKey == 10)
		{
			sendBroadcast(new Intent("com.zaltatro.game.sdk.action_register_success"));
			finish();
		}
		else if (mFromKey == 9)
		{
			bundle.putSerializable("extra_user", mUser);
			PlatformEventDispatcher.dispatchEvent(IEventCode.REGISTER_SUCCESS, bundle);
			SdkCommonUtils.onEvent(IEventCode.REGISTER_SUCCESS);
			LogUtil.d("callback", "RegisterActivity:REGISTER_SUCCESS");

			sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
			Intent intent = new Intent(RegisterSuccessActivity.this, GiftBagActivity.class);
			startActivity(intent);
		}
		else
		{
			// The default key 1 arrives here; unlike key 9, this path dispatches REGISTER_SUCCESS
			// without the onEvent call.
			bundle.putSerializable("extra_user", mUser);
			PlatformEventDispatcher.dispatchEvent(IEventCode.REGISTER_SUCCESS, bundle);
			LogUtil.d("callback", "RegisterActivity:REGISTER_SUCCESS");

			sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
			finish();
		}
	}

	private void changePassword()
	{
		final int merchantId = SdkCore.getMerchantId();
		final long appId = SdkCore.getAppId();
		final String appKey = SdkCore.getAppKey();

		// The callback fills in what and obj on this one Message, and the same object is posted
		// after modifyPassword returns. Whichever callback has run by then picks the UI case, and
		// a what still 0 matches no case.
		final Message message = new Message();

		// The account name sent is the current user's nickname from UserManager, not mUser or
		// mPhone.
		final String userName = UserManager.getInstance().getCurrentUser().getNickName();
		final String oldPwd = mPassword;
		final String newPwd = mPasswordInput.getText().toString().trim();
		UserManager.getInstance().modifyPassword(merchantId, appId, userName, oldPwd, newPwd, appKey,
			new ErrorCallback()
			{
				@Override
				public void onCancel()
				{
					message.what = 2;
					// Storing the new password makes it the old one for any further change and the
					// value shown by UI case 2.
					mPassword = newPwd;
				}

				@Override
				public void onError(String errorMsg)
				{
					message.what = 3;
					message.obj = errorMsg;
				}
			});
		sendUiMessage(message);
	}

	@Override
	public void handleBackgroundMessage(Message msg)
	{
		int what = msg.what;
		switch (what)
		{
			case 1:
				// Switches to the loading view before the call to the user manager, so the form is
				// hidden while it runs.
				sendEmptyUiMessage(4);
				changePassword();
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
				mScrollView.setVisibility(View.VISIBLE);
				mLoadingView.setVisibility(View.GONE);
				showToast("密码修改成功！");
				mTipsText.setText("密码修改成功！");
				// On success the label stays grey and the new password is shown in a second colour
				// after it.
				mPasswordText.setText(Html.fromHtml("<font color=#666666>"
					+ "密码：" + "</font>" + "<font color=#FE8E35>" + mPassword + "</font>"));
				break;
			case 3:
				mScrollView.setVisibility(View.VISIBLE);
				mLoadingView.setVisibility(View.GONE);
				showToast((String)msg.obj);
				break;
			case 4:
				mScrollView.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * The launch activity is started before the process is killed, because nothing after
	 * killProcess runs.
	 */
	private void restartApp()
	{
		SdkCommonUtils.finishStoppedActivities();
		startLaunchActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private void startLaunchActivity()
	{
		Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
		// NEW_TASK starts the launch activity in a task of its own.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	@Override
	protected void onBackClicked()
	{
		enterGame();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				enterGame();
				break;
		}
		// The key is still passed to super after enterGame, so the default back handling runs as
		// well.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}

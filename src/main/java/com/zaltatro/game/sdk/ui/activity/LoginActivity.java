/*
 * Login screen that prefills credentials, validates them, runs the login through a background
 * message and then reacts on the UI side according to where it was opened from. Credentials come
 * from the intent, the stored available user, an entry chosen in the account list dialog or a
 * password-reset broadcast, and a stored token may stand in for a password. Before startLogin
 * hides the form and posts message 10, the login button can route through a temporary-account
 * warning and a restart confirmation. handleBackgroundMessage calls UserManager.login and forwards
 * message 20 on success or 30 on failure, which handleUiMessage turns into events, broadcasts,
 * navigation or an error tip.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.game.sdk.api.common.BaseSDKConfig;
import com.zaltatro.game.sdk.api.common.IEventCode;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.callback.LoginCallback;
import com.zaltatro.game.sdk.core.PlatformEventDispatcher;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.stat.StatTasks;
import com.zaltatro.game.sdk.ui.dialog.AccountListDialog;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.NetworkUtil;
import com.zaltatro.game.sdk.utils.ResourceIds;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 登录界面，该Activity直接调用UserManager来完成登陆
 */
public class LoginActivity extends BaseCommonTitleFragmentActivity implements AccountListDialog.OnUserRemovedListener, AccountListDialog.OnUserSelectedListener {
	
	/**
	 * When fromSource equals this value, the register and forgot-password links are hidden, and a
	 * successful login only broadcasts success and finishes.
	 */
	private final int defaultSource = 10;
	/**
	 * Origin of the caller, read from the "from_key" extra and 1 when absent. A value of 3 marks
	 * an account switch, 2 leads to RechargeActivity after login, and the value is also forwarded
	 * to the register screen.
	 */
	private int fromSource;
	private LinearLayout userLoginLayout;
	private ScrollView scrollView;
	private LoadingView loadingView;
	//用户名
	private EditText usernameInput;
	//密码输入
	private EditText passwordInput;
	private Button loginButton,registerButton;
	private TextView forgotPasswordView;
	private TextView wrongTipsView;
	
	private ImageView accountSelectView;
	private AccountListDialog accountListDialog;
	private ConfirmDialog tempAccountDialog;
	private ConfirmDialog rebootDialog;
	
	/**
	 * Stored user whose token is accepted in place of a password. It is set from the available
	 * user, from the account list or by the removal fallback, and is null until one of these
	 * happens.
	 */
	private User currentUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		int layoutId;
		
		// The layout follows the orientation reported by SdkCore, not the current device
		// configuration.
		if(SdkCore.getActivityOrientation()==Configuration.ORIENTATION_PORTRAIT){
			layoutId = ResourceIds.getLayoutId(this, "kg_login_activity");
        }else{
        	layoutId = ResourceIds.getLayoutId(this, "kg_login_activity_land");
        }
		if (layoutId != 0) {
			setContentView(layoutId);
			
			fromSource = getIntent().getIntExtra("from_key", 1);
			
			String nickName = getIntent().getStringExtra("user_nickname_key");
			String password = getIntent().getStringExtra("user_password_key");
			
			setTitleText(ResourceIds.getStringId(this, "kg_game_center"));
			initViews();
			
			// Intent credentials are used only when both nickname and password are present.
			// Otherwise the stored available user is used, and an unregistered user leaves both
			// fields empty.
			if(!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(password)){
				usernameInput.setText(nickName);
    			passwordInput.setText(password);
			}else{
    			// 获取可用的用户
    			currentUser = UserManager.getInstance().getAvailableUser();
    			
    			if (currentUser != null) {
        			if (currentUser.isRegistered()) {
        				usernameInput.setText(currentUser.getNickName());
        				// With no saved password, the stored token fills the password field.
        				// isPasswordValid and the autoLogin flag recognise this case by comparing
        				// the field with currentUser's token.
        				if(TextUtils.isEmpty(currentUser.getPassword()))
        					passwordInput.setText(currentUser.getKugouToken());
        				else 
        					passwordInput.setText(currentUser.getPassword());
    				} else {
    					usernameInput.setText("");
    					passwordInput.setText("");
    				}
    			}
    		}
			
			//接收传入的用户名
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.zaltatro.game.sdk.action_get_new_password");
			// The receiver is registered only when the layout loaded, and onDestroy mirrors this
			// with its usernameInput check.
			registerReceiver(accountChangeReceiver, filter);
		}else {
			showToast(ResourceIds.getStringId(this, "kg_layout_not_found"));
		}
	}

	
	private final BroadcastReceiver accountChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.zaltatro.game.sdk.action_get_new_password".equals(action)){
				String userName = intent.getStringExtra("user_nickname_key");
				String newPassword = intent.getStringExtra("user_password_key");
				
				// Missing extras become empty strings. Setting an empty username also clears the
				// password through the text watcher before the next line sets it.
				usernameInput.setText(TextUtils.isEmpty(userName)?"":userName);
				passwordInput.setText(TextUtils.isEmpty(newPassword)?"":newPassword);
				
			}
		}
	};
	
	private void initViews() {
		
		loadingView =(LoadingView) findViewById(ResourceIds.getIdId(this, "kg_loading"));
		loadingView.setText("正在登录，请稍候...");
		
		scrollView=(ScrollView)findViewById(ResourceIds.getIdId(this, "kg_layout_scrollview"));
		
		userLoginLayout=(LinearLayout)findViewById(ResourceIds.getIdId(this, "kg_layout_userlogin"));

		// 用户名
		usernameInput = (EditText) findViewById(ResourceIds.getIdId(this, "kg_login_username"));
		wrongTipsView = (TextView) findViewById(ResourceIds.getIdId(this, "kg_login_wrong_tips"));
		// Losing focus validates the field, so the shared tip view can show an error before the
		// login button is pressed.
		usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					validateUsername();
				}
			}
			
		});
		
		usernameInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!TextUtils.isEmpty(s)){
					// Every edit passes the whole text to SdkCommonUtils.enableDebugByTag, and a
					// true result toasts and logs device information.
					if(SdkCommonUtils.enableDebugByTag(s.toString())){
						showToast("turn on log...");
						SdkCommonUtils.logDeviceInfo(LoginActivity.this);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the username wipes the password, so a stored password or token does not
				// stay behind for the next typed name.
				if(TextUtils.isEmpty(s.toString())){ //用户名为空时，密码设为空
					passwordInput.setText("");
				}
			}
		});

		passwordInput = (EditText) findViewById(ResourceIds.getIdId(this, "kg_login_password"));
		passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					validatePassword();
				}
				
			}
		});

		accountSelectView = (ImageView) findViewById(ResourceIds.getIdId(this, "kg_account_select"));
		
		//判断是否显示下拉框
		ArrayList<User> mAllUsers = UserManager.getInstance().loadRegisteredUsers();
		// The dropdown arrow shows only when at least one registered user is stored.
		if(mAllUsers == null || mAllUsers.size() == 0){
			accountSelectView.setVisibility(View.GONE);
		}else{
			accountSelectView.setVisibility(View.VISIBLE);
		}
		
		accountSelectView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dialog id 1 is the account list. It is built once in onCreateDialog and refilled
				// in onPrepareDialog each time it is shown.
				showDialog(1);
			}
		});
		

		// 开始游戏按钮
		loginButton = (Button) findViewById(ResourceIds.getIdId(this, "kg_start_login_button"));
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Invalid input stops the flow here. An unregistered current user in a single-type
				// game gets the temporary-account warning (dialog 3). An account switch that needs
				// a restart gets the confirmation (dialog 2). Otherwise login starts at once.
				if (validateInputs()) {
					
					int gameType =  SdkCore.getGameType();
					
					User user = UserManager.getInstance().getCurrentUser();
					if(user != null && !user.isRegistered() && gameType == BaseSDKConfig.GAME_TYPE_SINGLE){
						showDialog(3);
					}else{
						boolean needReboot = SdkCore.isNeedRestartWhenAccountChanged();
						if(needReboot  && fromSource == 3){
							showDialog(2);
						}else{
							startLogin();
						}
					}
				}
			}
			
		});

		// 立即注册
		registerButton = (Button) findViewById(ResourceIds.getIdId(this, "kg_start_reg_imdi_button"));
		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openRegister();
			}
		});
		
		// 忘记密码
		forgotPasswordView =(TextView)findViewById(ResourceIds.getIdId(this, "kg_login_forgot_password"));
		forgotPasswordView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openForgotPassword();
			}
		});
		
		if(fromSource == defaultSource){
			forgotPasswordView.setVisibility(View.INVISIBLE);
			registerButton.setVisibility(View.INVISIBLE);
		}

	}

	private void startLogin() {
		
		// Inputs are validated again because the dialogs call this method directly. Without a
		// network only a toast appears and the form stays visible.
		if (validateInputs()) {
			if (!NetworkUtil.isNetworkAvailable(this)) {
				showToast("请检查您的网络连接");
			} else {
				hideSoftInput(this);
				userLoginLayout.setVisibility(View.GONE);
				scrollView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				// Message 10 is handled by handleBackgroundMessage, which performs the login.
				sendEmptyBackgroundMessage(10);
			}
		}
	}

	private void openRegister() {
		hideSoftInput(this);
		Intent intent = new Intent(LoginActivity.this, RegisterByPhoneActivity.class);
		intent.putExtra("from_key", fromSource);
		startActivity(intent);
	}
	
	private void openForgotPassword(){
		hideSoftInput(this);
		Intent intent = new Intent(LoginActivity.this, GetPasswordActivity.class);
		// The trimmed username is passed on so GetPasswordActivity can hand it to its first page.
		intent.putExtra("user_nickname_key", usernameInput.getText().toString().trim());
		startActivity(intent);
	}

	private boolean validateInputs() {
		// This short-circuits: the password is checked only when the username is non-empty, so the
		// tip shows the first failure.
		return validateUsername() && validatePassword();
	}
	
	private boolean validateUsername(){
		final String username = usernameInput.getText().toString();
		if (TextUtils.isEmpty(username)) {
			wrongTipsView.setVisibility(View.VISIBLE);
			wrongTipsView.setText("用户名不能为空");
		} else {
			wrongTipsView.setVisibility(View.INVISIBLE);
			return true;
		}
		return false;
	}
	
	private boolean validatePassword(){
		final String password = passwordInput.getText().toString();
		if (TextUtils.isEmpty(password)) {
			wrongTipsView.setVisibility(View.VISIBLE);
			wrongTipsView.setText("密码不能为空");
		} else {
			if (!isPasswordValid(password)) {
				wrongTipsView.setVisibility(View.VISIBLE);
				wrongTipsView.setText("您输入的密码有误，请重新输入");
			} else {
				wrongTipsView.setVisibility(View.INVISIBLE);
				return true;
			}
		}
		return false;
	}

	/**
	 * Accepts 6 to 16 ASCII letters or digits, so "abc123" passes while "abc" and "abc_123" fail.
	 * Any other text passes only if the username equals currentUser's nickname and the text equals
	 * its stored token.
	 */
	private boolean isPasswordValid(String password) {
		if(!TextUtils.isEmpty(password)){
			// The ^ and $ anchors make find() match the whole string rather than a substring.
			Pattern pattern = Pattern.compile("^[0-9a-zA-Z]{6,16}$");
			Matcher matcher = pattern.matcher(password);
			if (matcher.find()) return true;
		
			final String username = usernameInput.getText().toString();
			//如果token为null，这里return false.
			if(currentUser != null && username.equals(currentUser.getNickName()) &&
					password.equals(currentUser.getKugouToken())){
				return true;
			}
		}

		return false;
	}
	
	@Override
	public void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		case 10:
			final String username = usernameInput.getText().toString();
			final String password = passwordInput.getText().toString();
			final int merchantid = SdkCore.getMerchantId();
			final long appId=SdkCore.getAppId();
			final int gameid = SdkCore.getGameId();
			final String appKey = SdkCore.getAppKey();
			final int SdkVersionCode = SdkCore.getSdkVersionCode();
			
			int autoLogin = 0;
			long loginType = 0L;
			// autoLogin 1, with the token's app id as loginType, is sent only when the fields
			// still hold currentUser's nickname and token. Typed credentials send 0 and 0.
			if(currentUser != null && username.equals(currentUser.getNickName()) &&
					password.equals(currentUser.getKugouToken())){
				autoLogin = 1;
				loginType = currentUser.getKugouTokenAppId();//获取appId
			}
			// The callback only fills in this message, and the message is posted after login
			// returns. Its what and obj are therefore set only if the callback ran before that
			// point; a what of 0 matches no case in handleUiMessage.
			final Message myMsg=new Message();
			UserManager.getInstance().login(username, password, merchantid, appId, gameid, appKey, SdkVersionCode, 
					autoLogin, loginType, new LoginCallback() {
	
						@Override
						public void onSuccess(User user) {
							
							// Only online games save the user bundle on success.
							if(SdkCore.getGameType() == BaseSDKConfig.GAME_TYPE_ONLINE){
								SdkCommonUtils.saveUserBundle(user);
							}
							myMsg.obj=user;
							myMsg.what=20;
						}
	
						@Override
						public void onFailed(String errorMsg) {
							myMsg.obj = errorMsg;
							myMsg.what = 30;
						}
					});
				sendUiMessage(myMsg);
			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
        switch (msg.what){
            case 20:
                User user = (User)msg.obj;
                Bundle bundle = new Bundle();
                // Account switch: dispatches ACCOUNT_CHANGED_SUCCESS, then either restarts the app
                // or broadcasts a return to the game. This branch does not finish the activity.
                if(fromSource == 3){//换号
                	
                	boolean isReboot = SdkCore.isNeedRestartWhenAccountChanged();
                	
                	bundle.putSerializable("extra_user",user);
                	
                    PlatformEventDispatcher.dispatchEventDirect(IEventCode.ACCOUNT_CHANGED_SUCCESS, bundle);
                    SdkCommonUtils.onEvent(IEventCode.ACCOUNT_CHANGED_SUCCESS);
                    LogUtil.d("callback", "LoginActivity:"+"ACCOUNT_CHANGED_SUCCESS");
                    
                    if(isReboot){
                    	 PlatformEventDispatcher.dispatchEventDirect(IEventCode.INTENT_TO_REBOOT_APP, bundle);
                    	 LogUtil.d("callback", "LoginActivity:"+"INTENT_TO_REBOOT_APP");
                         restartApp();
                    }else{
                    	sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
                    }

                }else if(fromSource == 2){
                	// Origin 2 continues to RechargeActivity for the logged-in nickname and closes
                	// this screen.
                	Intent intent = new Intent(LoginActivity.this,RechargeActivity.class);
        			intent.putExtra("user_nickname_key", user.getNickName());
        			startActivity(intent);
        			finish();
                	
                }else if(fromSource == defaultSource){
                	sendBroadcast(new Intent("com.zaltatro.game.sdk.action_login_success"));
        			finish();
                	
                }else {//登录或其他
                    // Any other origin, including the default 1, dispatches ENTER_GAME_SUCCESS,
                    // runs the init stat report, broadcasts a return to the game and finishes.
                    bundle.putSerializable("extra_user",user);
                    PlatformEventDispatcher.dispatchEvent(IEventCode.ENTER_GAME_SUCCESS, bundle);

                    SdkCommonUtils.onEvent(IEventCode.ENTER_GAME_SUCCESS);
                    LogUtil.d("callback", "LoginActivity:"+"ENTER_GAME_SUCCESS");
                    
                    StatTasks.reportInitDefault(activityContext);

        			sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
        			finish();
                }
                break;
            case 30:
            	
            	// Failure restores the form that startLogin hid and shows the error message, or a
            	// fallback text when the message is empty.
            	loadingView.setVisibility(View.GONE);
            	scrollView.setVisibility(View.VISIBLE);
            	userLoginLayout.setVisibility(View.VISIBLE);
            	
                String errorMsg = (String) msg.obj;
                wrongTipsView.setVisibility(View.VISIBLE);
                wrongTipsView.setText(TextUtils.isEmpty(errorMsg)?"未知错误":errorMsg);
                
                break;

        }
    }
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 1:
			accountListDialog.setEditMode(false);
			ArrayList<User> users = UserManager.getInstance().loadRegisteredUsers();
			// With no registered users, the dialog keeps whatever list it had from a previous
			// showing, though edit mode is reset either way.
			if(users != null && users.size() > 0){
				accountListDialog.clearUsers();
				accountListDialog.addUsers(users);
				accountListDialog.setCurrentUser(usernameInput.getText().toString());
				accountListDialog.refreshList();
			}
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			// Built once per id by the managed-dialog mechanism, with this activity listening for
			// selection and removal.
			accountListDialog = new AccountListDialog(this);
			accountListDialog.setContentView(ResourceIds.getLayoutId(this, "kg_all_user_dialog"));
			accountListDialog.setOnUserSelectedListener(this);
			accountListDialog.setOnUserRemovedListener(this);
			dialog = accountListDialog;
			break;
			
		case 2://登录后重启应用
			rebootDialog = new ConfirmDialog(this);
			rebootDialog.setOkText(getString(ResourceIds.getStringId(this, "kg_dialog_reboot_confirm")));
			rebootDialog.setOkClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismissDialog(2);
					startLogin();
				}
			});
			
			dialog = rebootDialog;
			break;
		case 3://当前账号为临时用户
			tempAccountDialog = new ConfirmDialog(this);
			tempAccountDialog.setMessageResId(ResourceIds.getStringId(this, "kg_singe_temp_account_change_warn"));
			tempAccountDialog.setOkText("立即注册");
			tempAccountDialog.setCancelText("是");
			// The cancel button, labelled as a yes, continues to the same restart check as the
			// login button instead of opening registration.
			tempAccountDialog.setCancelClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismissDialog(3);
					
					boolean needReboot = SdkCore.isNeedRestartWhenAccountChanged();
					if(needReboot  && fromSource == 3){
						showDialog(2);
					}else{
						startLogin();
					}
				}
			});
			
			tempAccountDialog.setOkClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The OK button, labelled as register now, opens registration instead of
					// logging in.
					openRegister();
					dismissDialog(3);
				}
			});
			
			dialog = tempAccountDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public void onUserSelected(User userData) {
		currentUser = userData;
		usernameInput.setText(userData.getNickName());
		// Picking an account sets currentUser first, so a token placed in the password field is
		// accepted by isPasswordValid and marks the login as autoLogin.
		if(TextUtils.isEmpty(currentUser.getPassword()))
			passwordInput.setText(currentUser.getKugouToken());
		else 
			passwordInput.setText(currentUser.getPassword());
		wrongTipsView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onUserRemoved(int remainSize,String deleteNickName) {
		// Removing the last account hides the arrow and clears the fields and currentUser.
		// Otherwise the fields change only if the removed nickname is the one currently typed.
		if(remainSize == 0){
			accountSelectView.setVisibility(View.GONE);
			
			passwordInput.setText("");
			usernameInput.setText("");
			currentUser = null;
		}else{
			if(deleteNickName != null && deleteNickName.equals(usernameInput.getText().toString())){
				// Falls back to the first stored registered user and remembers it through
				// rememberUserPath. data.get(0) expects the reloaded list to be non-empty, as
				// remainSize reports.
				ArrayList<User> data = UserManager.getInstance().loadRegisteredUsers();
				//将第一个用户信息赋值给输入框
				currentUser = data.get(0);
				usernameInput.setText(currentUser.getNickName());
				if(TextUtils.isEmpty(currentUser.getPassword()))
					passwordInput.setText(currentUser.getKugouToken());
				else 
					passwordInput.setText(currentUser.getPassword());
				UserManager.getInstance().rememberUserPath(currentUser);
			}
		}
		
	}
	
	private void restartApp() {
		// Other activities are finished and the launcher intent is started before the process is
		// killed, since nothing in this method runs after killProcess.
		SdkCommonUtils.finishStoppedActivities();
		relaunchApp();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Looks up the package's launcher intent and starts it in a new task, and restartApp calls
	 * this before killing the process.
	 */
	private void relaunchApp() {  
	    // 获取启动activity  
	    Intent intent = getBaseContext().getPackageManager().  
		        getLaunchIntentForPackage(getBaseContext().getPackageName());  
	    // 设置FLAG_ACTIVITY_NEW_TASK  
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		startActivity(intent);  
	}

	@Override
	protected void onBackClicked() {
		exitActivity();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitActivity();
			break;
		}
		// Back finishes the activity but still passes the key on to the superclass handler.
		return super.onKeyDown(keyCode, event);
	}

	private void exitActivity() {
        finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is registered only with the layout, whose views are then bound.
		if(usernameInput != null){
			unregisterReceiver(accountChangeReceiver);
		}
		
		// The reboot and account-list dialogs are dismissed and released, and any exception while
		// dismissing them is printed and swallowed so teardown continues.
		try {
			if(rebootDialog != null){
				rebootDialog.dismiss();
				rebootDialog = null;
			}
			if(accountListDialog != null){
				accountListDialog.dismiss();
				accountListDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

/*
 * Shows a username-and-password registration form, checks the input locally, sends the register
 * request from a background message, and then swaps the form for a success panel whose enter
 * button routes onward by the from_key value the caller passed in. Input is checked when a field
 * loses focus and again on submit, with toasts from the validators and tip views toggled by
 * checkUsername and checkPassword. submitRegister either starts the request at once or first asks
 * through dialog 40, and startRegisterRequest hides the form, shows the loading view and posts
 * background message 1. handleBackgroundMessage calls UserManager.register and forwards a message
 * coded 2 (success), 3 (failure) or 4 (recommended names) to handleUiMessage, which stores the
 * user or brings the form back. Dialog ids 10, 20 and 30 share one ConfirmDialog whose text is set
 * per id in onPrepareDialog, while id 40 has its own.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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
import com.zaltatro.game.sdk.callback.RegisterCallback;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.core.PlatformEventDispatcher;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.stat.StatTasks;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.ui.widget.RecomendUsernamePopWindow;
import com.zaltatro.game.sdk.utils.NetworkUtil;
import com.zaltatro.game.sdk.utils.ResourceIds;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.ArrayList;

/**
 * 账号注册界面，注册成功后根据来源标识处理后续跳转
 */
public class RegisterActivity extends BaseCommonTitleFragmentActivity {
    //注册成功后，用户信息实体
    User user;
    //调起注册界面的来源标识
    private int fromKey;
    /**
     * Amount read from the fixed_money_num extra, -1 when the caller gave none; it is passed on
     * unchanged to the phone registration and recharge screens.
     */
    private int fixedMoneyNum;
    //当前账号是否已经注册
    private boolean isRegistered;

    //主界面部分控件------------
    private ScrollView scrollView;
    /**
     * Form container, hidden together with scrollView while a request runs and shown again on
     * failure or when names are recommended.
     */
    private RelativeLayout contentLayout;
    //隐藏框
    private View hiddenView;
    //用户名输入框
    private EditText usernameInput;
    //密码输入框
    private EditText passwordInput;
    //账号错误提示
    private TextView accountTipsView;
    //密码错误提示
    private TextView registerTipsView;
    //用户名清空按钮
    private ImageView usernameClearButton;
    //通行证密码清空按钮
    private ImageView passwordClearButton;
    //提交注册按钮
    private Button submitButton;
    //取消按钮
    private Button cancelButton;
    //同意用户协议文字显示框
    private TextView licenseTextView;
    //checkbox，是否勾选同意协议
    private CheckBox licenseCheckBox;
    //跳转手机注册
    private TextView registerByPhoneView;
    /**
     * Shown in place of the form from startRegisterRequest until handleUiMessage receives a result
     * code.
     */
    private LoadingView loadingView;
    //----------------------------

    //注册成功布局
    private RelativeLayout successLayout;
    /**
     * Sits in successLayout; its click runs handleEnterAction, which relies on user having been
     * set by a success message.
     */
    private Button enterGameButton;

    //服务器返回的推荐账号名称
    private ArrayList<String> recommendNames;
    //推荐注册名称PopWindow
    private RecomendUsernamePopWindow recommendPopWindow = null;
    //弹出窗口
    private ConfirmDialog confirmDialog = null;
    //切换账号需重启时的注册确认窗口
    private ConfirmDialog registerConfirmDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = ResourceIds.getLayoutId(this,
                "kg_register_activity");
        // A layout id of 0 is treated as a missing layout: no views are bound, no listeners are
        // set, and only a toast is shown.
        if (0 != layoutId) {
            setContentView(layoutId);
            //设置标题
            setTitleText(ResourceIds.getStringId(this, "kg_register_title"));
            initViews();

            // from_key defaults to 1 and fixed_money_num to -1 when the launching intent lacks
            // them; a from_key of 1 ends up in the final else branch of handleEnterAction.
            fromKey = getIntent().getIntExtra("from_key", 1);
            fixedMoneyNum = getIntent().getIntExtra("fixed_money_num", -1);
        } else {
            showToast(ResourceIds.getStringId(this, "kg_layout_not_found"));
        }
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        scrollView = (ScrollView) findViewById(ResourceIds.getIdId(this, "kg_layout_scrollview"));
        // 横屏时增加左右边距
        if (SdkCore.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // 90 dp converted to pixels by the screen density; for example, with density 2.0 each
            // side gets 180 px of padding.
            int sidePadding = (int) (90 * getResources().getDisplayMetrics().density);
            scrollView.setPadding(sidePadding, 0, sidePadding, 0);
        }

        contentLayout = (RelativeLayout) findViewById(ResourceIds.getIdId(this, "kg_layout_user_register"));
        //隐藏控件，用作推荐用户名popWindow的显示依托
        hiddenView = findViewById(ResourceIds.getIdId(this, "kg_hidden_view"));
        loadingView = (LoadingView) findViewById(ResourceIds.getIdId(this, "kg_loading"));
        loadingView.setText("正在注册，请稍候...");
        //checkbox，是否勾选同意协议
        licenseCheckBox = (CheckBox) findViewById(ResourceIds.getIdId(this, "kg_agree_kugou_license"));
        //同意用户协议文字显示框
        licenseTextView = (TextView) findViewById(ResourceIds.getIdId(this, "kg_agree_kugou_license_text"));

        licenseTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens dialog 20, the shared ConfirmDialog, which onPrepareDialog fills with the
                // long license text before showing.
                showDialog(20);
            }
        });

        //账号错误提示
        accountTipsView = (TextView) findViewById(ResourceIds.getIdId(this, "kg_register_account_tips"));
        registerTipsView = (TextView) findViewById(ResourceIds.getIdId(this, "kg_register_tips"));
        usernameInput = (EditText) findViewById(ResourceIds.getIdId(this, "kg_login_username"));
        usernameClearButton = (ImageView) findViewById(ResourceIds.getIdId(this, "kg_login_username_clear"));
        usernameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The clear button follows the field's content: invisible (still taking layout
                // space) when empty, visible otherwise.
                if (TextUtils.isEmpty(s)) {
                    usernameClearButton.setVisibility(View.INVISIBLE);
                } else {
                    usernameClearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        usernameInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus hides the account tip; losing it re-validates only a non-empty
                // trimmed name, so leaving an empty field shows neither tip nor toast.
                String str = usernameInput.getText().toString().trim();
                if (hasFocus) {
                    accountTipsView.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(str)) {
                        checkUsername();
                    }
                }
            }
        });

        usernameClearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting the text to empty also fires the watcher above, which hides this clear
                // button again.
                usernameInput.setText("");
            }
        });

        passwordInput = (EditText) findViewById(ResourceIds.getIdId(this, "kg_login_password"));
        passwordClearButton = (ImageView) findViewById(ResourceIds.getIdId(this, "kg_login_password_clear"));
        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (TextUtils.isEmpty(s)) {
                    passwordClearButton.setVisibility(View.INVISIBLE);
                } else {
                    passwordClearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String str = passwordInput.getText().toString().trim();
                if (hasFocus) {
                    // Focus on the password field hides its tip so stale feedback does not linger
                    // while typing.
                    hidePasswordError();
                } else {
                    if (!TextUtils.isEmpty(str)) {
                        // The username is checked first; only with a valid name is the password
                        // checked, otherwise the password tip is hidden so at most the account tip
                        // shows.
                        if (checkUsername()) {
                            checkPassword();
                        } else {
                            hidePasswordError();
                        }
                    }
                }
            }
        });

        passwordClearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });

        //提交注册
        submitButton = (Button) findViewById(ResourceIds.getIdId(this, "kg_summit_register_button"));
        submitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                submitRegister();
            }
        });

        //取消
        cancelButton = (Button) findViewById(ResourceIds.getIdId(this, "kg_cancel_register_button"));
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        //手机注册跳转部分
        registerByPhoneView = (TextView) findViewById(ResourceIds.getIdId(this, "kg_tv_register_by_phone"));
        registerByPhoneView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands the same from_key and amount to the phone registration screen and finishes
                // this one, so Back does not lead here again.
                Intent intent = new Intent(RegisterActivity.this, RegisterByPhoneActivity.class);
                intent.putExtra("from_key", fromKey);
                intent.putExtra("fixed_money_num", fixedMoneyNum);
                startActivity(intent);
                finish();
            }
        });

        //注册成功布局部分
        successLayout = (RelativeLayout) findViewById(ResourceIds.getIdId(this, "kg_rl_register_success"));
        enterGameButton = (Button) findViewById(ResourceIds.getIdId(this, "kg_btn_enter_game"));
        enterGameButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                handleEnterAction();
            }
        });

        if (fromKey == 10) {
            enterGameButton.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * 做提交注册前对用户名，密码检测
     *
     * @return true用户名密码都验证通过, false验证不通过
     */
    private boolean checkInputs() {
        // Short-circuits: with an invalid name the password is never checked, so only the account
        // tip and the username toast appear.
        if (checkUsername()) {
            return checkPassword();
        }
        return false;
    }

    /**
     * 做提交注册前对用户名检测
     *
     * @return true用户名验证通过, false验证不通过
     */
    private boolean checkUsername() {
        boolean result = false;
        // The name is trimmed before checking, and handleBackgroundMessage trims it the same way
        // before sending it.
        String userName = usernameInput.getText().toString().trim();
        if (isUsernameValid(userName)) {
            result = true;
            accountTipsView.setVisibility(View.GONE);
        } else {
            accountTipsView.setVisibility(View.VISIBLE);
        }
        return result;
    }

    /**
     * 做提交注册前对密码检测
     *
     * @return true密码验证通过, false验证不通过
     */
    private boolean checkPassword() {
        boolean result = false;
        String password = passwordInput.getText().toString();
        if (isPasswordValid(password)) {
            hidePasswordError();
            result = true;
        } else {
            showPasswordError(getString(ResourceIds
                    .getStringId(this, "kg_password_input_long_tips")));
        }
        return result;
    }

    // 检验用户名合法性
    private boolean isUsernameValid(String username) {

        boolean isValid = false;

        // An empty name returns false with no toast; the caller's account tip view is then the
        // only feedback.
        if (!TextUtils.isEmpty(username)) {

            // Special characters are rejected first; then the length, measured in bytes by
            // SdkCommonUtils rather than in chars, must be 4 to 20 and the first character must
            // not be numeric. For example, a name measuring 3 bytes fails on length and "9abcd"
            // fails on its leading digit, both with the same toast.
            if (SdkCommonUtils.containsSpecialChars(username)) {
                showToast("账号不能使用：空格、符号等特殊字符");
            } else if (SdkCommonUtils.getStringByteLength(username) > 20 ||
                    SdkCommonUtils.getStringByteLength(username) < 4 ||
                    SdkCommonUtils.isNumeric(username.substring(0, 1))) {
                showToast("请输入4-20位长度的账号,首位非数字");
            } else {
                isValid = true;
            }

        }
        return isValid;
    }

    // 检验密码合法性
    private boolean isPasswordValid(String password) {

        boolean isValid = false;

        // An empty password returns false without a toast, the same as for the username.
        if (!TextUtils.isEmpty(password)) {

            // Length here is String.length(), counted in chars, and must be 6 to 16; a 5-char or
            // 17-char password fails before the character checks run.
            if (password.length() > 16 || password.length() < 6) {
                showToast("请设置6-16位字母/数字的密码");
            } else {
                if (SdkCommonUtils.containsSpecialChars(password) || SdkCommonUtils.containsChinese(password)) {
                    showToast("密码不能包含：空格、符号等特殊字符");
                } else {
                    isValid = true;
                }
            }
        }
        return isValid;
    }


    // 显示密码错误
    private void showPasswordError(String tips) {
        registerTipsView.setVisibility(View.VISIBLE);
    }

    // 去除密码错误
    private void hidePasswordError() {
        registerTipsView.setVisibility(View.GONE);
    }

    /**
     * 提交注册数据到服务器
     */
    private void submitRegister() {
        // The license box is checked before anything else, so with it unchecked only this toast
        // appears and no field is validated.
        if (!licenseCheckBox.isChecked()) {
            showToast("请勾选《星河游戏通行证用户协议》");
        } else {
            // The soft keyboard is hidden before validation so the toasts and tips below are not
            // covered.
            hideSoftInput(this);

            if (checkInputs()) {
                if (NetworkUtil.isNetworkAvailable(this)) {

                    // isRegistered is kept for handleEnterAction; it is only refreshed when a
                    // current user exists, otherwise it keeps its earlier value.
                    User userData = UserManager.getInstance().getCurrentUser();
                    if (userData != null) {
                        isRegistered = userData.isRegistered();
                        if (isRegistered && fromKey == 3 && SdkCore.isNeedRestartWhenAccountChanged()) {// 当前账号已注册且切换账号需重启时，先弹窗确认
                            // In this case the request starts from dialog 40's OK button, wired in
                            // onCreateDialog.
                            showDialog(40);
                        } else {
                            startRegisterRequest();
                        }
                    } else {
                        startRegisterRequest();
                    }

                } else {
                    showToast("请检查您的网络连接");
                }
            }

        }
    }

    /**
     * 开始网络请求
     */
    private void startRegisterRequest() {
        // Hides the form and shows the loading view before the work is queued; handleUiMessage
        // later shows either the success layout or the form again.
        scrollView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // Message 1 is picked up by handleBackgroundMessage, which sends the register request.
        sendEmptyBackgroundMessage(1);
    }

    @Override
    public void handleBackgroundMessage(final Message msg) {
        switch (msg.what) {
            case 1:// 注册请求
                int merchantId = SdkCore.getMerchantId();
                final long appId = SdkCore.getAppId();
                final int gameId = SdkCore.getGameId();
                final int serverId = SdkCore.getServerId();
                String appKey = SdkCore.getAppKey();
                // Sent trimmed, as validated.
                final String finalUserName = usernameInput.getText().toString().trim();
                // The password is sent untrimmed, matching checkPassword, which also validates it
                // without trimming.
                final String password = passwordInput.getText().toString();
                final String imei = SdkCommonUtils.getMachineSn(RegisterActivity.this);
                final int channelId = SdkCore.getChannelId();
                // tempName carries the name of an available user who is not yet registered and is
                // passed to register; it stays an empty string when there is no such user or the
                // user is already registered.
                User userData = UserManager.getInstance().getAvailableUser();
                String tempName = "";
                if (userData != null && !userData.isRegistered()) {// 未注册的试玩账号
                    tempName = userData.getUserName();
                }

                // The callback writes what and obj into this single Message, and it is sent only
                // after register returns; codes 2, 3 or 4 therefore reach handleUiMessage only if
                // a callback ran by then, and a message still at what 0 falls to the default
                // branch there.
                final Message message = new Message();
                UserManager.getInstance().register(merchantId, appId, finalUserName, tempName, password,
                        gameId, serverId, appKey, imei, 0, "", 0L,
                        channelId, 1, new RegisterCallback() {
                            @Override
                            public void onSuccess(User user) {
                                // For online-type games the user is also saved through
                                // saveUserBundle before the success code is set.
                                if (SdkCore.getGameType() == BaseSDKConfig.GAME_TYPE_ONLINE) {
                                    SdkCommonUtils.saveUserBundle(user);
                                }

                                message.what = 2;
                                message.obj = user;
                            }

                            @Override
                            public void onFailed(String errorMsg, String errorCode) {
                                message.what = 3;
                                message.obj = errorMsg;
                            }

                            @Override
                            public void onRecommendRegisterName(ArrayList<String> recommend) {
                                message.what = 4;
                                message.obj = recommend;
                            }
                        });
                sendUiMessage(message);
                break;
            default:
                break;
        }
    }

    /**
     * Routes after a successful registration by fromKey, trying the branches in order; fromKey 3
     * takes the account-change branch only when isRegistered was true at submit, and otherwise
     * falls through to the final else.
     */
    private void handleEnterAction() {
        Bundle bundle = new Bundle();
        if (fromKey == 2) {// 注册后前往充值界面
            Intent intent = new Intent(this, RechargeActivity.class);
            // user is the one stored by handleUiMessage case 2; this method is reached only from
            // the enter button in the success layout.
            intent.putExtra("user_nickname_key", user.getNickName());
            intent.putExtra("fixed_money_num", fixedMoneyNum);
            startActivity(intent);
            finish();
        } else if (isRegistered && fromKey == 3) {// 上报账号变更成功事件
            bundle.putSerializable("extra_user", user);
            PlatformEventDispatcher.dispatchEvent(IEventCode.ACCOUNT_CHANGED_SUCCESS, bundle);
            SdkCommonUtils.onEvent(IEventCode.ACCOUNT_CHANGED_SUCCESS);
            LogUtil.d("callback", "RegisterActivity:ACCOUNT_CHANGED_SUCCESS");
            // When a restart is required, restartApp kills this process, so no finish is called;
            // without a restart only the back-to-game broadcast is sent and this screen stays
            // open.
            boolean isReboot = SdkCore.isNeedRestartWhenAccountChanged();
            if (isReboot) {
                PlatformEventDispatcher.dispatchEvent(IEventCode.INTENT_TO_REBOOT_APP, bundle);
                LogUtil.d("callback", "RegisterActivity:INTENT_TO_REBOOT_APP");
                restartApp();
            } else {
                sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
            }
        } else if (fromKey == 4 || fromKey == 6) {// 注册成功后进入游戏
            bundle.putSerializable("extra_user", user);
            PlatformEventDispatcher.dispatchEvent(IEventCode.ENTER_GAME_SUCCESS, bundle);
            SdkCommonUtils.onEvent(IEventCode.ENTER_GAME_SUCCESS);
            LogUtil.d("callback", "RegisterActivity:ENTER_GAME_SUCCESS");
            // Reports the default init statistics with activityContext before the game is returned
            // to.
            StatTasks.reportInitDefault(activityContext);
            sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
            finish();
        } else if (fromKey == 9) {// 注册成功后前往新手礼包
            bundle.putSerializable("extra_user", user);
            PlatformEventDispatcher.dispatchEvent(IEventCode.REGISTER_SUCCESS, bundle);
            SdkCommonUtils.onEvent(IEventCode.REGISTER_SUCCESS);
            LogUtil.d("callback", "RegisterActivity:REGISTER_SUCCESS");

            // Unlike the other branches this one does not call finish, so this screen stays in the
            // back stack under the gift bag screen.
            sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
            Intent intent = new Intent(this, GiftBagActivity.class);
            startActivity(intent);
        } else if (fromKey == 10) {
            // Source 10 gets only a register-success broadcast, with no platform event dispatched.
            sendBroadcast(new Intent("com.zaltatro.game.sdk.action_register_success"));
            finish();
        } else {// 其他来源：回调注册成功并返回游戏
            bundle.putSerializable("extra_user", user);
            PlatformEventDispatcher.dispatchEvent(IEventCode.REGISTER_SUCCESS, bundle);
            LogUtil.d("callback", "RegisterActivity:REGISTER_SUCCESS");

            sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
            finish();
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        switch (msg.what) {
            case 2:// 注册成功
                // contentLayout is still hidden from startRegisterRequest, so only the success
                // layout shows.
                scrollView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                successLayout.setVisibility(View.VISIBLE);
                showToast("注册成功");
                // Kept for handleEnterAction, which passes it on in bundles and intents.
                user = (User) msg.obj;
                break;
            case 3:// 注册失败
                // Both form containers come back so the user can correct the input; the toast text
                // is the error message from the callback.
                scrollView.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                String emsg = (String) msg.obj;
                showToast(emsg);
                break;
            case 4://推荐注册账号名称
                scrollView.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                recommendNames = (ArrayList<String>) msg.obj;
                // Clicks on the names go to recommendClickListener, which reads each item's
                // position from its view tag.
                recommendPopWindow = new RecomendUsernamePopWindow(this, recommendNames, recommendClickListener);
                int[] usernameEditLocation = new int[2];
                usernameInput.getLocationOnScreen(usernameEditLocation);
                if (SdkCore.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    // The pop-up drops down below hiddenView, the invisible anchor placed in the
                    // layout for it.
                    recommendPopWindow.showAsDropDown(hiddenView, 0, 0);
                } else {
                    recommendPopWindow.showAsDropDown(hiddenView, 0, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Id 40 has a dialog of its own that keeps its message.
        switch (id) {
            // Runs before every show, so the one confirmDialog shared by ids 10, 20 and 30
            // displays the text for the id being opened.
            case 10:
                confirmDialog.setMessage(getString(ResourceIds.getStringId(this, "kg_register_tips")));
                break;
            case 20:
                confirmDialog.setMessage(getString(ResourceIds
                        .getStringId(this, "kg_license_long")));
                break;

            case 30:
                confirmDialog.setMessage(getString(ResourceIds
                        .getStringId(this, "kg_register_temporary")));
                break;
            default:
                break;
        }
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // The first request for id 10, 20 or 30 builds confirmDialog once, with only an OK button
        // and a fixed height; the same instance is returned for all three afterwards.
        if (id == 10 || id == 20 || id == 30) {
            if (confirmDialog == null) {
                confirmDialog = new ConfirmDialog(this);
                confirmDialog
                        .setMessage(getString(ResourceIds.getStringId(this, "kg_register_account_confirm")));
                confirmDialog.setCancelVisibility(View.GONE);
                confirmDialog.setOkText("我知道了");
                //设置对话框的高度
                int dialogHeight = (int) (250 * getResources().getDisplayMetrics().density);
                confirmDialog.setLayoutHeight(dialogHeight);
                confirmDialog.setOkClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
            }
            dialog = confirmDialog;
        } else if (id == 40) {
            // Its own dialog, apart from the one of ids 10, 20 and 30: its OK starts the request.
            if (registerConfirmDialog == null) {
                registerConfirmDialog = new ConfirmDialog(this);
                registerConfirmDialog
                        .setMessage(getString(ResourceIds.getStringId(this, "kg_register_account_confirm")));
                // OK dismisses the dialog first and then starts the request; the cancel button
                // keeps the ConfirmDialog default visibility.
                registerConfirmDialog.setOkClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        registerConfirmDialog.dismiss();
                        startRegisterRequest();
                    }
                });
            }
            dialog = registerConfirmDialog;
        } else {
            // Any other id is left to the base class.
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    // 重启应用
    private void restartApp() {
        // Other stopped activities are finished first, then the launcher intent is started, and
        // only then is the process killed, since nothing after killProcess runs.
        SdkCommonUtils.finishStoppedActivities();

        relaunchApp();
        // 销毁进程
        Process.killProcess(Process.myPid());
    }

    // 重新启动App
    private void relaunchApp() {
        // Looks up the package's launcher entry; FLAG_ACTIVITY_NEW_TASK starts it in a new task
        // instead of this activity's task.
        Intent intent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());// 按包名获取启动入口的Intent
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onBackClicked() {
        // The title bar's back action closes the screen the same way as the cancel button.
        closeActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back finishes this screen here, and super.onKeyDown still receives the key
                // afterwards.
                closeActivity();
            }
            break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 关闭注册界面
     */
    private void closeActivity() {
        // Cancel, the title bar's back and the Back key all end here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Dismisses any dialog still showing and clears the references, so a later
            // onCreateDialog would build fresh ones; errors from dismissing are only printed.
            if (confirmDialog != null) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
            if (registerConfirmDialog != null) {
                registerConfirmDialog.dismiss();
                registerConfirmDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //PopWindow中项目的点击事件
    private final OnClickListener recommendClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is treated as an index into recommendNames; a view without a tag is ignored.
            Object obj = v.getTag();
            if (obj != null) {
                int pos = (Integer) obj;
                usernameInput.setText(recommendNames.get(pos));
                // Moves the cursor to the end of the name just filled in, then closes the pop-up
                // if one exists.
                usernameInput.setSelection(usernameInput.length());
                if (recommendPopWindow != null) {
                    recommendPopWindow.dismiss();
                }
            }
        }
    };
}

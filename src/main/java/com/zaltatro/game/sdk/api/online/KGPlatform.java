/*
 * Starts the SDK, logs the player in when the game is entered, and handles the exit prompt. init
 * starts SdkCore and the message service. enterGame shows a loading dialog and, after 2 seconds,
 * picks a login path from the last stored user: with no user it makes an SSO request and then a
 * token login; with an unregistered user it makes an SSO request and then binds the account; with
 * a registered user it logs in automatically. Failed steps fall back to the locally stored user, a
 * new temporary user or a password login, and the login callbacks end in enterGameSuccess or
 * enterGameFailed. Static flags shared across threads stop a second login from starting and
 * silence results once the player switches account.
 */
package com.zaltatro.game.sdk.api.online;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.game.sdk.api.common.BasePlatform;
import com.zaltatro.game.sdk.api.common.BaseSDKConfig;
import com.zaltatro.game.sdk.api.common.DynamicParamsProvider;
import com.zaltatro.game.sdk.api.common.IEventCode;
import com.zaltatro.game.sdk.api.common.IEventDataField;
import com.zaltatro.game.sdk.api.common.OnExitListener;
import com.zaltatro.game.sdk.api.common.OnPlatformEventListener;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.callback.ErrorCodeCallback;
import com.zaltatro.game.sdk.callback.LoginCallback;
import com.zaltatro.game.sdk.callback.RegisterCallback;
import com.zaltatro.game.sdk.callback.UserResultCallback;
import com.zaltatro.game.sdk.core.PlatformEventDispatcher;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.stat.StatTasks;
import com.zaltatro.game.sdk.ui.activity.LoginActivity;
import com.zaltatro.game.sdk.ui.dialog.ExitGiftBagDialog;
import com.zaltatro.game.sdk.ui.dialog.LoadingDialog;
import com.zaltatro.game.sdk.utils.CipherUtil;
import com.zaltatro.game.sdk.utils.CrashHandler;
import com.zaltatro.game.sdk.utils.NetworkUtil;
import com.zaltatro.game.sdk.utils.ResourceIds;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;
import com.zaltatro.game.sdk.utils.SignUtil;
import com.zaltatro.game.sdk.utils.SsoHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 三方SDK入口类
 * 流程:
 * 1. KGPlatform.init()
 * 2. KGPlatform.enterGame()
 * 3. KGPlatform.exitGame()
 *
 *
 */
public class KGPlatform extends BasePlatform {

    private static final int SDK_VERSION_CODE = 517;
    private static final String SDK_VERSION_NAME = "5.1.7";

    /**
     * Set when enterGame starts a login. It is cleared by the worker threads after their login
     * call returns, by a successful bind, or by the change-account button. While it is true,
     * further enterGame calls do nothing.
     */
    private static boolean mEnteringGame;
    /**
     * Holds the dialog from the latest showLoginDialog. It stays null, or keeps an older dialog,
     * when the activity was finishing, which is why the result handlers null-check it.
     */
    private static LoadingDialog mLoginingDialog;
    /**
     * Package-visible. It is set once the player takes the gift offered in the exit dialog, and
     * this class never clears it, so the dialog is skipped on later exits.
     */
    static boolean mEnterGiftBagPage = false;
    /**
     * Set by the change-account button and cleared by enterGame. While it is set, the delayed
     * login is skipped and both result handlers dispatch nothing.
     */
    private static boolean mIsChangingAccount = false;



    /**
     * 初始化入口
     */
    public static void init(Context context, BaseSDKConfig sdkConfig, OnPlatformEventListener eventListener, DynamicParamsProvider dynamicParamsProvider) {
        // SdkCore must be initialised first, because isPushMessage below reads its state.
        SdkCore.init(context, sdkConfig, SDK_VERSION_CODE, SDK_VERSION_NAME, eventListener, dynamicParamsProvider);
        Intent intent = new Intent();
        intent.setAction("com.zaltatro.game.sdk.service.action_startMessageService");
        // Restricting the intent to the host's own package makes it an explicit service intent,
        // resolved only within that app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("package_name", context.getPackageName());
        // The push setting is sent as an int: 1 when enabled, 0 otherwise.
        intent.putExtra("messgae_config", SdkCore.isPushMessage() ? 1 : 0);
        intent.putExtra("message_type", 4);
        context.startService(intent);
    }
    /**
     * 显示欢迎提示
     */
    public static void showWelcomeDialog(Activity activity) {
        checkInit();
        View contentView = activity.getLayoutInflater().inflate(ResourceIds.getLayoutId(activity, "kg_welcome_popwindow"), null);
        TextView tv = (TextView) contentView.findViewById(ResourceIds.getIdId(activity, "kg_welcom_tips_text"));
        int[] wh = SdkCommonUtils.getScreenSize(activity);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        // Sets the tip text to 80% of wh[0]. For example, 1080 gives (int) 864.0 = 864 px.
        lp.width = (int) (wh[0] * 0.8);
        User user = UserManager.getInstance().getCurrentUser();
        String tips = "";
        // Only a registered user is greeted by nickname; a temporary user or no user gets the
        // generic greeting.
        if (user != null && user.isRegistered()) {
            tips  = "欢迎" + user.getNickName() + "来到乐游游戏！";
        } else {
            tips  = "乐游游戏-欢迎您到来！";
        }
        tv.setText(tips);
        // A Toast with the inflated custom view, shown at top centre 50 px down for the short
        // duration, instead of a dialog.
        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL,0,50);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(contentView);
        toast.show();
    }
    /**
     * 退出游戏
     * @param roleName 角色名
     * @param roleLevel 角色等级
     */
    public static void exitGame(final Activity activity, final String roleName, final int roleLevel, final OnExitListener listener) {
        checkInit();
        // Posted to the main thread because it builds and shows a dialog, so exitGame itself may
        // be called from any thread.
        PlatformEventDispatcher.postOnMain(new Runnable() {

            @Override
            public void run() {
                //显示退出礼包
                User user = UserManager.getInstance().getCurrentUser();
                // The gift prompt appears only when a user is logged in, the prompt was not
                // already used this process, and the user can get a gift and has one. Otherwise
                // the game exits directly.
                if (user != null && !mEnterGiftBagPage && user.isCanGetGift() && user.isHasGift()) {
                    final ExitGiftBagDialog dialog = new ExitGiftBagDialog(activity);
                    dialog.setOkButtonText("领取礼包");
                    dialog.setCancelButtonText("退出游戏");
                    dialog.setMessage("不玩了？还有礼包哦，领取礼包再继续吧~");
                    dialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            enterGiftBagCenter(activity);
                            // Recorded after opening the gift centre so that the next exitGame
                            // skips the prompt and exits straight away.
                            mEnterGiftBagPage = true;
                            dialog.dismiss();
                        }
                    });
                    dialog.setCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With a null listener the exit button does nothing and the dialog
                            // stays open.
                            if (listener != null) {
                                dialog.dismiss();
                                listener.exitGame();
                                sendExitGameStatics(roleName, roleLevel);
                            }
                        }
                    });
                    dialog.show();
                } else {
                    if (listener != null) {
                        listener.exitGame();
                        // The exit statistic is sent only after the game's listener has run, and
                        // never when the listener is null.
                        sendExitGameStatics(roleName, roleLevel);
                    }
                }
            }
        });
    }

    /**
     * 进入游戏、游戏大厅
     */
    public static void enterGame(final Activity activity) {
        checkInit();
        // Without a network it only shows a toast, leaving both flags untouched, so a later call
        // can try again.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            //检查网络
            Toast.makeText(activity, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
            return;
        }
        // Re-entry guard: a second call while a login is in progress is ignored.
        if (!mEnteringGame) {
            mEnteringGame = true;
            mIsChangingAccount = false;
            // A new CrashHandler replaces the process-wide default uncaught-exception handler each
            // time a login starts.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(activity));
            showLoginDialog(activity);

            // 延迟2秒后开始登录
            PlatformEventDispatcher.postOnMainDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mIsChangingAccount) {
                        loginGame(activity);
                    }
                }
            }, 2000);
        }
    }

    /**
     * Chooses one of three paths from the last stored user: null, unregistered (temporary) or
     * registered.
     */
    private static void loginGame(Activity activity) {
        User user = UserManager.getInstance().loadLastUser();
        if (user == null) {
            startSSOWithoutAccount(activity);
        } else if (!user.isRegistered()) {
            startSSOWithTempAccount(user);
        } else {
            // 已注册用户自动登录
            autoLogin(user, activity);
        }
    }

    private static void showLoginDialog(final Activity activity) {
        // When the activity is finishing, no dialog is shown, and mLoginingDialog keeps its
        // previous value.
        if (!activity.isFinishing()) {
            mLoginingDialog = LoadingDialog.create(activity);
            User user = UserManager.getInstance().loadLastUser();
            if (user != null && user.isRegistered()) {
                mLoginingDialog.setUsername(user.getNickName());
            }
            mLoginingDialog.setChangeAccountListener(new LoadingDialog.ChangeAccountListener() {
                @Override
                public void clickChangeAccount() {
                    // Clearing mEnteringGame lets enterGame run again after the player returns
                    // from LoginActivity. from_key 4 is the same value the autoLogin failure path
                    // uses.
                    mIsChangingAccount = true;
                    mEnteringGame = false;
                    mLoginingDialog.dismiss();
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("from_key", 4);
                    activity.startActivity(intent);
                }
            });
            mLoginingDialog.show();
        }
    }


    /**
     * Captures the credentials and SdkCore values on the calling thread, then runs the blocking
     * login on a new thread. Its callbacks may therefore arrive off the main thread.
     */
    private static void autoLogin(User user, final Activity activity) {
        final String userName = user.getNickName();
        final String password = user.getPassword();
        final int merchantid = SdkCore.getMerchantId();
        final long appId = SdkCore.getAppId();
        final int gameid = SdkCore.getGameId();
        final String appKey = SdkCore.getAppKey();
        final int sdkVersionCode = SdkCore.getSdkVersionCode();
        final long tAppId = user.getKugouTokenAppId();
        final String kugouToken = user.getKugouToken();
        final LoginCallback listener = new LoginCallback() {
            @Override
            public void onSuccess(final User user) {
                enterGameSuccess(user);
            }

            @Override
            public void onFailed(String errorMsg) {
                enterGameFailed(errorMsg);
                // 到登陆界面
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("from_key", 4);
                activity.startActivity(intent);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With an empty password it logs in by the stored token, using mode 1 and the
                // token's own app id. Otherwise it uses a password login with mode 0 and app id
                // 0L.
                if (TextUtils.isEmpty(password)) {
                    // 无密码时使用token自动登录
                    UserManager.getInstance().login(userName, kugouToken, merchantid, appId, gameid, appKey, sdkVersionCode, 1, tAppId, listener);
                } else {
                    // 普通用户自动登录
                    UserManager.getInstance().login(userName, password, merchantid, appId, gameid, appKey, sdkVersionCode, 0, 0L, listener);
                }
                // Cleared only after login returns on this worker thread, so the guard covers the
                // whole request.
                mEnteringGame = false;
            }
        }).start();
    }


    private static void startSSOWithoutAccount(final Activity activity) {
        long app = SdkCore.getAppId();
        String key = SdkCore.getAppKey();
        String pak = SdkCore.getAppContext().getPackageName();
        // Uses the first 8 characters of SignUtil.sign(appKey) as the key that encrypts the
        // package name. substring throws if the signature is shorter than 8 characters.
        String signKey = SignUtil.sign(key).substring(0, 8);
        String encryptPackageName = CipherUtil.encrypt(pak, signKey);

        HashMap<String, Object> hash = new HashMap<String, Object>();
        hash.put("appId", app + "");
        hash.put("appKey", key);
        hash.put("packageName", encryptPackageName);
        // The map becomes the SSO request JSON, with appId sent as a string.
        String jsonStr = SdkCommonUtils.mapToJson(hash);
        SsoHelper.requestSsoAuth(SdkCore.getAppContext(), jsonStr, new ErrorCodeCallback() {
            @Override
            public void onComplete(String arg) {
                try {
                    // The response must contain userName, token and userId. getLong only checks
                    // that userId exists and is numeric. Any missing or bad field throws
                    // JSONException and falls back to local user data.
                    JSONObject jsonObj = new JSONObject(arg);
                    String userName = jsonObj.getString("userName");
                    String token = jsonObj.getString("token");
                    jsonObj.getLong("userId");
                    loginByToken(activity, userName, token);
                } catch (JSONException e) {
                    e.printStackTrace();
                    loginWithUserDataOnSDcard(activity);
                }
            }

            @Override
            public void onError(int errorCode) {
                // The error code is ignored; every SSO error falls back the same way.
                loginWithUserDataOnSDcard(activity);
            }
        });
    }

    /**
     * Same three-way choice as loginGame, but it reads loadLatestUser and makes no SSO request. A
     * missing user gets a new temporary account.
     */
    private static void loginWithUserDataOnSDcard(Activity activity) {
        User user = UserManager.getInstance().loadLatestUser();
        if (user == null) {
            // 创建临时用户
            createTempUser();
        } else if (!user.isRegistered()) {
            // 使用临时用户登录
            loginByTempUser(user);
        } else {
            // 已注册用户自动登录
            autoLogin(user, activity);
        }
    }

    /**
     * Builds the same SSO request as startSSOWithoutAccount. On success the SSO account is bound
     * to the temporary user; any parse error or SSO error falls back to that user's password
     * login.
     */
    private static void startSSOWithTempAccount(final User user) {
        long app = SdkCore.getAppId();
        String key = SdkCore.getAppKey();
        String pak = SdkCore.getAppContext().getPackageName();
        String signKey = SignUtil.sign(key).substring(0, 8);
        String encryptPackageName = CipherUtil.encrypt(pak, signKey);

        HashMap<String, Object> hash = new HashMap<String, Object>();
        hash.put("appId", app+"");
        hash.put("appKey", key);
        hash.put("packageName", encryptPackageName);
        String jsonStr = SdkCommonUtils.mapToJson(hash);
        SsoHelper.requestSsoAuth(SdkCore.getAppContext(), jsonStr, new ErrorCodeCallback() {
            @Override
            public void onComplete(String arg) {
                try {
                    JSONObject jsonObj = new JSONObject(arg);
                    String userName = jsonObj.getString("userName");
                    String token = jsonObj.getString("token");
                    jsonObj.getLong("userId");
                    bindKugouAccount(userName, token, user);
                } catch (JSONException e) {
                    e.printStackTrace();
                    loginByTempUser(user);
                }
            }

            @Override
            public void onError(int errorCode) {
                loginByTempUser(user);
            }
        });
    }


    private static void createTempUser() {
        final int merchantId = SdkCore.getMerchantId();
        final long appId = SdkCore.getAppId();
        final int channelId = SdkCore.getChannelId();
        final int gameId = SdkCore.getGameId();
        final int serverId = SdkCore.getServerId();
        final String appKey = SdkCore.getAppKey();
        final UserResultCallback createUserListener = new UserResultCallback() {

            @Override
            public void onSuccess(User tempUser) {
                enterGameSuccess(tempUser);
            }

            @Override
            public void onFailed(String errorMsg) {
                enterGameFailed(errorMsg);
            }

        };

        // Reads the machine serial on the worker thread and sends it as the imei for the
        // temporary-user request.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final String imei = SdkCommonUtils.getMachineSn(SdkCore.getAppContext());
                UserManager.getInstance().requestTempUser(merchantId, appId, channelId,
                        gameId, serverId, appKey, imei, createUserListener);
                mEnteringGame = false;
            }
        }).start();
    }

    private static void loginByTempUser(final User user) {
        // A null user does nothing: no thread is started, mEnteringGame stays set, and no result
        // event is dispatched.
        if (user != null) {
            final int merchantId = SdkCore.getMerchantId();
            final long appId = SdkCore.getAppId();
            final int gameid = SdkCore.getGameId();
            final String appKey = SdkCore.getAppKey();
            final String nickName = user.getNickName();
            final String password = user.getPassword();
            final int sdkVersionCode = SdkCore.getSdkVersionCode();
            final LoginCallback loginListener = new LoginCallback() {
                @Override
                public void onSuccess(User user) {
                    enterGameSuccess(user);
                }

                @Override
                public void onFailed(String errorMsg) {
                    enterGameFailed(errorMsg);
                }
            };

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Temporary users always log in by password, with mode 0 and token app id 0L.
                    UserManager.getInstance().login(nickName, password,
                            merchantId, appId, gameid, appKey, sdkVersionCode, 0, 0L, loginListener);
                    mEnteringGame = false;
                }
            }).start();
        }
    }

    private static void loginByToken(final Activity activity, final String userName, final String token) {
        final int merchantId = SdkCore.getMerchantId();
        final long appId = SdkCore.getAppId();
        final int gameid = SdkCore.getGameId();
        final String appKey = SdkCore.getAppKey();
        final int sdkVersionCode = SdkCore.getSdkVersionCode();
        final LoginCallback loginListener = new LoginCallback() {

            @Override
            public void onSuccess(User user) {
                enterGameSuccess(user);
            }

            @Override
            public void onFailed(String errorMsg) {
                //登录失败，尝试使用本地用户登录
                loginWithUserDataOnSDcard(activity);
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Mode 1 marks this as a token login. The game's own appId is passed as the token
                // app id, whereas autoLogin uses the id stored with the user.
                UserManager.getInstance().login(userName, token, merchantId, appId,
                        gameid, appKey, sdkVersionCode, 1, appId, loginListener);
                mEnteringGame = false;
            }
        }).start();
    }

    private static void bindKugouAccount(final String kgUserName, final String token, final User user) {
        final int merchantId = SdkCore.getMerchantId();
        final long appId = SdkCore.getAppId();
        final String appKey = SdkCore.getAppKey();
        final int gameId = SdkCore.getGameId();
        final int serverId = SdkCore.getServerId();
        final int channelId = SdkCore.getChannelId();
        // Unlike createTempUser, the machine serial is read on the calling thread here.
        final String imei = SdkCommonUtils.getMachineSn(SdkCore.getAppContext());

        final RegisterCallback onRegisterListener = new RegisterCallback() {
            @Override
            public void onSuccess(User newUser) {
                enterGameSuccess(newUser);
                // Only a successful bind clears mEnteringGame here. Both failure callbacks fall
                // back to loginByTempUser, which clears it after its own login.
                mEnteringGame = false;
            }

            @Override
            public void onFailed(String errorMsg, String errorCode) {
                loginByTempUser(user);
            }

            @Override
            public void onRecommendRegisterName(ArrayList<String> names) {
                // Name suggestions count as a failed bind, so the temporary user simply logs in.
                loginByTempUser(user);
            }
        };

        // 绑定账号
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Registers the SSO user name against the temporary user's nickname with the SSO
                // token, using mode 1 and appId as the token app id.
                UserManager.getInstance().register(merchantId, appId, kgUserName, user.getNickName(),
                        token, gameId, serverId, appKey, imei, 1, "", appId,
                        channelId, -1, onRegisterListener);
            }
        }).start();
    }



    private static void enterGameSuccess(User user) {
        // Ignored while the player is changing account, so a late result from an abandoned login
        // neither closes dialogs nor reports entry to the game.
        if (!mIsChangingAccount) {
            if (mLoginingDialog != null && mLoginingDialog.isShowing()) {
                mLoginingDialog.dismiss();
            }
            int eventCode = IEventCode.ENTER_GAME_SUCCESS;
            Bundle data = new Bundle();
            data.putSerializable(IEventDataField.EXTRA_USER, user);
            // The game receives ENTER_GAME_SUCCESS with the user serialised into the bundle. The
            // same code is also logged through onEvent, and the default init statistics are
            // reported.
            PlatformEventDispatcher.dispatchEvent(eventCode, data);
            SdkCommonUtils.onEvent(eventCode);
            StatTasks.reportInitDefault(SdkCore.getAppContext());
        }
    }

    private static void enterGameFailed(String errorMsg) {
        // Suppressed in the same way while changing account. Only the error message is sent with
        // ENTER_GAME_FAILED.
        if (!mIsChangingAccount) {
            if (mLoginingDialog != null && mLoginingDialog.isShowing()) {
                mLoginingDialog.dismiss();
            }
            int eventCode = IEventCode.ENTER_GAME_FAILED;
            Bundle data = new Bundle();
            data.putString(IEventDataField.EXTRA_ERROR_MESSAGE, errorMsg);
            PlatformEventDispatcher.dispatchEvent(eventCode, data);
        }
    }



    /**
     * 打开用户中心
     */
    public static void enterUserCenter(Activity activity) {
        checkInit();
        SdkCore.openUserCenter(activity);
    }


    /**
     * 打开礼包中心
     */
    public static void enterGiftBagCenter(Activity activity) {
        checkInit();
        // Also reached from the exit dialog's gift button.
        SdkCore.openGiftBag(activity);
    }


    /**
     * 打开游戏论坛
     */
    public static void enterGameForum(Activity activity) {
        checkInit();
        SdkCore.openGameForum(activity);
    }



}

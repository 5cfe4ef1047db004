/*
 * Holds SDK-wide static state (app context, config, version, event listener and dynamic-parameter
 * provider), which `init` fills and checks before anything else may rely on it. After validation,
 * `init` reads the channel id from a raw resource. Outside two named helper processes it also
 * creates directories, hooks the install listener, binds the download manager and reports startup.
 * Once the download service connects, `progressListener` becomes the global listener, turning
 * download states and errors into broadcasts and statistics reports. The other methods read config
 * values with fixed defaults, launch SDK activities, build a config summary, keep a counter, or
 * tear down downloads and kill the process.
 */
package com.zaltatro.game.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.IProgressListener;
import com.zaltatro.game.sdk.api.common.BaseSDKConfig;
import com.zaltatro.game.sdk.api.common.DynamicParamsProvider;
import com.zaltatro.game.sdk.api.common.OnPlatformEventListener;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.download.DownloadDbTable;
import com.zaltatro.game.sdk.download.DownloadManager;
import com.zaltatro.game.sdk.download.DownloadService;
import com.zaltatro.game.sdk.stat.StatTasks;
import com.zaltatro.game.sdk.ui.activity.GameCenterActivity;
import com.zaltatro.game.sdk.ui.activity.GameForumActivity;
import com.zaltatro.game.sdk.ui.activity.GiftBagActivity;
import com.zaltatro.game.sdk.ui.activity.LoginActivity;
import com.zaltatro.game.sdk.ui.activity.RechargeActivity;
import com.zaltatro.game.sdk.ui.activity.RegisterByPhoneActivity;
import com.zaltatro.game.sdk.ui.activity.UserCenterActivity;
import com.zaltatro.game.sdk.utils.DownloadUtils;
import com.zaltatro.game.sdk.utils.InstallManager;
import com.zaltatro.game.sdk.utils.ResourceIds;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * SDK核心类，用于保存各种SDK环境变量，并提供各种接口。
 */
public class SdkCore {
	/**
	 * Set to the application context by `init`, or to any context by `setAppContext`; the
	 * listeners below use it without a null check, so they depend on one of these having run
	 * first.
	 */
	private static Context appContext;

	private static BaseSDKConfig sdkConfig;// SDK配置信息
	private static int sdkVersionCode;// SDK版本号
	private static String sdkVersionName;// SDK版本名称
	private static OnPlatformEventListener eventListener;// 平台事件监听器
	private static DynamicParamsProvider dynamicParamsProvider;// 动态参数获取提供者（如角色名称等）

	private static DownloadManager.Token downloadManagerHandle;// 下载管理器句柄
	/**
	 * Takes the result of `checkConfig` before `init` throws, so a failed config leaves this false
	 * even though the other fields were already assigned.
	 */
	private static boolean initialized = false;// 是否已经正确的完成了初始化

	/**
	 * Changed only by the increment and decrement methods, with no lower bound and no
	 * synchronization, so unbalanced calls can make it negative.
	 */
	private static int refCount = 0;// 引用计数

	/**
	 * Passed to `DownloadManager.bind` in `init`; progressListener is registered globally only
	 * when this connection callback runs.
	 */
	private static DownloadManager.ServiceCallback downloadCallback = new DownloadManager.ServiceCallback() {
		@Override
		public void onConnected() {
			DownloadManager.setGlobalListener(progressListener);
		}
	};

	/**
	 * Every install phase sends the same action, told apart only by the state number: 1 started, 2
	 * finished, 3 failed; the failure errorCode is not put into the intent.
	 */
	private static InstallManager.InstallListener installListener = new InstallManager.InstallListener() {
		@Override
		public void onInstallStarted(String path, String packageName, int version) {
			Intent i = InstallManager.createInstallIntent(
					"com.zaltatro.game.sdk.action_install_state_changed", 1,
					packageName, version, path);
			appContext.sendBroadcast(i);
		}

		@Override
		public void onInstallFinished(String path, String packageName, int version) {
			Intent i = InstallManager.createInstallIntent(
					"com.zaltatro.game.sdk.action_install_state_changed", 2,
					packageName, version, path);
			appContext.sendBroadcast(i);
		}

		@Override
		public void onInstallFailed(String path, String packageName, int version,
				int errorCode) {
			Intent i = InstallManager.createInstallIntent(
					"com.zaltatro.game.sdk.action_install_state_changed", 3,
					packageName, version, path);
			appContext.sendBroadcast(i);
		}
	};

	private static IProgressListener progressListener = new IProgressListener() {
		@Override
		public void onProgressChanged(DownloadFile downloadFile, int state) {
			String downloadLink = downloadFile.getKey();
			int classId = downloadFile.getClassId();
			// User fields fall back to kugouid "0" and an empty token when no user is logged in,
			// so reports still go out before login.
			String mid = SdkCommonUtils.getDecimalDeviceId(appContext);
			String uuid = SdkCommonUtils.getOrCreateUuid(appContext);
			User user = UserManager.getInstance().getCurrentUser();
			String kugouid = user != null ? user.getKugouid() : "0";
			String kugouToken = user != null ? user.getKugouToken() : "";
			long clientAppid = SdkCore.getAppId();
			String statParams = downloadFile.getExt10();
			// Only downloads with classId 1 produce broadcasts or statistics here; other classes
			// pass through silently.
			if (classId == 1) {
				// State 5 reports event 16 for a new download and 17 otherwise, with the download
				// speed sent as a string, then records the finish time.
				if (state == 5) {
					if (downloadFile.isNewDownload()) {
						StatTasks
								.reportGameCenterEvent(
										appContext,
										downloadFile.getExt6(),
										downloadFile.getExt7(),
										16,
										downloadFile.getStatis()
												.getDownloadSpeed() + "", 0, "",
										mid, uuid, kugouid, kugouToken,
										clientAppid, statParams);
					} else {
						StatTasks
								.reportGameCenterEvent(
										appContext,
										downloadFile.getExt6(),
										downloadFile.getExt7(),
										17,
										downloadFile.getStatis()
												.getDownloadSpeed() + "", 0, "",
										mid, uuid, kugouid, kugouToken,
										clientAppid, statParams);
					}
					long downloadId = downloadFile.getId();
					// Stored in whole seconds, e.g. 1700000000123 ms becomes 1700000000.
					long finishTime = System.currentTimeMillis() / 1000;
					DownloadDbTable.getInstance().updateCompleteTime(
							downloadId, finishTime);
				}
				// States 1, 4, 5 and 6 are broadcast as type 1 with the state number; any other
				// state sends nothing, so receivers never see it.
				if (state == 1
						|| state == 4
						|| state == 5
						|| state == 6) {
					Intent intent = DownloadUtils.createStateIntent(
							downloadLink, 1, state);
					intent.putExtra("classId", downloadFile.getClassId());
					appContext.sendBroadcast(intent);
				}
			}
		}

		// The broadcast is limited to classId 1, but the auto-download update and the error report
		// run for every class.
		@Override
		public void onError(DownloadFile file, int errorCode) {
			String downloadLink = file.getKey();
			int classId = file.getClassId();
			if (classId == 1) {
				Intent intent = DownloadUtils.createStateIntent(downloadLink,
						2, errorCode);
				intent.putExtra("classId", classId);
				appContext.sendBroadcast(intent);
			}
			DownloadUtils.updateAutoDownload(downloadLink, 1);
			reportDownloadError(file, errorCode);
		}
	};

	/**
	 * 初始化SDK核心环境
	 * 
	 * @param context
	 * @param config
	 * @param sdkVersionCode
	 * @param sdkVersionName
	 * @param eventListener
	 * @param dynamicParamsProvider
	 */
	public static void init(Context context, BaseSDKConfig config,
			int sdkVersionCode, String sdkVersionName,
			OnPlatformEventListener eventListener,
			DynamicParamsProvider dynamicParamsProvider) {
		// All argument checks happen before any field is written, so a rejected call leaves any
		// earlier state untouched.
		if (context == null) {
			throw new RuntimeException("context can't be null.");
		}

		if (config == null) {
			throw new RuntimeException("sdkConfig can't be null.");
		}

		if (eventListener == null) {
			throw new RuntimeException("eventListener can't be null.");
		}

		if (dynamicParamsProvider == null) {
			throw new RuntimeException("dynamicParamsProvider can't be null.");
		}

		// Keeping the application context rather than the caller's means a passed-in Activity is
		// not held by this static field.
		appContext = context.getApplicationContext();
		SdkCore.sdkConfig = config;
		SdkCore.sdkVersionCode = sdkVersionCode;
		SdkCore.sdkVersionName = sdkVersionName;
		SdkCore.eventListener = eventListener;
		SdkCore.dynamicParamsProvider = dynamicParamsProvider;

		// `checkConfig` reads through the getters, which read `sdkConfig`, so the config must be
		// assigned before this call.
		boolean configOk = checkConfig();
		SdkCore.initialized = configOk;

		if (!configOk) {
			throw new RuntimeException("sdk初始化失败.");
		} else {
			// Runs only after validation succeeds; a missing or malformed channel file yields 0,
			// which is stored without further checks.
			int channelId = readChannelId();
			SdkCore.sdkConfig.setChannelId(channelId);
			Log.d("dax", "channelid-->" + channelId);
			// In either excluded process, no directories, install listener, download binding or
			// startup report are set up, and `downloadManagerHandle` stays null.
			String processName = SdkCommonUtils
					.getCurrentProcessName(context);
			// 推送服务和定位服务进程中不做以下初始化
			if (!"com.zaltatro.game.sdk.pushservice".equals(processName)
					&& !"com.zaltatro.sdk.bdlocation".equals(processName)) {
				// 创建SDK目录层次
				AppPaths.createDirectories();
				// 初始化安装监听器
				InstallManager.getInstance().init(appContext);
				InstallManager.getInstance().setInstallListener(installListener);
				// 绑定下载管理器
				downloadManagerHandle = DownloadManager.bind(appContext,
						downloadCallback);
				StatTasks.reportStartup(context);
			}
		}
	}

	/**
	 * Collects the non-empty lines of the raw resource "channel", and exactly one must remain and
	 * parse as an int. "12\n\n" gives 12; "12\n34" has two entries and gives 0; "abc" throws
	 * NumberFormatException, which is caught, giving 0. A line of spaces counts as non-empty, and
	 * " 12" fails to parse.
	 */
	private static int readChannelId() {
		int result = 0;
		InputStream is = null;
		BufferedReader reader = null;
		ArrayList<String> list = new ArrayList<String>();
		try {
			Resources res = appContext.getResources();
			is = res
					.openRawResource(ResourceIds.getRawId(appContext, "channel"));
			reader = new BufferedReader(new InputStreamReader(is));
			String temp = null;
			while (true) {
				temp = reader.readLine();
				if (temp == null) {
					break;
				} else {
					if (!TextUtils.isEmpty(temp)) {
						list.add(temp);
					}
				}
			}
			if (list.size() != 1) {
				Log.e("configcheck", "!!!Kugou SDK res/raw/channel文件填写有误!!!");
				// Returning from inside try still runs the finally block, so the streams are
				// closed on this path too.
				return result;
			}
			result = Integer.parseInt(list.get(0));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Errors while closing are swallowed, so a close failure never changes the returned
			// channel id.
			try {
				if (is != null) {
					is.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e2) {
			}
		}
		return result;
	}

	/**
	 * Checks merchant id, app id, app key, code and game id in that order; the first missing value
	 * is logged and ends the check with false. The channel id is not checked here.
	 */
	private static boolean checkConfig() {
		boolean result = false;
		int merchantId = SdkCore.getMerchantId();
		if (merchantId == 0) {
			Log.e("configcheck", "配置信息merchatid不能为空或0");
			return result;
		}
		long appId = SdkCore.getAppId();
		if (appId == 0) {
			Log.e("configcheck", "配置信息appid不能为空或0");
			return result;
		}
		if (TextUtils.isEmpty(SdkCore.getAppKey())) {
			Log.e("configcheck", "配置信息appkey不能为空或填写错误");
			return result;
		}
		if (TextUtils.isEmpty(SdkCore.getCode())) {
			Log.e("configcheck", "配置信息Code不能为空或填写错误");
			return result;
		}
		int gameId = SdkCore.getGameId();
		if (gameId == 0) {
			Log.e("configcheck", "配置信息gameid不能为空或0");
			return result;
		}
		result = true;
		return result;
	}

	/**
	 * Reports event 18 with speed "0" and a statistics error code mapped from the download error
	 * code; a null file sends nothing.
	 */
	private static void reportDownloadError(DownloadFile downloadFile,
			int errorCode) {
		if (downloadFile != null) {
			String mid = SdkCommonUtils.getDecimalDeviceId(appContext);
			String uuid = SdkCommonUtils.getOrCreateUuid(appContext);
			User user = UserManager.getInstance().getCurrentUser();
			String kugouid = user != null ? user.getKugouid() : "0";
			String kugouToken = user != null ? user.getKugouToken() : "";
			long clientAppid = SdkCore.getAppId();
			String statParams = downloadFile.getExt10();
			// 将下载错误类型映射为统计用的错误码
			int errCodeForStat = 0;
			// Only codes 10 to 17 are mapped, e.g. 15 becomes 31 and 10 becomes 6; any other code
			// is reported as 0.
			switch (errorCode) {
			case 10:
				errCodeForStat = 6;
				break;
			case 11:
				errCodeForStat = 13;
				break;
			case 12:
				errCodeForStat = 20;
				break;
			case 13:
				errCodeForStat = 18;
				break;
			case 14:
				errCodeForStat = 17;
				break;
			case 15:
				errCodeForStat = 31;
				break;
			case 16:
				errCodeForStat = 15;
				break;
			case 17:
				errCodeForStat = 8;
				break;
			}
			StatTasks.reportGameCenterEvent(appContext, downloadFile.getExt6(),
					downloadFile.getExt7(),
					18, "0",
					errCodeForStat, "", mid, uuid, kugouid, kugouToken,
					clientAppid, statParams);
		}
	}

	/**
	 * 
	 * @param context
	 * @category 设置全局Application级别Context
	 */
	public static void setAppContext(Context context) {
		// Stores the given context as is, without converting it to the application context, and
		// leaves `initialized` unchanged.
		appContext = context;
	}

	/**
	 * 
	 * @return
	 * @category 获取SDK初始化时设置的Application级别Context
	 */
	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * 
	 * @return
	 * @category 获取SDK初始化时设置的基础配置类实例
	 */
	public static BaseSDKConfig getSdkConfig() {
		return sdkConfig;
	}

	/**
	 * 
	 * @return
	 * @category 获取SDK初始化时设置的SDK版本号
	 */
	public static int getSdkVersionCode() {
		return sdkVersionCode;
	}

	/**
	 * 
	 * @return
	 * @category 获取SDK初始化时设置的SDK版本名称
	 */
	public static String getSdkVersionName() {
		return sdkVersionName;
	}

	/**
	 * 
	 * @return
	 * @category 获取SDK初始化时设置的事件监听器实例
	 */
	public static OnPlatformEventListener getEventListener() {
		return eventListener;
	}

	/**
	 * 
	 * @return
	 * @category 获取SDK初始化时Config类中设置的MerchatId值
	 */
	public static int getMerchantId() {
		// Each config getter returns its value from `sdkConfig`, or a fixed default (0, null, or
		// the boolean shown) when `init` never assigned a config.
		return sdkConfig != null ? sdkConfig.getMerchantId() : 0;
	}

	/**
	 * 
	 * @return
	 * @category 获取SDK初始化时Config类中设置的AppId值
	 */
	public static long getAppId() {
		return sdkConfig != null ? sdkConfig.getAppId() : 0;
	}

	/**
	 * 
	 * @return
	 * @category 获取SDK初始化时Config类中设置的AppKey值
	 */
	public static String getAppKey() {
		return sdkConfig != null ? sdkConfig.getAppKey() : null;
	}

	/**
	 * 
	 * @return
	 * @category 获取SDK初始化时Config类中设置的Code值
	 */
	public static String getCode() {
		return sdkConfig != null ? sdkConfig.getCode() : null;
	}

	/**
	 * 
	 * @return
	 * @category 获取SDK初始化时Config类中设置的ChannelId值
	 */
	public static int getChannelId() {
		return sdkConfig != null ? sdkConfig.getChannelId() : 0;
	}

	/**
	 * 
	 * @return
	 * @category 获取SDK初始化时Config类中设置的GameId值
	 */
	public static int getGameId() {
		return sdkConfig != null ? sdkConfig.getGameId() : 0;
	}

	/**
	 * 
	 * @return
	 * @category 获取Activity的屏幕方向
	 */
	public static int getActivityOrientation() {
		return sdkConfig != null ? sdkConfig.getActivityOrientation() : 0;
	}

	/**
	 * 
	 * @return
	 * @category 返回是否启用全屏特性
	 */
	public static boolean isFullScreen() {
		// Defaults to true with no config, as do the restart and push getters below; the other
		// boolean getters default to false.
		return sdkConfig != null ? sdkConfig.isFullScreen() : true;
	}

	/**
	 * 
	 * @return
	 * @category 返回切换账号后是否需要重启
	 */
	public static boolean isNeedRestartWhenAccountChanged() {
		return sdkConfig != null ? sdkConfig.isNeedRestartWhenAccountChanged()
				: true;
	}

	/**
	 * 
	 * @return
	 * @category 返回是否需要隐藏充值模块
	 */
	public static boolean isNeedHidePayModule() {
		return sdkConfig != null ? sdkConfig.isNeedHidePayModule() : false;
	}

	/**
	 * 
	 * @return
	 * @category 返回是否需要隐藏游戏中心
	 */
	public static boolean isNeedHideGameCenter() {
		return sdkConfig != null ? sdkConfig.isNeedHideGameCenter() : false;
	}

	/**
	 * 
	 * @return
	 * @category 获取游戏是否需要推送信息
	 */
	public static boolean isPushMessage() {
		return sdkConfig != null ? sdkConfig.isPushMessage() : true;
	}

	/**
	 * 
	 * @return
	 * @category 获取游戏类型
	 */
	public static int getGameType() {
		return sdkConfig != null ? sdkConfig.getGameType() : 0;
	}

	/**
	 * 
	 * @return
	 * @category 获取游戏是否需要强制更新
	 */
	public static boolean isSupportForceUpdate() {
		return sdkConfig != null ? sdkConfig.isSupportForceUpdate() : false;
	}

	/**
	 * 
	 * @return
	 * @category 获取游戏角色名称
	 */
	public static String getRoleName() {
		// "UNKNOWN" appears only when there is no provider, which after a successful `init` cannot
		// happen; with a provider, a null or empty name becomes "".
		String roleName = "UNKNOWN";
		if (dynamicParamsProvider != null) {
			roleName = dynamicParamsProvider.getRoleName();
			if (TextUtils.isEmpty(roleName)) {
				roleName = "";
			}
		}
		return roleName;
	}

	/**
	 * The provider gives no role id, so it is "0", as the role statistics of BasePlatform send.
	 */
	public static String getRoleId() {
		return "0";
	}

	/**
	 * 
	 * @return
	 * @category 获取游戏服务器ID
	 */
	public static int getServerId() {
		// Any non-positive id from the provider becomes 1, e.g. 0 or -3 both return 1.
		int serverId = 1;
		if (dynamicParamsProvider != null) {
			serverId = dynamicParamsProvider.getServerId();
			if (serverId <= 0) {
				serverId = 1;
			}
		}
		return serverId;
	}

	/**
	 * 
	 * @return
	 * @category 获取游戏的新订单ID
	 */
	public static String getNewOrderId() {
		// Each call asks the provider to create a new order id, so every caller, including the
		// config summary, triggers a creation.
		String orderId = "";
		if (dynamicParamsProvider != null) {
			orderId = dynamicParamsProvider.createNewOrderId();
			if (TextUtils.isEmpty(orderId)) {
				orderId = "";
			}
		}
		return orderId;
	}

	/**
	 * 
	 * @return
	 * @category 获取游戏扩展信息1
	 */
	public static String getExtension1() {
		String extension1 = "";
		if (dynamicParamsProvider != null) {
			extension1 = dynamicParamsProvider.getExtension1();
			if (TextUtils.isEmpty(extension1)) {
				extension1 = "";
			}
		}
		return extension1;
	}

	/**
	 * 
	 * @return
	 * @category 获取游戏扩展信息2
	 */
	public static String getExtension2() {
		String extension2 = "";
		if (dynamicParamsProvider != null) {
			extension2 = dynamicParamsProvider.getExtension2();
			if (TextUtils.isEmpty(extension2)) {
				extension2 = "";
			}
		}
		return extension2;
	}

	/**
	 * 
	 * @return
	 * @category 是否已完成初始化
	 */
	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * 
	 * @param killProcess
	 * @category 退出SDK调用
	 */
	public static void exitSdk(boolean killProcess) {
		// With false nothing happens; with true, teardown errors are only printed, and the process
		// is killed regardless.
		if (killProcess) {
			try {
				// 停止所有下载任务
				DownloadManager.stopAll();
				// 解绑服务
				if (downloadManagerHandle != null) {
					// Skipped when `init` ran in an excluded process or never bound, since the
					// handle is then null.
					DownloadManager.unbind(downloadManagerHandle);
				}
				// 停止服务
				if (appContext != null) {
					appContext.stopService(new Intent(appContext,
							DownloadService.class));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Kills this app's own process, so no code after this call should be expected to run.
			android.os.Process.killProcess(android.os.Process.myPid());

		}

	}

	public static void openRecharge(Activity activity) {
		activity.startActivity(new Intent(activity, RechargeActivity.class));
	}

	public static void openRechargeWithAmount(Activity activity, int moneyNum) {
		activity.startActivity(RechargeActivity.newIntent(activity, moneyNum));
	}

	public static void openUserCenter(Activity activity) {
		Intent intent = new Intent(activity, UserCenterActivity.class);
		activity.startActivity(intent);
	}

	public static void openRegisterByPhone(Activity activity) {
		Intent intent = new Intent(activity, RegisterByPhoneActivity.class);
		// from_key is 7 when a user is logged in and 6 otherwise, so the registration screen can
		// tell the two entry paths apart.
		User user = UserManager.getInstance().getCurrentUserCopy();
		if (user != null) {
			intent.putExtra("from_key", 7);
		} else {
			intent.putExtra("from_key", 6);
		}
		activity.startActivity(intent);
	}

	public static void openGameCenter(Activity activity) {
		activity.startActivity(new Intent(activity, GameCenterActivity.class));
	}

	public static void openGiftBag(Activity activity) {
		Intent intent = new Intent(activity, GiftBagActivity.class);
		activity.startActivity(intent);
	}

	public static void openGameForum(Activity activity) {
		Intent intent = new Intent(activity, GameForumActivity.class);
		activity.startActivity(intent);
	}

	public static void openLogin(Activity activity) {
		Intent intent = new Intent(activity, LoginActivity.class);
		// from_key 3 marks a login opened through this core entry point.
		intent.putExtra("from_key", 3);
		activity.startActivity(intent);
	}

	// 获取配置信息概要
	public static String getConfigSummary() {
		// Builds one "name=value\n" line per setting. If a provider call throws, the exception is
		// printed and the lines already appended are returned. The summary also calls
		// `getNewOrderId`, which creates an order id each time.
		StringBuilder sb = new StringBuilder();
		try {
			sb.append("MerchantId=" + getMerchantId()).append("\n")
					.append("AppId=" + getAppId()).append("\n")
					.append("AppKey=" + getAppKey()).append("\n")
					.append("Code=" + getCode()).append("\n")
					.append("GameId=" + getGameId()).append("\n")
					.append("RoleName=" + getRoleName()).append("\n")
					.append("Extendsion1=" + getExtension1()).append("\n")
					.append("Extendsion2=" + getExtension2()).append("\n")
					.append("OrderId=" + getNewOrderId()).append("\n")
					.append("GameType=" + getGameType()).append("\n")
					.append("PushMessage=" + isPushMessage()).append("\n")
					.append("isSupportForceUpdate=" + isSupportForceUpdate())
					.append("\n").append("ChannelId=" + getChannelId())
					.append("\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	// 引用计数加一
	public static void incrementRefCount() {
		// Plain increment and decrement, not atomic; calls from several threads can lose updates.
		refCount++;
	}

	// 引用计数减一
	public static void decrementRefCount() {
		refCount--;
	}

	public static int getRefCount() {
		return refCount;
	}

}

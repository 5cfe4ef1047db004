/*
 * Static helpers shared across the game SDK, grouped around device and screen queries, package and
 * launch handling, download bookkeeping, key-derived signing and byte scrambling, text checks, and
 * post-login event handling. No instance state is kept. Values that must last between calls, such
 * as the cached MAC address, the platform UUID and the last red-point payload, live in shared
 * preferences through PreferenceManager or AppSettings. The device-id helpers build on one
 * another: getImeiOrMac feeds getDecimalDeviceId, and getMachineSn hashes the IMEI with
 * getMacAddress. onEvent is the entry for login-type events; it starts background threads whose UI
 * work is posted back to the main thread through PlatformEventDispatcher.
 */
package com.zaltatro.game.sdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.Toast;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.game.sdk.api.common.BaseSDKConfig;
import com.zaltatro.game.sdk.api.common.IEventCode;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.callback.TextCallback;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.PlatformEventDispatcher;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.prefs.AppSettings;
import com.zaltatro.game.sdk.download.DownloadDbTable;
import com.zaltatro.game.sdk.download.DownloadManager;
import com.zaltatro.game.sdk.entity.ForceUpdateInfo;
import com.zaltatro.game.sdk.api.ForceUpdateApi;
import com.zaltatro.game.sdk.ui.activity.ForceUpdateActivity;
import com.zaltatro.game.sdk.ui.widget.ToolBar;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkCommonUtils {

	/**
	 * 返回int数组，第一个是宽，第二个是高
	 * 
	 * @param context
	 * @return
	 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		// The new DisplayMetrics is replaced at once by the application's own metrics, so the
		// result is the app's display size in pixels as {width, height}. getRealScreenSize reads
		// the full display instead.
		dm = context.getApplicationContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		return new int[] { screenWidth, screenHeight };
	}

	// 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	public static int dpToPx(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel. With density
		// 1.5, 10dp gives 15.0 + 0.5 = 15.5, truncated to 15, and 11dp gives 16.5 + 0.5 = 17.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 获取当前日期
	 * 
	 * @return
	 */
	public static String getCurrentDate() {
		// A new formatter is built on each call, so callers never share a SimpleDateFormat. The
		// pattern gives a zero-padded year-month-day in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		return sdf.format(date);
	}

	/**
	 * Width always comes from getMetrics, while height depends on the API level. Below 13 it is
	 * the metrics height, at 13 the reflective getRealHeight, from 14 to 16 the reflective
	 * getRawHeight, and from 17 up the public getRealSize. If reflection fails, the trace is
	 * printed and height stays 0, so the result is (width, 0).
	 */
	public static Point getRealScreenSize(Context context) {
		int ver = Build.VERSION.SDK_INT;
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display.getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = 0;
		if (ver < 13) {
			height = metrics.heightPixels;
		} else if (ver == 13) {
			try {
				Method method = display.getClass()
						.getMethod("getRealHeight");
				height = (Integer) method.invoke(display);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (ver < 17) {
			try {
				Method method = display
						.getClass().getMethod(
								"getRawHeight");
				height = (Integer) method.invoke(display);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// getRawHeight is gone from 17 on, where getRealSize is public.
			Point real = new Point();
			display.getRealSize(real);
			height = real.y;
		}
		return new Point(width, height);
	}

	/**
	 * 把处于pause或stop状态的activity全部finish掉
	 */
	public static void finishStoppedActivities() {
		// Reaches the framework's private ActivityThread singleton by reflection and reads its
		// mActivities map of per-activity records. Any missing class, method or field throws into
		// the single catch below, which ends the whole pass, so activities after a failing record
		// are left running.
		Class activityThreadClass = null;
		try {
			activityThreadClass = Class.forName("android.app.ActivityThread");
			Method currentActivityThreadMethod = activityThreadClass
					.getMethod("currentActivityThread");
			Object currentActivityThread = currentActivityThreadMethod.invoke(
					activityThreadClass, (Object[]) null);
			java.lang.reflect.Field mActivitiesField = activityThreadClass
					.getDeclaredField("mActivities");
			mActivitiesField.setAccessible(true);
			Map mActivities = (Map) mActivitiesField
					.get(currentActivityThread);
			Iterator iter = mActivities.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				Object activityRecord = entry.getValue();
				Class activityRecordClass = null;
				// The record class is looked up by simple name among ActivityThread's nested
				// classes, accepting either of two names. The lookup is repeated for every entry.
				Class[] clazzes = activityThreadClass.getDeclaredClasses();
				for (Class clazz : clazzes) {
					if (clazz.getSimpleName().equals("ActivityRecord")
							|| clazz.getSimpleName().equals(
									"ActivityClientRecord")) {
						activityRecordClass = clazz;
						break;
					}
				}
				java.lang.reflect.Field pausedField = activityRecordClass
						.getDeclaredField("paused");
				pausedField.setAccessible(true);
				boolean paused = (Boolean) pausedField.get(activityRecord);
				java.lang.reflect.Field stoppedField = activityRecordClass
						.getDeclaredField("stopped");
				stoppedField.setAccessible(true);
				boolean stopped = (Boolean) stoppedField.get(activityRecord);
				// An activity is finished when either flag is set, so paused ones are finished as
				// well as stopped ones.
				if (paused || stopped) {
					java.lang.reflect.Field activityField = activityRecordClass
							.getDeclaredField("activity");
					activityField.setAccessible(true);
					Activity activity = (Activity) activityField
							.get(activityRecord);
					activity.finish();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据SDK_TAG做对应操作
	 * 
	 * @return
	 */
	public static boolean enableDebugByTag(String sdkTag) {
		boolean specialSdkTag = false;
		// Only the exact tag "kg00008888" switches LogUtil into debug mode and returns true. A
		// null, empty or different tag leaves logging unchanged and returns false.
		if (!TextUtils.isEmpty(sdkTag) && sdkTag.equals("kg00008888")) {
			LogUtil.setDebug(true);
			specialSdkTag = true;
		}
		return specialSdkTag;
	}

	/**
	 * 打印exception时的stack和pid
	 * 
	 * @param ex
	 * @return
	 */
	public static String getStackTraceString(Throwable ex) {
		// The output is the trace, then the full trace of every cause found by walking getCause,
		// then a "PID=" line for this process. With a null throwable only the PID line remains.
		StringBuffer buffer = new StringBuffer("");
		if (ex != null) {
			try {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				ex.printStackTrace(pw);
				Throwable cause = ex.getCause();
				while (cause != null) {
					cause.printStackTrace(pw);
					cause = cause.getCause();
				}
				// Closing the PrintWriter flushes it, so sw holds the complete text before it is
				// read.
				pw.close();
				String result = sw.toString();
				buffer.append(result);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		int myPid = android.os.Process.myPid();
		return buffer.toString() + "\nPID=" + myPid;
	}

	/**
	 * 打出手机参数
	 * 
	 * @return
	 */
	public static void logDeviceInfo(Context context) {
		StringBuilder sbd = new StringBuilder();
		// Collects SDK configuration, network state, model, OS version, API level, screen size,
		// storage figures and SDK version into one block divided by "----" lines. The block is
		// written as a single debug log under the tag "logswitch".
		String configSummary = SdkCore.getConfigSummary();
		String netType = NetworkUtil.getNetworkType(context);
		boolean netAvailable = NetworkUtil.isNetworkAvailable(context);
		sbd.append(configSummary).append("----").append("\n")
				.append("netType:" + netType).append("\n")
				.append("netAvailable:" + netAvailable).append("\n")
				.append("----").append("\n")
				.append("PhoneModel:" + getPhoneModel()).append("\n")
				.append("SysVersion:" + getSystemVersion()).append("\n")
				.append("Sdk:" + getSdkVersion()).append("\n")
				.append("ScreenSize:" + getScreenSizeText(context)).append("\n")
				.append("hasSDCard:" + isSdCardMounted()).append("\n")
				.append("phoneMemory:" + getAvailableMemory()).append("\n")
				.append("TotalMemorySize:" + getTotalMemory()).append("\n")
				.append("----").append("\n")
				.append("SDK_VERSION:" + SdkCore.getSdkVersionName())
				.append("\n");

		LogUtil.d("logswitch", sbd.toString());
	}

	/**
	 * 获取手机型号
	 * 
	 * @return
	 */
	public static String getPhoneModel() {
		String PhoneModel = Build.MODEL;
		if (!TextUtils.isEmpty(PhoneModel)) {
			// Keeps only ASCII letters, digits, underscore, space and dot, so a model such as
			// "Pixel-7(Pro)" becomes "Pixel7Pro". A null or empty model gives "".
			PhoneModel = PhoneModel.replaceAll("[^A-Za-z_0-9 .]", "");
		} else {
			PhoneModel = "";
		}
		return PhoneModel;
	}

	/**
	 * 获取系统版本号
	 * 
	 * @return
	 */
	public static String getSystemVersion() {
		String SysVersion = Build.VERSION.RELEASE;
		if (!TextUtils.isEmpty(SysVersion)) {
			// Uses the same character filter as getPhoneModel, so "8.1.0" is unchanged and
			// "13-beta" becomes "13beta".
			SysVersion = SysVersion.replaceAll("[^A-Za-z_0-9 .]", "");
		} else {
			SysVersion = "";
		}
		return SysVersion;
	}

	/**
	 * 获取SDK版本号
	 * 
	 * @return
	 */
	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 获取屏幕尺寸
	 * 
	 * @return
	 */
	public static String getScreenSizeText(Context context) {
		int[] screenSize = getScreenSize(context);
		return screenSize[0] + "*" + screenSize[1];
	}

	/**
	 * 判断SD卡是否存在
	 * 
	 * @return
	 */
	public static boolean isSdCardMounted() {
		// Compares against MEDIA_MOUNTED only, so storage mounted read-only counts as not mounted.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取手机可用内存
	 * 
	 * @return
	 */
	public static long getAvailableMemory() {
		// Measures free space on the data partition in bytes as free blocks times block size,
		// multiplied as long. For example, 250000 blocks of 4096 bytes give 1024000000.
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/**
	 * 获取手机总内存
	 * 
	 * @return
	 */
	public static long getTotalMemory() {
		// Total size of the data partition in bytes, computed as block count times block size in
		// long.
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/**
	 * 获取手机标识，使用MD5(IMEI + MAC)
	 * 
	 * @param context
	 * @return
	 */
	public static String getMachineSn(Context context) {
		// A failed IMEI lookup is caught so the hash still runs. The result is SignUtil's MD5 of
		// the IMEI followed by the MAC, so it changes if either source changes.
		String imei = "";
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String macAddress = getMacAddress(context);
		return SignUtil.md5(imei + macAddress);
	}

	/**
	 * 得到mac地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getMacAddress(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The MAC is cached in the default shared preferences under "mac_addr", so Wi-Fi is
		// queried only while no value is stored.
		String macColunmName = "mac_addr";
		String mac = prefs.getString(macColunmName, "");
		if (TextUtils.isEmpty(mac)) {
			try {
				WifiManager wifi = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				mac = wifi.getConnectionInfo().getMacAddress();
				if (mac == null) {
					mac = "";
				}
			} catch (Exception exception) {
				mac = "";
			}
			// Only a non-empty MAC is stored, so a failed or empty read is retried on the next
			// call rather than cached. commit writes synchronously on the calling thread.
			if (!TextUtils.isEmpty(mac)) {
				prefs.edit().putString(macColunmName, mac).commit();
			}
		}
		return mac;
	}

	public static int getVersionCode(Context context) {
		// Returns 0 when the package manager cannot find this app's own package.
		int versionCode = 0;
		PackageManager manager = context.getPackageManager();
		PackageInfo info;
		try {
			info = manager
					.getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static String getVersionName(Context context) {
		String packageName = context.getPackageName();
		PackageInfo pinfo = null;// 获得包对象
		String versionName = "";
		try {
			pinfo = context.getPackageManager().getPackageInfo(packageName, 0);
			// The version name gets the same character filter as the model, and a failed lookup
			// leaves "".
			versionName = pinfo.versionName.replaceAll("[^A-Za-z_0-9 .]", "");// versionname
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	public static int getNetworkTypeCode(Context context) {
		// Maps NetworkUtil's string to a numeric code: wifi gives 1, 2G gives 2, 3G gives 3 and 4G
		// gives 5. Any other value, null included, gives 4.
		int networkTypeCode = 4;
		String netType = NetworkUtil.getNetworkType(context);
		if ("wifi".equals(netType)) {
			networkTypeCode = 1;
		} else if ("2G".equals(netType)) {
			networkTypeCode = 2;
		} else if ("3G".equals(netType)) {
			networkTypeCode = 3;
		} else if ("4G".equals(netType)) {
			networkTypeCode = 5;
		}
		return networkTypeCode;
	}

	/**
	 * 根据用户信息组装Bundle
	 * 
	 * @param user
	 */
	public static void saveUserBundle(User user) {
		// Puts user fields, app credentials from SdkCore and derived device values into one Bundle
		// under fixed keys.
		Context context = SdkCore.getAppContext();
		Bundle userBundle = new Bundle();
		try {
			// The user id getter returns a string. If it does not parse as a long, the trace is
			// printed and userId is left out, while the remaining keys are still added.
			userBundle.putLong("userId", Long.valueOf(user.getKugouid()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String kugouToken = user.getKugouToken();
		userBundle.putString("accessToken", kugouToken);
		String nickname = user.getNickName();
		userBundle.putString("userName", nickname);

		long appId = SdkCore.getAppId();
		userBundle.putLong("appId", appId);
		String appKey = SdkCore.getAppKey();
		userBundle.putString("appKey", appKey);
		String chid = SdkCore.getCode();
		userBundle.putString("code", chid);

		// 自己生成参数
		int versionCode = getVersionCode(context);
		userBundle.putInt("versionCode", versionCode);
		userBundle.putString("machineSN", getMachineSn(context));
		String packageName = context.getPackageName();
		userBundle.putString("packageName", packageName);
	}

	public static String mapToJson(HashMap<String, Object> paramsMap) {

		// A null map gives an empty string, while an empty map reaches the loop and gives "{}".
		if (paramsMap == null || paramsMap.size() < 0) {
			return "";
		}

		JSONObject json = new JSONObject();
		String key = "";
		Set<String> paramsSets = paramsMap.keySet();
		// Each value is put as is. If one key throws a JSONException, for instance for a
		// non-finite double, it is printed and skipped while the rest are kept.
		for (String splitKey : paramsSets) {
			key = splitKey;
			try {
				json.put(key, paramsMap.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return json.toString();
	}

	/**
	 * 从url解析出文件名
	 * 
	 * @param apkUrl
	 * @return
	 */
	public static String getFileNameFromUrl(String apkUrl) {
		String fileName = "";
		if (!TextUtils.isEmpty(apkUrl) && apkUrl.lastIndexOf("/") != -1) {
			fileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
		}
		return fileName;
	}

	public static String getCurrentProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> infos = mActivityManager
				.getRunningAppProcesses();
		// Matches this process's pid against the running-process list from ActivityManager. A null
		// list or no match returns "".
		if (infos != null && infos.size() > 0) {
			for (ActivityManager.RunningAppProcessInfo appProcess : infos) {
				if (appProcess.pid == pid) {
					return appProcess.processName;
				}
			}
		}
		return "";
	}

	/**
	 * get status bar height
	 * 
	 * @param context
	 * @return
	 */
	public static int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		// For an activity, the top of the visible display frame is taken as the status bar height.
		// A non-activity context leaves it at 0.
		if (context instanceof Activity) {
			Rect frame = new Rect();
			((Activity) context).getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(frame);
			statusBarHeight = frame.top;
		}
		// The empty branch keeps a non-zero activity value. In every other case the framework's
		// internal dimension field is read by reflection to get a resource id, which
		// getDimensionPixelSize turns into pixels. Any of the caught exceptions leaves the height
		// at 0.
		if ((context instanceof Activity) && statusBarHeight != 0) {
		} else {
			try {
				int statusBarHeightId = -1;
				Class<?> clazz = Class.forName("com.android.internal.R$dimen");
				Object object = clazz.newInstance();
				Object height = clazz.getField("status_bar_height").get(object);
				statusBarHeightId = Integer.parseInt(height.toString());
				statusBarHeight = context.getResources()
						.getDimensionPixelSize(statusBarHeightId);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	public static String getMncCode(Context context) {
		// Compares the SIM operator code against fixed codes: three of them map to "1", one to "2"
		// and one to "3". Everything else maps to "4", including "" when no SIM is ready.
		String mncValue = "4";
		String simCode = getSimOperator(context);
		if (simCode.equals("46000") || simCode.equals("46002")
				|| simCode.equals("46007")) {
			mncValue = "1";
		} else if (simCode.equals("46001")) {
			mncValue = "2";
		} else if (simCode.equals("46003")) {
			mncValue = "3";
		} else {
			mncValue = "4";
		}
		return mncValue;
	}

	public static String getSimOperator(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telephonyManager.getSimState();
		String operator = "";
		// The operator is read only in the READY state. Any other state, or a null operator, gives
		// "", so getMncCode can call equals without a null check.
		if (simState == TelephonyManager.SIM_STATE_READY) {
			String simOperator = telephonyManager.getSimOperator();
			operator = simOperator;
			if (simOperator == null)
				operator = "";
		}
		return operator;
	}

	public static boolean isPackageInstalled(final Context context,
			final String pkg) {
		// Null or empty names are rejected before the package manager is asked.
		// GET_UNINSTALLED_PACKAGES also includes packages removed with their data kept. The
		// returned name must match, and any exception, such as NameNotFoundException, gives false.
		if (pkg == null || "".equals(pkg)) {
			return false;
		}
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(pkg,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return pi != null && pkg.equals(pi.packageName);
		} catch (final Exception e) {
			return false;
		}
	}

	public static void launchApp(Context context, String packageName) {
		try {
			// A null or empty name does nothing, not even a toast. For an installed package, the
			// launcher intent is resolved and its first matching activity is started through an
			// explicit component; NEW_TASK lets a non-activity context start it.
			if (!TextUtils.isEmpty(packageName)) {
				if (isPackageInstalled(context, packageName)) {
					PackageManager pm = context.getPackageManager();
					Intent resolveIntent = pm
							.getLaunchIntentForPackage(packageName);
					if (resolveIntent != null) {
						List<ResolveInfo> resolveinfoList = context
								.getPackageManager()
								.queryIntentActivities(resolveIntent, 0);
						if (resolveinfoList != null
								&& resolveinfoList.size() > 0) {
							ResolveInfo resolveinfo = resolveinfoList
									.iterator().next();
							if (resolveinfo != null) {
								String packageNameStr = resolveinfo.activityInfo.packageName;
								String classNameStr = resolveinfo.activityInfo.name;
								ComponentName cn = new ComponentName(
										packageNameStr, classNameStr);
								Intent launchIntent = new Intent();
								launchIntent.setComponent(cn);
								launchIntent
										.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(launchIntent);
							}
						}
						// Once a launch intent exists the method returns here, even if no activity
						// resolved and nothing started. The "uninstalled" toast below is reached
						// only when the package is missing or has no launch intent.
						return;
					}
				}
				Toast.makeText(context, "该应用已卸载", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// Any exception during lookup or start shows the "cannot start" toast instead and
			// prints the trace.
			Toast.makeText(context, "该应用不能正常启动", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}

	/**
	 * 打开链接
	 * 
	 * @param url
	 * @param context
	 */
	public static void openUrl(String url, Context context) {
		// NEW_TASK allows the view intent to start from a non-activity context. If no app handles
		// the URL, startActivity throws; loadOnHost catches that, but other callers must handle
		// it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Loads the url in the view when it is on the host, whose pages alone get the view's script
	 * bridge; a url elsewhere opens in the browser.
	 */
	public static void loadOnHost(WebView view, String url, String host) {
		// The host comparison ignores case, so a host differing only in letter case still loads in
		// the view. A URL with no host, such as a relative path, parses to a null host and goes to
		// the browser.
		String urlHost = Uri.parse(url).getHost();
		if (urlHost != null && urlHost.equalsIgnoreCase(host)) {
			view.loadUrl(url);
		} else {
			try {
				// Failures to open the browser, such as no app able to handle the URL, are printed
				// rather than thrown.
				openUrl(url, view.getContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 删除一个DownloadFile对象，以及对应的文件
	 * 
	 * @param downloadFile
	 * @param isDeleteFile
	 *            true时，把对应的文件也删除
	 */
	public static void deleteDownloadFile(DownloadFile downloadFile,
			boolean isDeleteFile) {
		// The download is paused first, then removed from the database, the in-memory cache and
		// the waiting queue. A broadcast carrying the key under "downloadfile_key" then tells
		// listening screens to update. The file on disk is deleted last, and only when asked.
		Context appContext = SdkCore.getAppContext();
		String filehash = downloadFile.getKey();
		DownloadUtils.pauseDownload(filehash);
		// 从数据库中删除
		DownloadDbTable.getInstance().deleteByKey(filehash);
		// 从download manager中删除
		DownloadManager.removeDownloadFileFromCache(filehash);
		DownloadManager.removeFromWaitingQueue(filehash);
		// 发送广播通知界面更新
		Intent intent = new Intent(
				"com.zaltatro.game.sdk.action_delete_downloadfile");
		intent.putExtra("downloadfile_key", filehash);
		appContext.sendBroadcast(intent);
		// 删除本地文件
		if (isDeleteFile) {
			String filepath = downloadFile.getFilePath();
			FileUtils.deleteFile(filepath);
		}
	}

	/**
	 * 将毫秒转换为 时:分:秒
	 * 
	 * @param duration
	 * @return
	 */
	public static String formatDuration(Long duration) {
		int dh = 0;
		int dm = 0;
		// Milliseconds are truncated to whole seconds and carried into minutes and hours. For
		// example, 3723000 gives 3723 s, then 62 min 3 s, then 1 h 2 min, printed as "01:02:03".
		// Hours are not capped, so 100 h prints "100".
		int ds = duration.intValue() / 1000;
		if (ds >= 60) {
			dm = ds / 60;
			ds %= 60;
		}
		if (dm >= 60) {
			dh = dm / 60;
			dm %= 60;
		}

		return padTwoDigits(dh) + ":" + padTwoDigits(dm) + ":"
				+ padTwoDigits(ds);

	}

	private static String padTwoDigits(int i) {
		// Pads 0 to 9 with a leading zero; two or more digits pass through unchanged.
		return i < 10 ? "0" + i : String.valueOf(i);
	}

	/**
	 * 使用MD5签名
	 * 
	 * @param merchantId
	 *            商户ID
	 * @param appId
	 *            应用ID
	 * @param appKey
	 *            应用key
	 * @return
	 */
	public static String generateSign(int merchantId, long appId, String appKey) {
		// The signed text is merchant id, app id, app key and SignUtil's suffix joined with no
		// separator. For example, 12, 345 and "k" give "12345k" plus the suffix, and the MD5 of
		// that text is returned.
		return SignUtil
				.md5(new StringBuilder(String.valueOf(String.valueOf(merchantId)))
						.append(appId).append(appKey).append(SignUtil.getSignSuffix())
						.toString());
	}

	/**
	 * out-in encrypt for content,ensure privacy
	 * 
	 * @param bytes
	 */
	public static void encryptBytes(byte[] bytes) {
		// Null or empty arrays are left alone. Each byte is XORed in place with the key byte at
		// its index mod the key length, so the key repeats: with a 4-byte key, index 5 uses key
		// index 1.
		if (bytes == null || bytes.length <= 0) {
			return;
		}
		int len = bytes.length;
		String a = SecurityUtil.getA();
		byte[] keyBytes = SignUtil.toKeyBytes(a);
		int keyLen = keyBytes.length;
		for (int index = 0; index < len; index++) {
			bytes[index] ^= keyBytes[index % keyLen];
		}
	}

	/**
	 * in-out decrypt for content,ensure privacy
	 * 
	 * @param bytes
	 */
	public static void decryptBytes(byte[] bytes) {
		// Same loop as encryptBytes. XOR with the same repeating key is its own inverse, so
		// running either method twice on one array restores the original bytes.
		if (bytes == null || bytes.length <= 0) {
			return;
		}
		int len = bytes.length;
		String a = SecurityUtil.getA();
		byte[] keyBytes = SignUtil.toKeyBytes(a);
		int keyLen = keyBytes.length;
		for (int index = 0; index < len; index++) {
			bytes[index] ^= keyBytes[index % keyLen];
		}
	}

	/**
	 * decrypt password
	 * 
	 * @param passwordB
	 * @return
	 */
	public static String decryptString(String passwordB) {
		// The key text is SecurityUtil's B value turned into bytes by SignUtil and read back with
		// the platform default charset. CipherUtil then decrypts the input with it.
		String keyB = SecurityUtil.getB();
		String keyStr = new String(SignUtil.toKeyBytes(keyB));
		return CipherUtil.decrypt(passwordB, keyStr);
	}

	/**
	 * rsa encrypt
	 * 
	 * @param blocks
	 * @return
	 */
	public static String rsaEncrypt(String blocks) {
		// The public key text is derived the same way from SecurityUtil's E value, and
		// PasswordUtils encrypts the input with it.
		String publicKey = new String(SignUtil.toKeyBytes(SecurityUtil.getE()));
		String rsaResultStr = PasswordUtils.encrypt(blocks, publicKey);
		return rsaResultStr;
	}

	/**
	 * build md5 signature for account and password
	 * 
	 * @param account
	 * @param password
	 * @return
	 */
	public static String buildMd5Sign(String account, String password) {
		// The key from SecurityUtil's F value is appended after account and password, with no
		// separators, before hashing. The digest is lowercased so callers get one case whatever
		// SignUtil returns.
		String keyStr = new String(SignUtil.toKeyBytes(SecurityUtil.getF()));
		String md5 = SignUtil.md5(account + password + keyStr);
		return md5.toLowerCase();
	}

	/**
	 * 处理SDK事件
	 * 
	 * @param eventCode
	 */
	public static void onEvent(int eventCode) {
		// ENTER_GAME_SUCCESS first starts the force-update check when SdkCore allows it. It then
		// falls through into the account-changed and register cases, so all three request ratio
		// info. For online games they also refresh the toolbar and start the red-point request;
		// other codes do nothing.
		switch (eventCode) {
		case IEventCode.ENTER_GAME_SUCCESS:
			if (SdkCore.isSupportForceUpdate()) {
				checkForceUpdate(SdkCore.getAppContext().getApplicationContext());
			}
			// 继续执行下面的处理
		case IEventCode.ACCOUNT_CHANGED_SUCCESS:
		case IEventCode.REGISTER_SUCCESS:
			PayManager.requestRatioInfo();
			if (SdkCore.getGameType() == BaseSDKConfig.GAME_TYPE_ONLINE) {
				Context context = SdkCore.getAppContext();
				ToolBar.createAndSendUpdateIntent(context);
				// 小红点提示
				uploadSdkInfo();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 开启强制更新时检查是否有更新，若当前版本过低则打开更新界面
	 */
	private static void checkForceUpdate(final Context context) {

		// The synchronous ForceUpdateApi call runs on a new thread off the caller's. Only a
		// successful response whose version code is above the installed one and whose force flag
		// is set leads anywhere.
		new Thread() {
			@Override
			public void run() {
				ForceUpdateApi fua = new ForceUpdateApi();
				ForceUpdateApi.ForceUpdateResponse forceUpdateResponse = fua
						.checkForceUpdate(SdkCore.getMerchantId(),
								SdkCore.getAppId(), SdkCore.getChannelId(),
								SdkCore.getGameId(), context.getPackageName(),
								SdkCore.getAppKey());
				if (forceUpdateResponse != null && forceUpdateResponse.isOk()) {
					final ForceUpdateInfo forceUpdateInfo = forceUpdateResponse
							.getForceUpdateInfo();
					// 版本号小于更新版本号且需要强制更新
					if (forceUpdateInfo.getVersionCode() > SdkCommonUtils
							.getVersionCode(context)
							&& forceUpdateInfo.isForceUpdate()) {
						// Starting the activity is posted to the main thread. NEW_TASK is needed
						// because onEvent passes the application context, not an activity, and the
						// update info travels as the "checkUpdateInfo" extra.
						PlatformEventDispatcher.postOnMain(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(context,
										ForceUpdateActivity.class);
								intent.putExtra(
										"checkUpdateInfo",
										forceUpdateInfo);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							}
						});
					}
				}
			}
		}.start();
	}

	/**
	 * 请求服务器判断是否需要小红点提示
	 * 
	 * @return
	 */
	private static void uploadSdkInfo() {
		new Thread() {
			@Override
			public void run() {
				// uid falls back to "0" when nobody is logged in. The device ids, network code and
				// stored or newly created UUID are all gathered here so requestRedPointStatus
				// receives them in one call.
				final Context context = SdkCore.getAppContext();
				User currentUser = UserManager.getInstance().getCurrentUser();
				String uid = "0";
				if (currentUser != null) {
					uid = currentUser.getKugouid();
				}
				String imei = getMachineSn(context);
				int nettype = getNetworkTypeCode(context);
				String mid = getDecimalDeviceId(context);
				String uuid = getOrCreateUuid(context);
				UserManager.getInstance().requestRedPointStatus(uid, imei,
						nettype, mid, uuid, new TextCallback() {
							@Override
							public void onText(String data) {
								// With no player logged in, the news is kept for the next check.
								User user = UserManager.getInstance().getCurrentUser();
								// The payload is stored and the user flagged only when it is
								// non-empty and differs from the stored one, so a repeated answer
								// does not raise the red point again. The toolbar refresh is
								// posted to the main thread because the callback's thread is not
								// fixed here.
								if (user != null && !TextUtils.isEmpty(data)
										&& !data.equals(AppSettings
												.getGameCenterRedPoint(context))) {
									AppSettings.saveGameCenterRedPoint(
											context, data);
									user.setGameCenterNeedRedPointRemind(true);
									PlatformEventDispatcher
											.postOnMain(new Runnable() {
												@Override
												public void run() {
													ToolBar.createAndSendUpdateIntent(context);
												}
											});
								}
							}

						});
			}
		}.start();

	}

	/**
	 * 获取签名
	 * 
	 * @param context
	 * @param pkgName
	 * @return
	 */
	public static String getSignature(Context context, String pkgName) {
		// Returns SignUtil's MD5 of the first signing certificate whose hash is non-empty. No
		// signatures, a missing package or any other exception give "".
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
			Signature[] signs = packageInfo.signatures;
			for (Signature tempSign : signs) {
				byte[] signBytes = tempSign.toByteArray();
				String signature = SignUtil.md5OfBytes(signBytes);
				if (!TextUtils.isEmpty(signature)) {
					return signature;
				}
			}
			return "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * md5转十进制
	 * 
	 * @param s
	 * @return
	 */
	public static String md5ToDecimal(String s) {
		// Hashes the input, then reads the hex digest from its rightmost digit, adding each digit
		// times 16 to the power of its position. For example, "ff" would give 15 + 15 × 16 = 255.
		// Any exception is swallowed and returns the sum reached so far.
		BigInteger sum = new BigInteger("0");
		try {
			// 16进制
			BigInteger sixteen = new BigInteger("16");
			String md5 = SignUtil.md5(s).toLowerCase();
			for (int i = 0, k = md5.length(); i < k; i++) {
				BigInteger digit = new BigInteger(md5.charAt(k - 1 - i) + "",
						16);
				BigInteger weight = sixteen.pow(i);
				sum = sum.add(digit.multiply(weight));
			}
		} catch (Exception e) {
		}
		return sum.toString();
	}

	public static String getImeiOrMac(Context context) {
		// Prefers the telephony device id and ignores failures there. A null or empty id falls
		// back to the current Wi-Fi MAC, which is read fresh each time rather than from
		// getMacAddress's cache. With neither available the result is "".
		String imei = "";
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(imei)) {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			// 如果 imei 为空的取mac地址
			imei = (info != null) ? info.getMacAddress() : null;
			if (imei == null) {
				imei = "";
			}

		}
		return imei;
	}

	/**
	 * 获取十进制deviceid
	 * 
	 * @param context
	 * @return
	 */
	public static String getDecimalDeviceId(Context context) {
		// The same device ids always give the same digit string, since this is the decimal form of
		// a fixed hash.
		String imeiOrMac = getImeiOrMac(context);
		return md5ToDecimal(imeiOrMac);
	}

	/**
	 * 获取uuid
	 * 
	 * @param context
	 * @return
	 */
	public static String getOrCreateUuid(Context context) {
		// Created once as a random UUID with its dashes removed, giving 32 hex characters. It is
		// saved through AppSettings and reused until that stored value is cleared.
		String uuid = AppSettings.getPlatformUuid(context);
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString().replace("-", "");
			AppSettings.savePlatformUuid(context, uuid);
		}
		return uuid;
	}

	/**
	 * 将文件大小(long型)转换为带G或M或K或B单位的字符串，保留小数点后两位
	 * 
	 * @param fileSize
	 *            文件大小
	 * @return
	 */
	public static String formatFileSize(long fileSize) {
		String resultSizeString = null;
		// Negative sizes give null. Each unit divides by a power of two and cuts the decimal text
		// after two places without rounding: 1500000 bytes is 1.4305115 MB, shown as "1.43MB".
		// 1536 bytes is 1.5 KB, shown as "1.5KB" because it has only one decimal.
		if (fileSize >= 0) {
			if (fileSize > (1 << 30)) {
				float t = fileSize / (float) (1 << 30);
				String sizeString = String.valueOf(t);
				int index = sizeString.indexOf(".");
				if (sizeString.length() - index > 2) {
					sizeString = sizeString.substring(0, index + 3);
				}
				resultSizeString = sizeString + "GB";
			} else if (fileSize > (1 << 20)) {
				float f = fileSize / (float) (1 << 20);
				String sizeString = String.valueOf(f);
				int index = sizeString.indexOf(".");
				if (sizeString.length() - index > 2) {
					sizeString = sizeString.substring(0, index + 3);
				}
				resultSizeString = sizeString + "MB";
			} else if (fileSize > (1 << 10)) {
				float f = fileSize / (float) (1 << 10);
				String sizeString = String.valueOf(f);
				int index = sizeString.indexOf(".");
				if (sizeString.length() - index > 2) {
					sizeString = sizeString.substring(0, index + 3);
				}
				resultSizeString = sizeString + "KB";
			} else if (fileSize < (1 << 10)) {
				resultSizeString = String.valueOf(fileSize) + "B";
			}
		}
		return resultSizeString;
	}

	/**
	 * 检测是否已经下载过apk
	 * 
	 * @param context
	 * @param filehash
	 * @return 0：apk确实存在，可安装，1:apk文件不存在,2:本地数据有误
	 */
	public static int checkDownloadedApk(Context context, String filehash) {
		// With no database record for the key, nothing is checked or installed and 0 is returned.
		// A record whose file is gone is removed from the database and cache, and 1 is returned.
		int code = 0;
		DownloadDbTable dbTable = DownloadDbTable.getInstance();
		DownloadFile file = dbTable.queryByKey(filehash);
		if (file != null) {
			String filePath = file.getFilePath();
			boolean exist = FileUtils.isFileExists(filePath);
			if (!exist) {
				// apk文件已被删除，同时删除对应记录
				DownloadDbTable.getInstance().deleteByKey(filehash);
				DownloadManager.removeDownloadFileFromCache(filehash);
				code = 1;
				return code;
			} else {
				// A file still carrying the ".temp" suffix is renamed without it and its record
				// updated, so the archive is parsed and later looked up at the final path.
				if (filePath.endsWith(".temp")) {
					String normalFilePath = filePath.replace(".temp", "");
					FileUtils.renameFile(filePath, normalFilePath);
					filePath = normalFilePath;
					file.setFilePath(normalFilePath);
					dbTable.updateFileByKey(file, filehash);
				}
				PackageManager manager = context.getPackageManager();
				// getPackageArchiveInfo returns null when the file cannot be parsed as a package,
				// which gives 2. A parsable file is handed to InstallManager and gives 0.
				PackageInfo info = manager.getPackageArchiveInfo(filePath, 0);
				if (info != null) {
					InstallManager.getInstance().install(filePath);
					code = 0;
				} else {
					code = 2;
				}
			}
		}
		return code;
	}

	/**
	 * fade in the target view with 100% alpha
	 * 
	 * @param context
	 * @param view
	 * @param offset
	 */
	public static void fadeInView(Context context, View view, long offset) {
		// The animation is found by resource name through ResourceIds. Its duration is then forced
		// to 600 ms and its start delayed by offset milliseconds with a decelerating curve,
		// overriding whatever the XML set.
		@SuppressWarnings("static-access")
		Animation fadeIn = AnimationUtils.loadAnimation(context,
				ResourceIds.getAnimId(context, "kg_anim_fade_in"));
		fadeIn.setDuration(600L);
		fadeIn.setStartOffset(offset);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		view.startAnimation(fadeIn);
	}

	/** 获取当前应用的名称 */
	public static String getAppName(Context context) {
		// 获取packagemanager的实例
		PackageManager packageManager = null;
		// The label is taken from this app's ApplicationInfo through the package manager and cast
		// from CharSequence to String.
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getApplicationContext()
					.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
		}
		return (String) packageManager
				.getApplicationLabel(applicationInfo);
	}

	/** 计算字符串长度，汉字=2，向上取整 */
	public static double getStringByteLength(String value) {
		double valueLength = 0;
		// The pattern covers U+4E00 to U+9FA5. Each such character adds 2 and any other char adds
		// 1, so "ab中" gives 4. The sum is always whole, so ceil leaves it unchanged.
		String chinese = "[\u4e00-\u9fa5]";
		for (int i = 0; i < value.length(); i++) {
			String temp = value.substring(i, i + 1);
			if (temp.matches(chinese)) { // 中文字节为2
				valueLength += 2;
			} else {
				valueLength += 1;
			}
		}
		return Math.ceil(valueLength);
	}

	/**
	 * 判断是否为整数
	 * 
	 * @param value
	 *            传入的字符串
	 * @return 是整数返回true,否则返回false
	 */
	public static boolean isNumeric(String value) {
		// The pattern must match the whole string with zero or more ASCII digits. So "123" is
		// true, "-1" and "1.5" are false, and "" is true.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(value).matches();
	}

	/**
	 * 是否包含特殊字符
	 * 
	 * @param value
	 * @return
	 */
	public static boolean containsSpecialChars(String value) {
		// find returns true on the first match anywhere, so a single listed ASCII or full-width
		// punctuation mark, or a plain space, is enough. "a b" is true and "ab_c" is false.
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？ ]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(value);
		return m.find();
	}

	/**
	 * 判断字符串是否包含汉字
	 * 
	 * @param value
	 * @return
	 */
	public static boolean containsChinese(String value) {
		boolean result = false;
		// Scans chars in order and stops at the first whose code is 19968 (U+4E00) or higher
		// within the checked range. An empty string gives false.
		for (int i = 0; i < value.length(); i++) {
			int chr = value.charAt(i);
			if (chr >= 19968 && chr <= 171941) {
				result = true;
				break;
			}
		}
		return result;
	}

}

/*
 * Static helpers that read and write small values in the private "setting" SharedPreferences file.
 * They cover an SMS code counter, a push message version, red point strings, a platform user id, a
 * first-start flag, a saved timestamp and per-day show counters. Every writer saves synchronously
 * with commit(), and every getter supplies a default when its key is missing.
 */
package com.zaltatro.game.sdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.zaltatro.game.sdk.utils.SdkCommonUtils;

public class AppSettings {
	
	/**
	 * Reads then writes, so two concurrent calls can both read 3 and both store 4.
	 */
	public static void increaseSmsCodeTimes(Context context){
		SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putInt("sms_code_times", getSmsCodeTimes(context)+1);
		edit.commit();
	}
	
	public static void resetSmsCodeTimes(Context context){
		SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putInt("sms_code_times", 0);
		edit.commit();
	}
	
	public static int getSmsCodeTimes(Context context){
		SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return preferences.getInt("sms_code_times", 0);
	}
	
	/**
	 * 推送消息版本号
	 * @param context
	 * @param messageVersionId
	 */
	public static void savePushMessageVersion(Context context, String messageVersionId){
		SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putString("push_message_version", messageVersionId);
		edit.commit();
	}
	
	/**
	 * 获取推送消息版本号
	 * @param context
	 */
	public static String getPushMessageVersion(Context context){
		SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// The default is "0", not empty, when no version was ever saved.
		return preferences.getString("push_message_version", "0");
	}
	
	/**
	 * 游戏中心红点数据
	 * @param context
	 * @param data
	 */
	public static void saveGameCenterRedPoint(Context context, String data){
		SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putString("game_center_red_point", data);
		edit.commit();
	}
	
	/**
	 * 获取游戏中心红点数据
	 * @param context
	 */
	public static String getGameCenterRedPoint(Context context){
		SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// An empty string means nothing has been saved under this key.
		return preferences.getString("game_center_red_point", "");
	}
	
	/**
	 * 游戏中心红点临时数据
	 * @param context
	 * @param data
	 */
	public static void saveGameCenterRedPointTemp(Context context, String data){
		SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putString("game_center_red_point_temp", data);
		edit.commit();
	}
	
	/**
	 * 获取游戏中心红点临时数据
	 * @param context
	 */
	public static String getGameCenterRedPointTemp(Context context){
		SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return preferences.getString("game_center_red_point_temp", "");
	}
	
	/**
	 * 平台用户标记
	 * @param context
	 * @param uuid
	 */
	public static void savePlatformUuid(Context context, String uuid){
		SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putString("kugou_platform_uuid", uuid);
		edit.commit();
	}
	
	/**
	 * 获取平台用户标记
	 * @param context
	 */
	public static String getPlatformUuid(Context context){
		SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// The id is empty until savePlatformUuid has stored one.
		return preferences.getString("kugou_platform_uuid", "");
	}
	
	/**
	 * 保存游戏是否第一次运行
	 * @param context
	 * @param firstStart
	 */
	public static void setAppFirstStart(Context context, boolean firstStart){
		SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putBoolean("is_kugou_game_app_first_start", firstStart);
		edit.commit();
	}
	
	/**
	 * 获取游戏是否第一次运行
	 * @param context
	 */
	public static boolean isAppFirstStart(Context context){
		SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// The default is true, so a fresh install reads as a first start until
		// setAppFirstStart(false) is called.
		return preferences.getBoolean("is_kugou_game_app_first_start", true);
	}

	/**
	 * 保存零点弹出的时间
	 * @param context
	 */
	public static void saveShowEveryZeroDate(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		// Stores the current time in milliseconds at the moment of the call; callers cannot pass
		// their own time.
		edit.putLong("Show_Every_Zero_Date", System.currentTimeMillis());
		edit.commit();
	}

	/**
	 * 获取零点弹出的时间
	 * @param context
	 */
	public static long getShowEveryZeroDate(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// When nothing is saved this returns the current time, so a missing value looks the same
		// as one saved just now.
		return preferences.getLong("Show_Every_Zero_Date", System.currentTimeMillis());
	}


	/**
	 * 获取每天弹出
	 * @param context
	 * @param type
	 * @return
	 */
	public static int getDailyShowTimes(Context context, int type){
		SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// The key joins the current date from SdkCommonUtils with the type, so for a date D and
		// type 2 the key is D + "-2". Each new day gives a new key, so the count restarts at 0,
		// and keys from earlier days stay in the file.
		return preferences.getInt(SdkCommonUtils.getCurrentDate()+"-"+type, 0);
	}
	
	/**
	 * 保存每天弹出
	 * @param context
	 * @param type
	 * @param times
	 */
	public static void saveDailyShowTimes(Context context, int type, int times){
		SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		// Built the same way as in getDailyShowTimes, so a save and a later read only meet on the
		// same date.
		edit.putInt(SdkCommonUtils.getCurrentDate()+"-"+type, times);
		edit.commit();
	}
}

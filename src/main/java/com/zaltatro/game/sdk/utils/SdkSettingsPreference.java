/*
 * Singleton preference store named "kysdk_setting", built on the SDK application context, that
 * keeps a per-day counter.
 */
package com.zaltatro.game.sdk.utils;

import android.content.Context;

import com.zaltatro.framework.preference.PreferenceOpenHelper;
import com.zaltatro.game.sdk.core.SdkCore;

public class SdkSettingsPreference extends PreferenceOpenHelper {
	private static SdkSettingsPreference instance;

	public SdkSettingsPreference(Context context, String name) {
		super(context, name);
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized SdkSettingsPreference getInstance() {
		if (instance == null) {
			instance = new SdkSettingsPreference(SdkCore.getAppContext(), "kysdk_setting");
		}

		return instance;
	}

	// 以当天日期为键，未记录时默认为6
	public int getTimes() {
		// Because the key changes with the date, each new day starts again at 6 until setTimes
		// writes a value.
		return getInt(SdkCommonUtils.getCurrentDate(), 6);
	}

	public void setTimes(int times) {
		putInt(SdkCommonUtils.getCurrentDate(), times);
	}
}

package com.zaltatro.game.sdk.utils;

import android.content.Context;

import com.zaltatro.game.sdk.core.AppPaths;

import java.nio.charset.Charset;

/**
 * The apps registered for push messages, as the JSON text {packageName: messageType}, kept in
 * AppPaths.PUSH_SETTING_CONFIG_FILE on the SD card so that every app with the SDK shares it.
 */
public class LocalStorage {

	/** The saved JSON text, or null when none is saved. */
	public static String load(Context context) {
		byte[] data = FileUtils.readFileBytes(AppPaths.PUSH_SETTING_CONFIG_FILE);
		return data == null ? null : new String(data, Charset.forName("UTF-8"));
	}

	public static void save(Context context, String json) {
		FileUtils.writeFile(AppPaths.PUSH_SETTING_CONFIG_FILE, json, false);
	}
}

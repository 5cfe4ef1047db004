/*
 * Builds fixed absolute paths for one app folder on the device's external storage root, and
 * creates that folder tree on demand. Every directory constant ends with a slash, so file names
 * and subfolders are appended directly, and the file constants are built from them.
 * createDirectories checks that external storage is mounted, then makes each directory in turn,
 * skipping any that already exist.
 */
package com.zaltatro.game.sdk.core;

import android.os.Environment;

import com.zaltatro.game.sdk.utils.FileUtils;

public class AppPaths {
	/**
	 * 设备存储根目录
	 */
	public static final String STORAGE_ROOT
		= Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * APP目录
	 */
	public static final String APP_DIR = STORAGE_ROOT + "/KugouPay/";
	
	/**
	 * 用户数据目录
	 */
	public static final String USER_DATA_DIR = APP_DIR + "UserData/";
	/**
	 * 安装包目录
	 */
	public static final String APKS_DIR = APP_DIR + "Apks/";
	/**
	 * 配置文件目录
	 */
	public static final String CONFIG_DIR = APP_DIR + "Config/";
	/**
	 * 日志目录
	 */
	public static final String LOG_DIR = APP_DIR + "Log/";
	/**
	 * 日志文件
	 */
	public static final String LOG_FILE = LOG_DIR + "log.txt";
	
	/**
	 * 图片目录
	 */
	public static final String IMAGE_DIR = APP_DIR + ".image/";
	
	/**
	 * 配置文件路径
	 */
	public static final String CONFIG_FILE = CONFIG_DIR + "config.cfg";


	/**
	 * 单机配置文件路径
	 */
	public static final String SINGLE_CONFIG_FILE = CONFIG_DIR + "config_single.cfg";


	/**
	 * 充值方式配置文件路径
	 */
	public static final String RECHARGE_MODE_CONFIG_FILE = CONFIG_DIR + "recharge_mode.cfg";


	public static final String PUSH_SETTING_CONFIG_FILE = CONFIG_DIR + "pushsettingconfig.cfg";
	
	public static void createDirectories() {
		boolean isSDCardAvailable = Environment.getExternalStorageState().
				equals(Environment.MEDIA_MOUNTED);
		
		// When storage is not mounted, nothing is created and no error is reported to the caller.
		// APP_DIR is handled first so that the parent exists before its subfolders.
		if(isSDCardAvailable) {
			createDirectoryIfMissing(APP_DIR);
			createDirectoryIfMissing(USER_DATA_DIR);
			createDirectoryIfMissing(APKS_DIR);
			createDirectoryIfMissing(CONFIG_DIR);
			createDirectoryIfMissing(LOG_DIR);
			createDirectoryIfMissing(IMAGE_DIR);
		}
	}
	
	private static void createDirectoryIfMissing(String dir) {
		if(!FileUtils.isFileExists(dir)) {
			FileUtils.createDirectory(dir, false);
		}
	}
}

/*
 * Static checks of external storage: whether it is mounted, and whether it has room for a byte
 * count.
 */
package com.zaltatro.framework.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * State and free space of the external storage.
 */
public class SDCardUtil {

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean hasEnoughSpace(long needBytes) {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The cast binds before the multiply, so large cards don't overflow int: 1,000,000 blocks
		// of 4096 bytes is about 4.1e9.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize() >= needBytes;
	}
}

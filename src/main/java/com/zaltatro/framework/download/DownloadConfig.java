package com.zaltatro.framework.download;

import android.content.Context;

import com.zaltatro.download.IConfig;

/**
 * The download service's settings: two downloads at once.
 */
public class DownloadConfig implements IConfig {

	public DownloadConfig(Context context) {
	}

	/**
	 * Fixed at two, whatever the context; further downloads wait in the queue.
	 */
	@Override
	public int getMaxDownloadingCount() {
		return 2;
	}
}

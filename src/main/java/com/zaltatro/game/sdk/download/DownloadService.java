/*
 * Supplies the base download service with a database-backed DownloadOperator, a default
 * DownloadConfig and a log file path, and turns off log saving. DownloadManager starts and binds
 * this service.
 */
package com.zaltatro.game.sdk.download;

import com.zaltatro.download.IConfig;
import com.zaltatro.download.IOperator;
import com.zaltatro.framework.download.BaseDownloadService;
import com.zaltatro.framework.download.DownloadConfig;
import com.zaltatro.game.sdk.core.AppPaths;
import com.zaltatro.game.sdk.core.SdkCore;

public class DownloadService extends BaseDownloadService{

	@Override
	public void onCreate() {
		// Set before super.onCreate, so that DownloadDbTable.getInstance, called when
		// DownloadOperator is built, finds an application context.
		SdkCore.setAppContext(getApplicationContext());
		super.onCreate();
		
	}

	@Override
	protected IOperator createOperator() {
		return new DownloadOperator(this);
	}

	@Override
	protected IConfig createConfig() {
		return new DownloadConfig(this);
	}

	@Override
	protected String getLogFilePath() {
		return AppPaths.LOG_FILE;
	}

	@Override
	protected boolean needSaveLog() {
		return false;
	}

}

/*
 * Handles the first uncaught exception by reporting its stack trace, then tearing the SDK down and
 * passing the exception to the handler that was default when this one was built. A boolean in
 * SharedPreferences records whether a crash was reported. The constructor resets it to false, and
 * uncaughtException sets it before reporting, so later crashes skip all of this. Reports are
 * tagged 1 when the trace text contains any listed SDK package and 2 otherwise.
 */
package com.zaltatro.game.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.stat.StatTasks;

/**
 *  描述：未捕获异常UncaughtException处理类
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;
	
	public CrashHandler(Context context) {
		this.context=context;
		setCrashReported(false);
		// Captures whichever handler is default at construction, so this object must be created
		// before it is registered as the default.
		defaultHandler=Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			if(ex!=null && !isCrashReported()){
				// Saved with commit() so the flag is on disk before the process can end.
				setCrashReported(true);
				reportCrash(ex);
				// From here on, later uncaught exceptions no longer reach this handler.
				Thread.setDefaultUncaughtExceptionHandler(null);
				Thread.sleep(1000);
				SdkCommonUtils.finishStoppedActivities();
				SdkCore.exitSdk(true);
				// Handed on last: the system's handler would end the process before the
				// steps above.
				defaultHandler.uncaughtException(thread, ex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 异常信息发送到服务器
	 * @param ex
	 */
	private void reportCrash(Throwable ex){
		if(ex==null)return ;
		String content = SdkCommonUtils.getStackTraceString(ex);
		if (!TextUtils.isEmpty(content)) {
			boolean isSdkCrash = isSdkCrash(content);
			if(isSdkCrash){// sdk代码引起的崩溃
				StatTasks.reportErrorLog(context, content, 1);
			}else// 非sdk代码引起的崩溃
				StatTasks.reportErrorLog(context, content, 2);
		}
	}
	/**
	 * 崩溃异常是否由sdk本身的代码引起的
	 * @param crashContent
	 * @return true-由sdk本身的代码引起
	 */
	private boolean isSdkCrash(String crashContent){
		String[] sdkPackageNames = {"com.zaltatro.game.sdk","com.kuyou.platform.ui.push","com.zaltatro.framework","com.zaltatro.download","com.zaltatro.sdk"};
		if(!TextUtils.isEmpty(crashContent)){
			for( String packageName : sdkPackageNames ){
				if(crashContent.contains(packageName)){
					return true;
				}
			}
		}
		return false;
	}
	/**保存本地，崩溃错误信息已上传*/
	private void setCrashReported(boolean reported){
		SharedPreferences sharedPreferences = context.getSharedPreferences("sdk_crash_reported_setting", Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean("reported", reported).commit();
	}
	private boolean isCrashReported(){
		SharedPreferences sharedPreferences = context.getSharedPreferences("sdk_crash_reported_setting", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("reported", false);
	}
	

	
	
	
}

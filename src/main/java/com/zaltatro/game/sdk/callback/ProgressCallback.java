package com.zaltatro.game.sdk.callback;

/**
 * 进度回调接口，用于后台任务执行过程中的进度信息通知
 * 
 */
public interface ProgressCallback {
	// 开始操作
	void onStart();

	// 操作处理中
	void onProgress(String msg);

}

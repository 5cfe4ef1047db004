/*
 * Callback reporting completion with a message, or an error as an int code.
 */
package com.zaltatro.game.sdk.callback;

/**
 * 用于返回错误码、成功的回调
 *
 */
public interface ErrorCodeCallback {
	void onComplete(String msg);
	void onError(int code);
}

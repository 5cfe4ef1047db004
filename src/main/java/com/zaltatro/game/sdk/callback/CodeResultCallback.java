/*
 * Callback delivering a code on success, or a message on failure.
 */
package com.zaltatro.game.sdk.callback;

/**
 * 用于返回code的回调
 *
 */
public interface CodeResultCallback {

	void onSuccess(String code);
	void onFailed(String msg);
}

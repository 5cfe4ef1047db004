/*
 * Callback returning a request's string data, or an error message.
 */
package com.zaltatro.game.sdk.callback;

/**
 * 返回字符串结果的回调接口
 * 
 */
public interface RequestCallback {
	void onRequestSuccess(String data);
	void onRequestFailed(String errorMsg);
}

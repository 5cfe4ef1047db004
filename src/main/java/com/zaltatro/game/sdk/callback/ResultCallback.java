/*
 * Callback returning a parameter string on success, or an error message.
 */
package com.zaltatro.game.sdk.callback;

public interface ResultCallback {
	void onResultSuccess(String params);
	void onResultFailed(String errMsg);
}

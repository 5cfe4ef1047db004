/*
 * Callback delivering a code string on success, or an error message.
 */
package com.zaltatro.game.sdk.callback;

public interface CodeCallback {
	void onCodeSuccess(String code);
	void onCodeFailed(String errorMsg);
}

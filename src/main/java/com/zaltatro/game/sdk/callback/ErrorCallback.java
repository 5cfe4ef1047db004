/*
 * Callback reporting cancellation, or an error with its message.
 */
package com.zaltatro.game.sdk.callback;

public interface ErrorCallback {
	void onCancel();
	void onError(String errorMsg);
}

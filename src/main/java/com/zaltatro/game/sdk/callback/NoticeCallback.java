/*
 * Callback carrying a notice message, with a separate signal for showing.
 */
package com.zaltatro.game.sdk.callback;

public interface NoticeCallback {
	void onNotice(String msg);
	void onShow();
}

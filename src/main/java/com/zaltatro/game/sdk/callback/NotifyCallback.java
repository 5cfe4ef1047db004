/*
 * Plain notification callback with a message, plus a separate reset signal.
 */
package com.zaltatro.game.sdk.callback;

/**
 * 单纯的通知
 *
 */
public interface NotifyCallback {
	void onNotify(String msg);
	void onReset();
}

/*
 * Single-method callback that returns one text message.
 */
package com.zaltatro.game.sdk.callback;

/**
 * 返回文本信息
 *
 */
public interface TextCallback {
	void onText(String msg);
}

/*
 * Callback for status text alone, or for a status code with its message.
 */
package com.zaltatro.game.sdk.callback;

public interface StatusCallback {

	public void onStatus(String msg);
	public void onStatusDetail(String code,String msg);
}

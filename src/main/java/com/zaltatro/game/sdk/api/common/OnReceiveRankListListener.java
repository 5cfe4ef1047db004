/*
 * Callback whose handleResult receives a rank URL string.
 */
package com.zaltatro.game.sdk.api.common;

public interface OnReceiveRankListListener {
	public void handleResult(String rankUrl);
}

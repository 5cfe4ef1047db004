/*
 * Callback with one method, exitGame, for when the game is exited.
 */
package com.zaltatro.game.sdk.api.common;

/**
 * 退出游戏时的回调。
 */
public interface OnExitListener {
	void exitGame();
}

/*
 * Holds one statistics type id; TYPE_LOGIN (1) is the only predefined type.
 */
package com.zaltatro.game.sdk.api.common;

public class StaticsParams {
	/**
	 * 进入游戏
	 */
	public static final int TYPE_LOGIN = 1;

	private int staticsTypeId;

	public int getStaticsTypeId() {
		return staticsTypeId;
	}

	public void setStaticsTypeId(int staticsTypeId) {
		this.staticsTypeId = staticsTypeId;
	}

}

/*
 * Integer codes for the screen orientation setting: landscape is 0, portrait is 1.
 */
package com.zaltatro.game.sdk.api.common;

public class ActivityOrientation {
	
	/**
	 * 横屏
	 */
	public static final int LANDSCAPE = 0;
	
	/**
	 * 竖屏
	 */
	public static final int PORTRAIT = 1;

}

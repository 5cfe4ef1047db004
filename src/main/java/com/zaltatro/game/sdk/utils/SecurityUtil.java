/*
 * Loads the native library "keys" when the class initializes and exposes six static native
 * methods, each returning a String.
 */
package com.zaltatro.game.sdk.utils;

public class SecurityUtil {
	static{
		System.loadLibrary("keys");
	}
	
	public static native String getA();
	public static native String getB();
	public static native String getC();
	public static native String getD();
	public static native String getE();
	public static native String getF();
}

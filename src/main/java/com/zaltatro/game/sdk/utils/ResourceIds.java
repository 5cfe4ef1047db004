/*
 * Looks up resource ids at run time by name and type in the context's own package, so SDK code can
 * reach resources without a generated R class. Each typed getter forwards to getResourceId with
 * its type string.
 */
package com.zaltatro.game.sdk.utils;

import android.content.Context;

/**
 * 实现方式类似于R.java，由id句柄找到对应的id
 */
public class ResourceIds {
	public static int getLayoutId(Context context, String name){
		return getResourceId(name, "layout", context);
	}
	
	public static int getStringId(Context context, String name){
		return getResourceId(name, "string", context);
	}
	
	public static int getDrawableId(Context context, String name){
		return getResourceId(name, "drawable", context);
	}
	
	public static int getStyleId(Context context,String name){
		return getResourceId(name, "style", context);
	}
	
	public static int getIdId(Context context,String name){
		return getResourceId(name, "id", context);
	}
	
	public static int getColorId(Context context,String name){
		return getResourceId(name, "color", context);
	}
	
	public static int getAnimId(Context context,String name){
		return getResourceId(name, "anim", context);
	}
	
	public static int getRawId(Context context,String name){
		return getResourceId(name, "raw", context);
	}
	
	/**
	 * getIdentifier returns 0 for an unknown resource; a stack trace is then printed to help
	 * locate the caller, and 0 is still returned rather than an exception thrown.
	 */
	public static int getResourceId(String name,String kindStr,Context context){
		if (context.getResources().getIdentifier(name, kindStr, context.getPackageName())==0) {
			try {
				throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		return context.getResources().getIdentifier(name, kindStr, context.getPackageName());
	}
}

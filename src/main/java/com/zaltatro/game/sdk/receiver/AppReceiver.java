/*
 * Turns the system's package removed, added and replaced broadcasts into the SDK's own remove,
 * install and replace broadcasts, each carrying the bare package name.
 */
package com.zaltatro.game.sdk.receiver;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.framework.base.BaseBroadcastReceiver;

public class AppReceiver extends BaseBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String packageName = intent.getDataString();
		// The data string has the form "package:name", so "package:com.example.game" becomes
		// "com.example.game"; a null or prefix-less data string gives an empty name, which is
		// still relayed.
		packageName = packageName != null && packageName.contains("package:") ? packageName.substring("package:".length()) : "";
		// Only these three actions are relayed; any other action sends nothing.
		if(Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			Intent relay = new Intent("com.zaltatro.game.sdk.action_app_remove");
			relay.putExtra("packageName", packageName);
			context.sendBroadcast(relay);
		} else if(Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			Intent relay = new Intent("com.zaltatro.game.sdk.action_app_install");
			relay.putExtra("packageName", packageName);
			context.sendBroadcast(relay);
		} else if(Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			Intent relay = new Intent("com.zaltatro.game.sdk.action_app_replace");
			relay.putExtra("packageName", packageName);
			context.sendBroadcast(relay);
		}
	}

}

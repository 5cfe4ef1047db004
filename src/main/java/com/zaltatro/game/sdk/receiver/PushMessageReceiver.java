/*
 * Handles two SDK broadcasts: a push message whose extra payload is handed to the notification
 * helper, and a notification click, which is reported as a stat and then launches the activity
 * intent carried inside the click broadcast.
 */
package com.zaltatro.game.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.zaltatro.game.sdk.stat.StatTasks;
import com.zaltatro.game.sdk.utils.PushNotificationHelper;

public class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	if(intent.getAction().equals("com.zaltatro.game.sdk.receive.pushmessage")){
    		String moreinfo = intent.getStringExtra("message_info_moreextra");
    		if(moreinfo!=null){
    			PushNotificationHelper.getInstance(context).postMessage(moreinfo);
    		}
    	}else if(intent.getAction().equals("com.zaltatro.game.sdk.receive.notification_click")){
    		// A click without a message id extra reports 0 as the id.
    		int messageId = intent.getIntExtra("com.zaltatro.game.sdk.receive.extra.messageid", 0);
    		StatTasks.reportItemStatAnonymous(context, 19, messageId);
        	Intent mIntent = intent.getParcelableExtra("com.zaltatro.game.sdk.receive.intentextra");
        	if (mIntent == null) {
        		return;
        	}
        	// NEW_TASK is needed to start an activity from a receiver's context; setFlags replaces
        	// any flags the stored intent carried.
        	mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	ActivityInfo target = mIntent.resolveActivityInfo(context.getPackageManager(), 0);
        	// The stored intent is launched only when it resolves to an exported activity.
        	if (target != null && target.exported) {
            	context.startActivity(mIntent);
            } 
    	}
    }
}

/*
 * Delivers platform events on the main thread to the listener registered in SdkCore. The same
 * main-looper handler also runs posted tasks. Before the listener sees an event, the handler
 * replaces any "extra_user" in the bundle with a simple copy. Recharge-success events are also
 * reported together with their order id.
 */
package com.zaltatro.game.sdk.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.game.sdk.api.common.IEventCode;
import com.zaltatro.game.sdk.api.common.OnPlatformEventListener;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.stat.StatTasks;

/**
 * 平台事件分发器
 *
 */
public final class PlatformEventDispatcher {
	/**
	 * Only what == 1 carries an event; posted Runnables run on this handler too.
	 */
	static protected Handler eventHandler = new Handler (Looper.getMainLooper ()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The listener is fetched at delivery time, so events delivered while none is set
				// are dropped.
				OnPlatformEventListener listener = SdkCore.getEventListener ();
				if (listener != null) {
                    int eventCode = msg.arg1;
                    Bundle data = (Bundle)msg.obj;
                    if(data != null){
                        User user = (User) data.getSerializable("extra_user");
                        if(user != null){
                            User newUser = user.copySimpleUser();
                            data.putSerializable("extra_user", newUser);
                        }
                    }

				    listener.onEventOccur (eventCode, data);
				}
				
				break;
				
			default:
				break;
			}
		}
	};
	
	static public void dispatchEvent (int eventCode, Bundle data) {
		// The event code goes in arg1 and the bundle in obj. Delivery is queued, but the recharge
		// report below is called right away on the caller's thread.
		eventHandler.obtainMessage (1, eventCode, 0, data).sendToTarget ();
        //上报订单号
        if(eventCode == IEventCode.RECHARGE_SUCCESS){
            Context context = SdkCore.getAppContext();
            String orderid = "";
            if(data != null){
                // Stays "" without a bundle. If the bundle lacks the key, getString returns null.
                orderid = data.getString("orderid");
            }

            StatTasks.reportRechargeSuccess(context,orderid);
        }
	}
	
	static public void dispatchEventDirect (int eventCode, Bundle data) {
		// Calls the listener on the current thread, without the user copy or the recharge report.
		// SdkCore.getEventListener() must be non-null here.
		SdkCore.getEventListener ().onEventOccur (eventCode, data);
	}
	
	static public void postOnMain (Runnable r) {
		eventHandler.post (r);
	}

	static public void postOnMainDelayed (Runnable r, long timeMillis) {
		eventHandler.postDelayed (r, timeMillis);
	}
}

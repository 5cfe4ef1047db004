/*
 * Gives a fragment activity a private HandlerThread and a main-thread Handler, plus a broadcast
 * receiver for the actions that subclasses list. All three are built in onCreate, and the receiver
 * and both queues are torn down in onDestroy. Subclasses override the handle methods and post
 * through the send methods. Because the handlers are created in onCreate, the send methods may be
 * called only after it.
 */
package com.zaltatro.framework.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * An activity with one worker thread: background messages are handled in order on it, UI
 * messages on the main thread. Broadcasts of the actions named by {@link #setupActions} reach
 * {@link #handleBroadcast} from onCreate to onDestroy.
 */
public class BaseWorkerFragmentActivity extends BaseFragmentActivity {

	private HandlerThread workerThread;
	private Handler backgroundHandler;
	private Handler uiHandler;
	private BroadcastReceiver actionReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Named after the concrete subclass, so each activity's worker can be told apart by its
		// thread name.
		workerThread = new HandlerThread(getClass().getSimpleName());
		workerThread.start();
		backgroundHandler = new Handler(workerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleBackgroundMessage(msg);
			}
		};
		uiHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleUiMessage(msg);
			}
		};
		// Called once, after both handlers exist; actions added later are never registered.
		ArrayList<String> actions = new ArrayList<String>();
		setupActions(actions);
		// With no actions, no receiver is registered, and onDestroy then skips unregistering.
		if (!actions.isEmpty()) {
			IntentFilter filter = new IntentFilter();
			for (String action : actions) {
				filter.addAction(action);
			}
			actionReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					handleBroadcast(context, intent);
				}
			};
			registerReceiver(actionReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guarded because unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		if (actionReceiver != null) {
			unregisterReceiver(actionReceiver);
			actionReceiver = null;
		}
		// Drops pending and delayed UI messages so none are handled after destroy.
		uiHandler.removeCallbacksAndMessages(null);
		// The worker's looper ends without handling queued background messages; a message already
		// being handled finishes first.
		workerThread.quit();
	}

	/** Runs on the worker thread. */
	public void handleBackgroundMessage(Message msg) {
	}

	/** Runs on the main thread. */
	public void handleUiMessage(Message msg) {
	}

	/** Adds the broadcast actions this activity listens to. */
	public void setupActions(ArrayList<String> actions) {
	}

	public void handleBroadcast(Context context, Intent intent) {
	}

	public void sendBackgroundMessage(Message msg) {
		backgroundHandler.sendMessage(msg);
	}

	public void sendEmptyBackgroundMessage(int what) {
		backgroundHandler.sendEmptyMessage(what);
	}

	public void sendEmptyBackgroundMessageDelayed(int what, long delayMillis) {
		backgroundHandler.sendEmptyMessageDelayed(what, delayMillis);
	}

	public void removeBackgroundMessages(int what) {
		backgroundHandler.removeMessages(what);
	}

	public void sendUiMessage(Message msg) {
		uiHandler.sendMessage(msg);
	}

	public void sendUiMessageDelayed(Message msg, long delayMillis) {
		uiHandler.sendMessageDelayed(msg, delayMillis);
	}

	public void sendEmptyUiMessage(int what) {
		uiHandler.sendEmptyMessage(what);
	}

	public void sendEmptyUiMessageDelayed(int what, long delayMillis) {
		uiHandler.sendEmptyMessageDelayed(what, delayMillis);
	}

	public void removeUiMessages(int what) {
		uiHandler.removeMessages(what);
	}
}

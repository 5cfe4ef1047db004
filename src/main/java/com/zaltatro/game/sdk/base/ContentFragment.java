/*
 * Gives each SDK screen fragment a named worker thread and a main-thread handler, both created in
 * onCreate and torn down in onDestroy. A subclass overrides handleBackgroundMessage and
 * handleUiMessage and passes work between them with the send and remove helpers, e.g. loading on
 * the worker and posting the result to the UI. A receiver is registered on the activity only when
 * setupActions adds actions, and every broadcast it gets goes to handleBroadcast.
 */
package com.zaltatro.game.sdk.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zaltatro.game.sdk.utils.ToastHelper;

import java.util.ArrayList;

/**
 * Fragment base of the SDK screens: a worker thread for network calls, a UI handler for the
 * results, and a receiver for the broadcast actions a subclass lists in setupActions.
 */
public class ContentFragment extends Fragment {

	private HandlerThread workerThread;
	private Handler backgroundHandler;
	private Handler uiHandler;
	private BroadcastReceiver receiver;
	/**
	 * The context the receiver was registered on, so onDestroy unregisters from that same one.
	 */
	private Context receiverContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Named after the concrete subclass, so each screen's worker can be told apart in thread
		// dumps.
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

		ArrayList<String> actions = new ArrayList<String>();
		// Called from inside onCreate, so an override cannot rely on state a subclass sets after
		// calling super.onCreate.
		setupActions(actions);
		if (!actions.isEmpty()) {
			IntentFilter filter = new IntentFilter();
			for (String action : actions) {
				filter.addAction(action);
			}
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					handleBroadcast(context, intent);
				}
			};
			receiverContext = getActivity();
			receiverContext.registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			receiverContext.unregisterReceiver(receiver);
			receiver = null;
		}
		// Queued messages are dropped before the worker quits; a load already running on the
		// worker can still post to uiHandler afterwards, which is why UI messages may arrive late.
		uiHandler.removeCallbacksAndMessages(null);
		backgroundHandler.removeCallbacksAndMessages(null);
		// After quit, sends to backgroundHandler are refused by its looper instead of run.
		workerThread.quit();
	}

	/**
	 * Only valid once the view has been created, e.g. from onActivityCreated.
	 */
	public View findChildView(int id) {
		return getView().findViewById(id);
	}

	/**
	 * Runs on the worker thread.
	 */
	public void handleBackgroundMessage(Message msg) {
	}

	/**
	 * Runs on the main thread; it may arrive after the fragment is detached.
	 */
	public void handleUiMessage(Message msg) {
	}

	/**
	 * Adds the broadcast actions this fragment listens to while it exists.
	 */
	public void setupActions(ArrayList<String> actions) {
	}

	public void handleBroadcast(Context context, Intent intent) {
	}

	public void sendBackgroundMessage(Message msg) {
		// These helpers need onCreate to have run; before it the handlers are still null.
		backgroundHandler.sendMessage(msg);
	}

	public void sendEmptyBackgroundMessage(int what) {
		backgroundHandler.sendEmptyMessage(what);
	}

	public void sendEmptyBackgroundMessageDelayed(int what, long delayMillis) {
		backgroundHandler.sendEmptyMessageDelayed(what, delayMillis);
	}

	public void removeBackgroundMessage(int what) {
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

	public void removeUiMessage(int what) {
		uiHandler.removeMessages(what);
	}

	/**
	 * Safe from any thread.
	 */
	public void showToast(String msg) {
		ToastHelper.showToast(msg);
	}

	public void hideSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Flag 0 hides the keyboard however it was shown.
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}

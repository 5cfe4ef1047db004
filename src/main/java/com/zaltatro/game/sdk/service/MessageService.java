/*
 * Polls a push-message endpoint on a timer and broadcasts each received message to one registered,
 * installed package. Start intents add or drop a package and its message-type level in
 * pendingPackages, which is saved as JSON through LocalStorage and reloaded on create. PollTask
 * runs on a daemon timer thread, fills messages and messageIds under the service lock, sets
 * fetching and posts to MessageHandler, which dispatches on the main thread and clears fetching.
 * Screen on and off rebuild the timer with a one-minute or one-hour period.
 */
package com.zaltatro.game.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.framework.base.BaseService;
import com.zaltatro.game.sdk.api.PushMessageApi;
import com.zaltatro.game.sdk.entity.MessageHttpResponse;
import com.zaltatro.game.sdk.entity.MessageInfo;
import com.zaltatro.game.sdk.prefs.AppSettings;
import com.zaltatro.game.sdk.utils.LocalStorage;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends BaseService {

	/**
	 * Static, so rescheduleTimer's last value sets the period for every later schedule.
	 */
	static long pollIntervalMs = 1 * 60 * 1000;

	List<MessageInfo> messages;

	MessageHandler handler;

	Timer pollTimer;

	PollTask pollTask;

	List<String> messageIds;

	/**
	 * Sent with each poll; onCreate replaces "0" with the saved value, and each response with a
	 * non-empty version updates and persists it.
	 */
	String syncToken = "0";

	/**
	 * Maps a package name to its message-type level; onStartCommand stores levels as digit strings
	 * such as "3", which the handler parses.
	 */
	HashMap<String, Object> pendingPackages;

	/**
	 * Set by the timer thread and cleared on the main thread by the handler, so a new poll is
	 * skipped until the previous batch has been dispatched. A rescheduled timer's task can start
	 * while the previous one still polls, so polls hold the service's lock.
	 */
	volatile boolean fetching = false;
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			if (action != null) {
				// Screen on polls at once and then every minute; screen off polls at once and then
				// every hour (60 * 60 * 1000 = 3,600,000 ms).
				if (action.equals(Intent.ACTION_SCREEN_ON)) {
					rescheduleTimer(1 * 60 * 1000);
				} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
					rescheduleTimer(60 * 60 * 1000);
				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private boolean isPackageInstalled(Context context, String sPackageName) {
		PackageManager mPm = context.getPackageManager();
		List<PackageInfo> pinfo = mPm.getInstalledPackages(0);
		for (int i = 0; i < pinfo.size(); i++) {
			if (pinfo.get(i).packageName.equalsIgnoreCase(sPackageName)) {
				return true;
			}
		}
		return false;
	}

	private void putMessageInfo(Intent mIntent, String messageid) {
		mIntent.putExtra("message_info_moreextra", messageid);
	}

	@Override
	public void onCreate() {
		registerScreenReceiver();
		pendingPackages = new HashMap<String, Object>();
		handler = new MessageHandler(this);
		messages = new ArrayList<MessageInfo>();
		pollTask = new PollTask();
		// true makes the timer thread a daemon; the first poll runs with zero delay.
		pollTimer = new Timer(true);
		syncToken = AppSettings.getPushMessageVersion(this);
		loadPendingPackages();
		pollTimer.schedule(pollTask, 0, pollIntervalMs);
	}

	private void loadPendingPackages() {
		String res = LocalStorage.load(getApplicationContext());
		boolean empty = TextUtils.isEmpty(res);
		try {
			if (!empty) {
				JSONObject jObj = new JSONObject(res);
				Iterator<String> iter = jObj.keys();
				if (iter != null)
					while (iter.hasNext()) {
						String key = iter.next();
						pendingPackages.put(key, jObj.get(key));
					}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		unregisterScreenReceiver();
		// Dropping queued handler messages keeps a pending dispatch from running after destroy.
		handler.removeCallbacksAndMessages(null);
		pollTimer.cancel();
		Intent intent = new Intent("com.zaltatro.game.sdk.service.destroy");
		sendBroadcast(intent);
	}

	void savePendingPackages() {
		String json = SdkCommonUtils.mapToJson(pendingPackages);
		LocalStorage.save(getApplicationContext(), json);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start intent without package_name changes nothing; messgae_config 1 registers the
		// package with its message_type, any other value removes it, and either change is saved at
		// once.
		String mPackage_name = intent.getStringExtra("package_name");
		int message_config = intent.getIntExtra("messgae_config", 0);
		int intent_msgtype = intent.getIntExtra("message_type", 0);
		if (!TextUtils.isEmpty(mPackage_name)) {
			if (message_config == 1) {
				pendingPackages.put(mPackage_name,intent_msgtype + "");
			} else {
				pendingPackages.remove(mPackage_name);
			}
			savePendingPackages();
		}
		// If the service is killed, the system restarts it with the last intent, so the
		// registration is applied again.
		return START_REDELIVER_INTENT;
	}

	private void registerScreenReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, filter);
	}

	private void unregisterScreenReceiver() {
		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
		}
	}

	private void rescheduleTimer(long period) {
		if (pollTimer != null) {
			pollIntervalMs = period;
			// A cancelled Timer takes no new tasks and a TimerTask cannot be scheduled twice, so
			// both are recreated.
			pollTimer.cancel();
			pollTimer.purge();
			pollTimer = new Timer(true);
			pollTask = new PollTask();
			pollTimer.schedule(pollTask, 0, pollIntervalMs);
		}
	}

	static class MessageHandler extends Handler {
		WeakReference<MessageService> serviceRef;

		public MessageHandler(MessageService ms) {
			serviceRef = new WeakReference<MessageService>(ms);
		}

		@Override
		public void handleMessage(Message msg) {
			MessageService ms = serviceRef.get();
			if (ms != null) {
				if (!ms.pendingPackages.isEmpty()) {
					int i = 0;
					for (MessageInfo info : ms.messages) {
						int type;
						try {
							type = Integer.parseInt(info.getType());
						} catch (NumberFormatException e) {
							// A message whose type is not a plain integer goes to no package.
							i++;
							continue;
						}
						Iterator<Map.Entry<String, Object>> iter = ms.pendingPackages
								.entrySet().iterator();

						while (iter.hasNext()) {
							Map.Entry<String, Object> entry = iter.next();
							// A package gets a message when its level is at least the message
							// type, so a package registered with "3" gets types 1 to 3 but not 4;
							// the break sends each message to the first matching installed package
							// in map iteration order only.
							if (Integer.parseInt((String) entry.getValue()) >= type) {
								if (ms.isPackageInstalled(ms, entry.getKey())) {
									Intent intent = new Intent(
											"com.zaltatro.game.sdk.receive.pushmessage");
									intent.setPackage(entry.getKey());
									// messages and messageIds share index i, which also advances
									// for skipped messages so the two lists stay aligned.
									ms.putMessageInfo(intent,
											ms.messageIds.get(i));
									ms.sendBroadcast(intent);
									break;
								}
							}
						}
						i++;
					}
					ms.fetching = false;
				} else {
					ms.fetching = false;
				}
			}
		}
	}

	private class PollTask extends TimerTask {

		@Override
		public void run() {
			synchronized (MessageService.this) {
				// While a batch waits for dispatch, a tick does nothing; a null response leaves
				// fetching false so the next tick tries again.
				if (!fetching) {
					PushMessageApi api = new PushMessageApi();
					MessageHttpResponse mr = api.queryPushMessages(syncToken);
					if (mr != null) {
						fetching = true;
						messages.clear();
						messageIds = mr.getMessageIds();
						if (!TextUtils.isEmpty(mr.getMesVersionId())) {
							syncToken = mr.getMesVersionId();
							AppSettings.savePushMessageVersion(getApplicationContext(),
									syncToken);
						}
						if (mr.getMessageInfoList() != null
								&& mr.getMessageInfoList().size() > 0) {
							messages.addAll(mr.getMessageInfoList());
						}
						// The handler was built on the thread that ran onCreate, so dispatch runs
						// there, outside this lock.
						handler.sendEmptyMessage(0);
					}
				}
			}
		}

	}
}

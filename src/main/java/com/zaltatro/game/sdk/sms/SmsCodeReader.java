package com.zaltatro.game.sdk.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS inbox for the verification code that was just sent. The listener is called
 * exactly once, on the UI thread: with the code, or with onFailed when no code arrived in time
 * or the inbox can't be read.
 */
public class SmsCodeReader {
	/** No message with a code arrived in time. */
	private static final int ERROR_TIMEOUT = 1;
	/** The inbox can't be read (e.g. no READ_SMS permission). */
	private static final int ERROR_READ = 2;

	private static final Uri INBOX = Uri.parse("content://sms/inbox");
	/**
	 * Four to six digits with no digit right before or after, and the first such run in a body
	 * wins. "Code 123456, valid 5 min" gives "123456", while "12345678" gives nothing rather than
	 * part of it.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	private final Context context;
	/**
	 * A main-looper handler, so observer callbacks, the timeout and finish all run on the UI
	 * thread; listener and observer need no locking.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ContentObserver observer;
	private OnCodeListener listener;
	private long startTime;

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			finish(null, ERROR_TIMEOUT);
		}
	};

	public interface OnCodeListener {
		void onFailed(int error);

		void onCodeFound(String code);
	}

	public SmsCodeReader(Context context) {
		this.context = context;
	}

	/**
	 * Watches for up to timeoutMs milliseconds for a message received from now on.
	 */
	public void startMonitor(int timeoutMs, OnCodeListener listener) {
		this.listener = listener;
		// Message dates have a one-second grain, so one arrived in the same second counts too.
		this.startTime = System.currentTimeMillis() - 1000;
		// One watch at a time: a new start replaces observer and listener, and only the newest
		// observer can be unregistered.
		observer = new ContentObserver(handler) {
			@Override
			public void onChange(boolean selfChange) {
				readInbox();
			}
		};
		try {
			// notifyForDescendants is true, so changes to rows under the inbox URI are reported
			// too.
			context.getContentResolver().registerContentObserver(INBOX, true, observer);
		} catch (Exception e) {
			// Posted rather than called, so onFailed still arrives on the UI thread, after
			// startMonitor returns.
			handler.post(new Runnable() {
				@Override
				public void run() {
					finish(null, ERROR_READ);
				}
			});
			return;
		}
		// Armed only once registering succeeded; on failure the return above skips it.
		handler.postDelayed(timeout, timeoutMs);
	}

	/** Stops watching; the listener is not called any more. */
	public void unregister() {
		// Repeats do nothing: removing an unposted runnable has no effect, and the observer check
		// guards the rest.
		handler.removeCallbacks(timeout);
		if (observer != null) {
			context.getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}
		listener = null;
	}

	private void readInbox() {
		Cursor cursor = null;
		try {
			// Only messages dated from startTime on, newest first, so the latest code wins over an
			// older one still in the window.
			cursor = context.getContentResolver().query(INBOX, new String[] { "body" },
					"date >= ?", new String[] { String.valueOf(startTime) }, "date desc");
			// If no message matches, the watch keeps running until the next change or the timeout.
			while (cursor != null && cursor.moveToNext()) {
				String body = cursor.getString(0);
				// A null body counts as empty and doesn't match.
				Matcher m = CODE.matcher(body == null ? "" : body);
				if (m.find()) {
					finish(m.group(), 0);
					return;
				}
			}
		} catch (Exception e) {
			// Any query failure, such as a missing READ_SMS permission, ends the watch with
			// ERROR_READ.
			finish(null, ERROR_READ);
		} finally {
			// Closed even when finish has already run above.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void finish(String code, int error) {
		// Read before unregister nulls it, so the listener is called once; a later timeout or
		// change finds null and returns.
		OnCodeListener l = listener;
		unregister();
		if (l == null) {
			return;
		}
		if (code != null) {
			l.onCodeFound(code);
		} else {
			l.onFailed(error);
		}
	}
}

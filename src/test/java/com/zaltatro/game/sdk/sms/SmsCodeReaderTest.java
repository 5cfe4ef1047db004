/*
 * Drives SmsCodeReader on Robolectric's main looper and records each listener callback as a string
 * in calls, so the tests check both what arrived and how many times. One test lets the 8000 ms
 * window run out with no inbox change. The other registers Inbox under the "sms" authority and
 * sends a change notice on an inbox message URI. The reader then queries the inbox and reports the
 * code found in the message body.
 */
package com.zaltatro.game.sdk.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmsCodeReaderTest {
    /**
     * Both callbacks append here, and the tests compare its toString, for example "[failed 1]". A
     * second callback would add a second element, so the assertions also check that the listener
     * fired only once.
     */
    private final List<String> calls = new ArrayList<String>();
    private final SmsCodeReader.OnCodeListener listener = new SmsCodeReader.OnCodeListener() {
        @Override
        public void onFailed(int error) {
            calls.add("failed " + error);
        }

        @Override
        public void onCodeFound(String code) {
            calls.add("code " + code);
        }
    };

    /** An inbox holding one new message. */
    public static class Inbox extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has only the "body" column and ignores the projection, selection and
            // order it is given, so any query the reader makes gets this one row.
            MatrixCursor cursor = new MatrixCursor(new String[] { "body" });
            // The body also holds the digit 5 in its validity note, yet the test expects only
            // 482913 back.
            cursor.addRow(new Object[] { "【游戏】验证码 482913，5分钟内有效" });
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void noMessageInTimeFailsOnceWithTimeout() {
        new SmsCodeReader(RuntimeEnvironment.getApplication()).startMonitor(8000, listener);

        // 7900 ms is just under the 8000 ms passed to startMonitor, so no callback may have fired
        // yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7900));
        assertEquals(0, calls.size());
        // Another 10 s runs well past the deadline. Exactly one failure with error 1 must be
        // recorded; a repeated timeout would make the list longer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("[failed 1]", calls.toString());
    }

    @Test
    public void aNewMessageGivesItsCodeOnce() {
        Robolectric.setupContentProvider(Inbox.class, "sms");
        Context context = RuntimeEnvironment.getApplication();
        new SmsCodeReader(context).startMonitor(8000, listener);

        // The change notice on an inbox message URI is what makes the reader query the inbox. The
        // 10 s idle after it also passes the 8000 ms deadline, so the list must hold the code and
        // no timeout failure.
        context.getContentResolver().notifyChange(Uri.parse("content://sms/inbox/7"), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("[code 482913]", calls.toString());
    }
}

/*
 * Tests the message list reached from the user centre against a fake server holding 21 messages.
 * The list loads them newest first in pages of 20, and a footer tap fetches the rest. Opening a
 * message marks it read in the list, in the centre's unread count and on the server, and deleting
 * one updates the same three places. Helpers poll adapter counts and view text, then idle the main
 * looper so list rows exist before they are read.
 */
package com.zaltatro.game.sdk.ui.activity;

import static com.calbelio.hundou.GamePlay.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.calbelio.hundou.GamePlay;
import com.zaltatro.game.sdk.api.online.KGPlatform;
import com.zaltatro.game.sdk.utils.ResourceIds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Messages, from the user centre: the paged list, reading one, deleting one. */
@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {
	private GamePlay play;

	@After
	public void tearDown() {
		play.stop();
	}

	@Test
	public void pagesAreLoadedAMessageIsReadAndOneDeleted() throws Exception {
		play = GamePlay.start();
		play.server.addAccount("player01", "secret1", null);
		// 21 messages are one more than a page, so the second page holds a single message.
		for (int i = 1; i <= 21; i++) {
			play.server.addMessage("消息" + i, "内容" + i);
		}
		play.logIn("player01", "secret1");
		KGPlatform.enterUserCenter(play.game);
		final UserCenterActivity center = GamePlay.next(play.game, UserCenterActivity.class);
		waitForText(center, "kg_user_center_unread", "21封未读");
		GamePlay.tap(center, "kg_user_center_messages");
		final MessageListActivity list = GamePlay.next(center, MessageListActivity.class);
		final ListView listView = (ListView) GamePlay.view(list, "kg_listView");
		// The first page stops at 20, newest first; each title carries two trailing spaces.
		waitForRows(listView, 20);
		assertEquals("消息21  ", rowText(listView, 0, "kg_tv_title"));

		// the footer loads the next page, the last one
		GamePlay.click(list, "kg_loading_tips");
		waitForRows(listView, 21);
		// After the last page the footer is removed.
		assertEquals(0, listView.getFooterViewsCount());

		// reading the newest marks it read in the list, on the server and in the user centre
		listView.getChildAt(0).findViewById(ResourceIds.getIdId(list, "kg_layout_content")).performClick();
		MessageDetailActivity detail = GamePlay.next(list, MessageDetailActivity.class);
		waitForText(detail, "kg_msg_title", "消息21");
		assertEquals("内容21", text(detail, "kg_msg_text"));
		// Idling runs posted main-thread updates, so the list and the centre show the read before
		// they are checked. The title's right-hand compound drawable, index 2, is then gone on row
		// 0 but still set on row 1.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(rowTitle(listView, 0).getCompoundDrawables()[2]);
		assertNotNull(rowTitle(listView, 1).getCompoundDrawables()[2]);
		assertEquals("20封未读", text(center, "kg_user_center_unread"));
		GamePlay.waitUntil("the read mark", new Callable<Boolean>() {
			public Boolean call() {
				return play.server.requests("NewSdkVendor/messageaction").size() == 1;
			}
		});
		assertEquals("readmessage", play.server.requests("NewSdkVendor/messageaction").get(0).get("action"));

		// deleting the next one, still unread
		GamePlay.click(list, "kg_layer_right_image");
		shadowOf(Looper.getMainLooper()).idle();
		// Row 1 is 消息20, still unread. After it is deleted the list is back to 20 rows with 消息19
		// in its place, the count drops to 19, and the server gets delmessage with messageids 20.
		listView.getChildAt(1).findViewById(ResourceIds.getIdId(list, "kg_iv_delete")).performClick();
		waitForRows(listView, 20);
		assertEquals("消息19  ", rowText(listView, 1, "kg_tv_title"));
		assertEquals("19封未读", text(center, "kg_user_center_unread"));
		assertEquals("delmessage", play.server.requests("NewSdkVendor/messageaction").get(1).get("action"));
		assertEquals("20", play.server.requests("NewSdkVendor/messageaction").get(1).get("messageids"));
	}

	/**
	 * Counts adapter items minus footers, so the figure is right whether or not the loading footer
	 * is attached. Idling afterwards lays the rows out for getChildAt.
	 */
	private static void waitForRows(final ListView listView, final int rows) {
		GamePlay.waitUntil(rows + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return listView.getAdapter().getCount() - listView.getFooterViewsCount() == rows;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitForText(final android.app.Activity screen, final String id, final String expected) {
		GamePlay.waitUntil(expected, new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(text(screen, id));
			}
		});
	}

	/**
	 * row indexes laid-out child views, so the rows must be laid out first, as waitForRows does.
	 */
	private static TextView rowTitle(ListView listView, int row) {
		return (TextView) listView.getChildAt(row).findViewById(ResourceIds.getIdId(listView.getContext(), "kg_tv_title"));
	}

	private static String rowText(ListView listView, int row, String id) {
		return ((TextView) listView.getChildAt(row).findViewById(ResourceIds.getIdId(listView.getContext(), id))).getText().toString();
	}
}

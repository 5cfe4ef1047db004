/*
 * Gives an account two payments on GamePlay's server, opens charge history from the user centre
 * and checks the list rows. Rows come newest first, each with amount, option, type and today's
 * date. The private text helper finds a view by resource name inside a given list child.
 */
package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calbelio.hundou.GamePlay;
import com.zaltatro.game.sdk.api.online.KGPlatform;
import com.zaltatro.game.sdk.utils.ResourceIds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

/** Charge history, from the user centre: the account's payments as the server lists them. */
@RunWith(RobolectricTestRunner.class)
public class ChargeHistoryActivityTest {
	private GamePlay play;

	@After
	public void tearDown() {
		play.stop();
	}

	@Test
	public void listsThePaymentsNewestFirst() throws Exception {
		play = GamePlay.start();
		play.server.addAccount("player01", "secret1", null);
		play.server.addPayment("player01", "支付宝", "6", "充值");
		play.server.addPayment("player01", "酷币", "10", "消费");
		play.logIn("player01", "secret1");
		KGPlatform.enterUserCenter(play.game);
		UserCenterActivity center = GamePlay.next(play.game, UserCenterActivity.class);
		GamePlay.tap(center, "kg_user_center_charge_history");
		final ChargeHistoryActivity history = GamePlay.next(center, ChargeHistoryActivity.class);
		final ListView list = (ListView) GamePlay.view(history, "kg_listView");
		GamePlay.waitUntil("the records", new Callable<Boolean>() {
			public Boolean call() {
				// Three items are the blank header plus the two payments.
				return list.getAdapter().getCount() == 3;
			}
		});
		// Idling lets the list lay out its child views before getChildAt reads them.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, GamePlay.view(history, "kg_layout_charge_history").getVisibility());
		// row 0 is the list's blank header
		assertEquals("+ 10", text(list, 1, "kg_tv_money"));
		assertEquals("消费", text(list, 1, "kg_tv_option"));
		assertEquals("酷币", text(list, 1, "kg_tv_type"));
		// The row shows today's date as yyyy-MM-dd, formatted here in the root locale.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()), text(list, 1, "kg_tv_time"));
		assertEquals("+ 6", text(list, 2, "kg_tv_money"));
		assertEquals("支付宝", text(list, 2, "kg_tv_type"));
	}

	/**
	 * getChildAt counts laid-out children, so row is a position on screen, with 0 being the
	 * header.
	 */
	private static String text(ListView list, int row, String id) {
		return ((TextView) list.getChildAt(row).findViewById(ResourceIds.getIdId(list.getContext(), id))).getText().toString();
	}
}

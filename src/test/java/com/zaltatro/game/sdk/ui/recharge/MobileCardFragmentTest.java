/*
 * Drives the phone-card tab. The card number and password are checked on the client, and the order
 * goes to the test server as charge type 28. The screen then polls RechargeStatus for that order
 * behind a countdown. The paid case marks the order paid on the server partway through polling and
 * waits for event 6. The timeout case steps a simulated clock past the countdown and expects a
 * toast, a retry button and an enabled quit button. The last case orders with a failed rate
 * lookup, then retries a failed status query and sees the countdown start again at 180.
 */
package com.zaltatro.game.sdk.ui.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calbelio.hundou.GamePlay;
import com.zaltatro.game.sdk.ui.activity.RechargeActivity;
import com.zaltatro.game.sdk.ui.activity.RechargeCentre;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/** A phone card in the recharge centre: the card checked, the order placed, its status polled. */
@RunWith(RobolectricTestRunner.class)
public class MobileCardFragmentTest {
	private GamePlay play;

	@After
	public void tearDown() {
		play.stop();
	}

	/**
	 * Opens the centre and switches to the phone-card tab, returning only once the preview shows
	 * 100 coins, so the rate has loaded before any card is entered.
	 */
	private RechargeActivity openMobileCard() throws Exception {
		play = GamePlay.enter();
		RechargeActivity recharge = RechargeCentre.open(play, 0);
		RechargeCentre.click(recharge, "kg_rechargetab_rb_mobilecard");
		RechargeCentre.waitText(recharge, "kg_tv_recharge_can_get_gold", "100元宝");
		return recharge;
	}

	/** Enters the card and confirms the order; the player then waits for the result. */
	private void submitCard(RechargeActivity recharge) {
		GamePlay.type(recharge, "kg_et_recharge_mobile_sn_code", "12345678");
		GamePlay.type(recharge, "kg_et_recharge_mobile_passwd", "87654321");
		RechargeCentre.click(recharge, "kg_btn_recharge_submit");
		// The confirm dialog's third line states what this card order grants; the test pins it at
		// 80 coins.
		assertEquals("您将获得：80元宝", RechargeCentre.dialogText("kg_dialog_message_tv3"));
		GamePlay.clickInDialog("kg_common_dialog_btn_ok");
		// The waiting layout replaces the form, and status polling runs from this point.
		RechargeCentre.waitShown(recharge, "kg_waitting_result_layout");
	}

	@Test
	public void theOrderIsPendingUntilItIsPaid() throws Exception {
		final RechargeActivity recharge = openMobileCard();
		submitCard(recharge);
		Map<String, String> order = play.server.requests("Recharge/Recharge").get(0);
		assertEquals("28", order.get("chargetype"));
		assertEquals("12345678", order.get("phonecardid"));
		assertEquals("87654321", order.get("phonecardpwd"));
		// The same 10-yuan default as the other tabs, sent in hundredths as 1000.
		assertEquals("1000", order.get("money"));
		GamePlay.waitUntil("a status query", new Callable<Boolean>() {
			public Boolean call() {
				return !play.server.requests("Recharge/RechargeStatus").isEmpty();
			}
		});
		// The first status query names the order the server created most recently.
		assertEquals(play.server.lastOrder(), play.server.requests("Recharge/RechargeStatus").get(0).get("orderid"));
		// Uses endsWith because the button text starts with a running countdown such as (180).
		assertTrue(RechargeCentre.text(recharge, "kg_btn_check_result").endsWith("正在查询充值结果，请稍后…"));
		// The quit button stays disabled while a query is running.
		assertFalse(RechargeCentre.shown(recharge, "kg_btn_quit_kugou").isEnabled());
		assertFalse(GamePlay.events().contains(6));

		// Marking the order paid on the server lets a later poll see success, which raises event
		// 6.
		play.server.markPaid(play.server.lastOrder());
		GamePlay.waitForEvent(6);
		assertTrue(RechargeCentre.event(6).contains("orderid=" + play.server.lastOrder()));
		assertEquals("恭喜主人，成功充值100元宝!", RechargeCentre.text(recharge, "kg_tv_result"));
	}

	@Test
	public void badCardDetailsAreRefusedAndAnUnpaidOrderStopsBeingPolledAfterThreeMinutes() throws Exception {
		RechargeActivity recharge = openMobileCard();
		// A seven-digit card number is rejected with the card-number message.
		GamePlay.type(recharge, "kg_et_recharge_mobile_sn_code", "1234567");
		RechargeCentre.click(recharge, "kg_btn_recharge_submit");
		assertEquals("充值卡号格式不正确", RechargeCentre.text(recharge, "kg_tv_recharge_mobile_error_tips"));
		GamePlay.type(recharge, "kg_et_recharge_mobile_sn_code", "12345678");
		// A letter in the password is rejected with the password message; neither rejection
		// reaches the server.
		GamePlay.type(recharge, "kg_et_recharge_mobile_passwd", "8765432a");
		RechargeCentre.click(recharge, "kg_btn_recharge_submit");
		assertEquals("密码格式不正确", RechargeCentre.text(recharge, "kg_tv_recharge_mobile_error_tips"));
		assertTrue(play.server.requests("Recharge/Recharge").isEmpty());

		submitCard(recharge);
		// 185 one-second steps run the clock past the 180-second countdown with a few seconds to
		// spare.
		for (int second = 0; second < 185; second++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// Background loopers whose threads are still alive are idled too, so any work handed
			// to them during a step runs before the next second.
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
					shadowOf(looper).idle();
				}
			}
		}
		// A final idle lets the toast posted at the timeout appear.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("由于网络延时，未能及时查询到结果", ShadowToast.getTextOfLatestToast());
		assertEquals("重新查询", RechargeCentre.text(recharge, "kg_btn_check_result"));
		assertTrue(RechargeCentre.shown(recharge, "kg_btn_quit_kugou").isEnabled());
		// Polling must have continued across the whole window, with at least 15 status queries.
		assertTrue(play.server.requests("Recharge/RechargeStatus").size() >= 15);
		assertFalse(GamePlay.events().contains(6));
	}

	@Test
	public void aFailedRateKeepsTheChosenValueAndARetryAfterAFailedQueryCountsFrom180() throws Exception {
		play = GamePlay.enter();
		// Refusing GameInfo makes the rate lookup fail, so the tab shows an error in place of a
		// coin preview.
		play.server.refuse("Game/GameInfo", "服务器繁忙");
		RechargeActivity recharge = RechargeCentre.open(play, 0);
		RechargeCentre.click(recharge, "kg_rechargetab_rb_mobilecard");
		RechargeCentre.waitText(recharge, "kg_tv_recharge_can_get_gold", "获取兑换比例出错");
		submitCard(recharge);
		// Even without a rate, the default choice is still ordered as 10 yuan.
		assertEquals("1000", play.server.requests("Recharge/Recharge").get(0).get("money"));

		// A refused status query ends the wait and turns the button into a manual check, with quit
		// enabled.
		play.server.refuse("Recharge/RechargeStatus", "查询失败");
		RechargeCentre.waitText(recharge, "kg_btn_check_result", "查看本次游戏充值结果");
		assertTrue(RechargeCentre.shown(recharge, "kg_btn_quit_kugou").isEnabled());
		// Passing null lifts the refusal so the manual check can reach the server.
		play.server.refuse("Recharge/RechargeStatus", null);
		RechargeCentre.click(recharge, "kg_btn_check_result");
		RechargeCentre.waitText(recharge, "kg_btn_check_result", "正在查询充值结果");
		// The retried query starts its countdown again at 180.
		assertEquals("(180)正在查询充值结果，请稍后…", RechargeCentre.text(recharge, "kg_btn_check_result"));
	}
}

/*
 * Drives the Kubi top-up screen end to end through the GamePlay harness and its fake server. Each
 * test launches the game, waits for the rates to load, opens the recharge centre's Kubi tab and
 * then the top-up screen, and checks what the screen shows and which Recharge requests reach the
 * server. Payment outcomes are steered through the stubbed UnionPay activity and the fake server's
 * bonus, refusal and paid-order hooks. Results travel back through returnResult, from each screen
 * to the one that opened it.
 */
package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calbelio.hundou.GamePlay;
import com.unionpay.uppay.PayActivity;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Kubi top-up, opened from the recharge centre's Kubi tab when the balance is short: Alipay or
 * bank card, or a phone card whose order QueryKubiRechargeResultActivity polls.
 */
@RunWith(RobolectricTestRunner.class)
public class KubiRechargeActivityTest {
	/**
	 * Created by openTopUp and stopped in tearDown after each test.
	 */
	private GamePlay play;
	/**
	 * Recharge centre under the top-up screen; it is the target when the top-up returns its
	 * result.
	 */
	private RechargeActivity recharge;

	@After
	public void tearDown() {
		play.stop();
		// The next test loads the rates (and bonus) of its own server.
		PayManager.setRatioReady(false);
	}

	/** With the bonus Kubi that the server offers on a top-up. */
	private ActivityController<KubiRechargeActivity> openTopUp(int bonus) throws Exception {
		play = GamePlay.install();
		// The bonus goes on the fake server before launch, ahead of the rate load that the test
		// then waits for.
		play.server.setBonus(bonus);
		play.launch();
		GamePlay.waitForEvent(1);
		// The recharge centre is opened only after the rates are ready, so the top-up screen's
		// Kubi figures are not checked against an unfinished load.
		GamePlay.waitUntil("the rates", new Callable<Boolean>() {
			public Boolean call() {
				return PayManager.isRatioReady();
			}
		});
		recharge = RechargeCentre.open(play, 0);
		RechargeCentre.click(recharge, "kg_rechargetab_rb_kubi");
		RechargeCentre.click(recharge, "kg_btn_recharge_kubi");
		ActivityController<KubiRechargeActivity> topUp = RechargeCentre.openForResult(KubiRechargeActivity.class);
		// A fresh player starts with a zero balance, shown as 0.0.
		assertEquals("酷币余额：0.0酷币", GamePlay.text(topUp.get(), "kg_kubi_info"));
		return topUp;
	}

	@Test
	public void anUnpaidAlipayTopUpFailsAndAPaidBankCardOneIsCredited() throws Exception {
		ActivityController<KubiRechargeActivity> topUp = openTopUp(0);
		KubiRechargeActivity screen = topUp.get();
		// With a bonus of 0, typing 20 gives exactly 20 Kubi and no "+bonus" part.
		GamePlay.type(screen, "kg_et_custom_num", "20");
		assertEquals("可获得酷币数：20酷币", GamePlay.text(screen, "kg_tv_recharge_can_get_gold"));
		GamePlay.click(screen, "kg_btn_summit");
		RechargeCentre.waitDialog(ConfirmDialog.class);
		assertEquals("支付宝交易失败：用户中途取消", RechargeCentre.dialogText("kg_dialog_message_tv"));
		// The failed Alipay attempt still reached the server: the first order carries chargetype
		// 29, and the typed 20 goes as money 2000, a factor of 100.
		Map<String, String> order = play.server.requests("Recharge/Recharge").get(0);
		assertEquals("29", order.get("chargetype"));
		assertEquals("2000", order.get("money"));
		GamePlay.clickInDialog("kg_common_dialog_btn_ok");

		GamePlay.click(screen, "kg_kubi_recharge_type");
		RechargeCentre.choose("银行卡");
		GamePlay.click(screen, "kg_btn_summit");
		// Backing out of the card screen must hide the loading view again so the form can be
		// submitted once more.
		RechargeCentre.backOutOfUnionPay(screen);
		assertEquals(View.GONE, GamePlay.view(screen, "kg_loadingView").getVisibility());
		// Only this second card attempt is stubbed to succeed; it becomes the second Recharge
		// request, with chargetype 34.
		PayActivity.setNextResult("success");
		GamePlay.click(screen, "kg_btn_summit");
		RechargeCentre.payWithUnionPay(screen);
		assertEquals("34", play.server.requests("Recharge/Recharge").get(1).get("chargetype"));
		assertEquals("恭喜主人，成功充值20.0酷币", GamePlay.text(screen, "kg_tv_result"));
		assertEquals("酷币余额：20.0酷币", GamePlay.text(screen, "kg_tv_remain"));

		GamePlay.click(screen, "kg_btn_back_to_game");
		// Returning to the centre carries the new 20.0 balance into its tips bar, and its own
		// submit button is shown.
		RechargeCentre.returnResult(recharge, topUp);
		assertEquals("酷币余额：20.0酷币", RechargeCentre.text(recharge, "kg_common_tips_bar_other_info"));
		assertTrue(RechargeCentre.shown(recharge, "kg_btn_summit").isShown());
	}

	@Test
	public void anAmountTooLargeIsRefusedAndAPhoneCardShowsWhatItCreditsWithTheBonus() throws Exception {
		KubiRechargeActivity screen = openTopUp(5).get();
		// An amount this large counts as 0 Kubi, leaving only the bonus of 5, and submitting it is
		// refused with a toast.
		GamePlay.type(screen, "kg_et_custom_num", "99999999999");
		assertEquals("可获得酷币数：0酷币+5酷币", GamePlay.text(screen, "kg_tv_recharge_can_get_gold"));
		GamePlay.click(screen, "kg_btn_summit");
		assertEquals("请输入正确金额", ShadowToast.getTextOfLatestToast());

		GamePlay.click(screen, "kg_kubi_recharge_type");
		// After the switch to a phone card the line shows 8.0 Kubi plus the bonus of 5; neither
		// step has sent a Recharge request.
		RechargeCentre.choose("移动话费卡");
		assertEquals("可获得酷币数：8.0酷币+5酷币", GamePlay.text(screen, "kg_tv_recharge_can_get_gold"));
		assertTrue(play.server.requests("Recharge/Recharge").isEmpty());
	}

	@Test
	public void aPhoneCardTopUpIsPolledUntilItIsPaid() throws Exception {
		ActivityController<KubiRechargeActivity> topUp = openTopUp(0);
		KubiRechargeActivity screen = topUp.get();
		// No amount is typed: the phone card path takes a card number and password, and its
		// confirm dialog shows 8 Kubi.
		GamePlay.click(screen, "kg_kubi_recharge_type");
		RechargeCentre.choose("移动话费卡");
		GamePlay.type(screen, "kg_et_recharge_mobile_sn_code", "12345678");
		GamePlay.type(screen, "kg_et_recharge_mobile_passwd", "87654321");
		GamePlay.click(screen, "kg_btn_summit");
		assertEquals("您将获得：8酷币", RechargeCentre.dialogText("kg_dialog_message_tv3"));
		GamePlay.clickInDialog("kg_common_dialog_btn_ok");

		ActivityController<QueryKubiRechargeResultActivity> query =
				RechargeCentre.openForResult(QueryKubiRechargeResultActivity.class);
		Map<String, String> order = play.server.requests("Recharge/Recharge").get(0);
		assertEquals("28", order.get("chargetype"));
		assertEquals("12345678", order.get("phonecardid"));
		GamePlay.waitUntil("a status query", new Callable<Boolean>() {
			public Boolean call() {
				return !play.server.requests("Recharge/RechargeStatus").isEmpty();
			}
		});
		// While a query is running, the quit button stays disabled and event 6 has not been sent.
		assertFalse(GamePlay.view(query.get(), "kg_btn_quit_kugou").isEnabled());
		assertFalse(GamePlay.events().contains(6));

		// A query that fails ends the countdown; the player's retry counts down from 180 again.
		play.server.refuse("Recharge/RechargeStatus", "查询失败");
		final QueryKubiRechargeResultActivity queryScreen = query.get();
		GamePlay.waitUntil("the failed query", new Callable<Boolean>() {
			public Boolean call() {
				return GamePlay.view(queryScreen, "kg_btn_quit_kugou").isEnabled();
			}
		});
		assertEquals("查看本次游戏充值结果", GamePlay.text(queryScreen, "kg_btn_check_result"));
		// With the refusal set to null, the player's retry reaches the server normally.
		play.server.refuse("Recharge/RechargeStatus", null);
		GamePlay.click(queryScreen, "kg_btn_check_result");
		RechargeCentre.waitText(queryScreen, "kg_btn_check_result", "正在查询充值结果");
		assertEquals("(180)正在查询充值结果，请稍后…", GamePlay.text(queryScreen, "kg_btn_check_result"));

		// Marking the order paid on the server ends the polling: event 6 carries the order id, and
		// the result returned to the top-up screen shows 8.0 Kubi credited.
		play.server.markPaid(play.server.lastOrder());
		GamePlay.waitForEvent(6);
		assertTrue(RechargeCentre.event(6).contains("orderid=" + play.server.lastOrder()));
		RechargeCentre.returnResult(screen, query);
		assertEquals("恭喜主人，成功充值8.0酷币", GamePlay.text(screen, "kg_tv_result"));
	}
}

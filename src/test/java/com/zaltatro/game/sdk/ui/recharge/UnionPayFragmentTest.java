/*
 * Covers the bank-card tab, which places the order and then hands the player to UnionPay's
 * PayActivity. The paid case sets a success result before submitting and waits for event 6 and the
 * success panel. The cancel case first backs out of the pay screen and then pays without a success
 * result, expecting the failure dialog and a Cancelpay report. The last case starts the game
 * without server rates, waits until PayManager reports its ratio ready, and checks that a failed
 * GameInfo or an oversize amount never produces an order. PayManager's ratio flag is static, which
 * is why tearDown clears it.
 */
package com.zaltatro.game.sdk.ui.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.calbelio.hundou.GamePlay;
import com.unionpay.uppay.PayActivity;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.ui.activity.RechargeActivity;
import com.zaltatro.game.sdk.ui.activity.RechargeCentre;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

/** UnionPay in the recharge centre: the order through the bridge, then UnionPay's pay screen. */
@RunWith(RobolectricTestRunner.class)
public class UnionPayFragmentTest {
	private GamePlay play;

	@After
	public void tearDown() {
		play.stop();
		// The next test loads the rates of its own server.
		PayManager.setRatioReady(false);
	}

	/**
	 * Opens the bank-card tab and waits for the 100-coin preview, at which point the submit button
	 * carries the UnionPay label.
	 */
	private RechargeActivity openUnionPay() throws Exception {
		play = GamePlay.enter();
		RechargeActivity recharge = RechargeCentre.open(play, 0);
		RechargeCentre.click(recharge, "kg_rechargetab_rb_bankcard");
		RechargeCentre.waitText(recharge, "kg_tv_currency_num", "可获得游戏币：100元宝");
		assertEquals("去银联支付", RechargeCentre.text(recharge, "kg_btn_summit"));
		return recharge;
	}

	@Test
	public void aPaidOrderSendsEvent6AndShowsTheSuccessPanel() throws Exception {
		RechargeActivity recharge = openUnionPay();
		// Set before the click so the pay screen returns success.
		PayActivity.setNextResult("success");
		RechargeCentre.click(recharge, "kg_btn_summit");
		RechargeCentre.payWithUnionPay(recharge);

		GamePlay.waitForEvent(6);
		Map<String, String> order = play.server.requests("Recharge/Recharge").get(0);
		// UnionPay orders carry charge type 34 and the same 1000 for 10 yuan.
		assertEquals("34", order.get("chargetype"));
		assertEquals("1000", order.get("money"));
		assertTrue(RechargeCentre.event(6).contains("orderid=" + order.get("outorderid")));
		assertEquals("恭喜主人，成功充值100元宝!", RechargeCentre.text(recharge, "kg_tv_result"));
	}

	@Test
	public void anUnpaidOrderGivesTheFailureDialog() throws Exception {
		final RechargeActivity recharge = openUnionPay();
		RechargeCentre.click(recharge, "kg_btn_summit");
		// Backing out of the pay screen removes the loading view and brings the tabs back, so the
		// player can submit again.
		RechargeCentre.backOutOfUnionPay(recharge);
		assertEquals(View.GONE, GamePlay.view(recharge, "kg_loadingView").getVisibility());
		assertTrue(RechargeCentre.shown(recharge, "kg_rechargetab_rg").isShown());

		RechargeCentre.click(recharge, "kg_btn_summit");
		// No success result is set this time, and the answer from the pay screen leads to the
		// cancel dialog.
		RechargeCentre.payWithUnionPay(recharge);

		RechargeCentre.waitDialog(ConfirmDialog.class);
		assertEquals("用户取消了支付！", RechargeCentre.dialogText("kg_dialog_message_tv"));
		GamePlay.waitUntil("the cancel report", new Callable<Boolean>() {
			public Boolean call() {
				return !play.server.requests("Recharge/Cancelpay").isEmpty();
			}
		});
		// The cancel report carries the order's charge type, 34.
		assertEquals("34", play.server.requests("Recharge/Cancelpay").get(0).get("chargetype"));
		assertFalse(GamePlay.events().contains(6));
		assertTrue(RechargeCentre.shown(recharge, "kg_btn_summit").isShown());
	}

	@Test
	public void noAmountIsPaidWhenTheRateFailsOrTheTypedAmountIsTooLarge() throws Exception {
		// install and launch are separate here so the server can be told to send no rates before
		// the game starts.
		play = GamePlay.install();
		play.server.withoutRates();
		play.launch();
		// Waits for event 1 and then, separately, for PayManager's ratio flag.
		GamePlay.waitForEvent(1);
		GamePlay.waitUntil("the rates", new Callable<Boolean>() {
			public Boolean call() {
				return PayManager.isRatioReady();
			}
		});
		// With GameInfo refused, the tab's preview shows the server's message instead of coins.
		play.server.refuse("Game/GameInfo", "服务器繁忙");
		RechargeActivity recharge = RechargeCentre.open(play, 0);
		RechargeCentre.click(recharge, "kg_rechargetab_rb_bankcard");
		RechargeCentre.waitText(recharge, "kg_tv_currency_num", "服务器繁忙");
		RechargeCentre.click(recharge, "kg_btn_summit");
		assertEquals("请输入有效的金额", ShadowToast.getTextOfLatestToast());

		RechargeCentre.click(recharge, "kg_pay_other_num_text");
		((TextView) RechargeCentre.shown(recharge, "kg_et_custom_num")).setText("99999999999");
		assertEquals("请输入有效金额", RechargeCentre.text(recharge, "kg_tv_currency_num"));
		// Cleared so the toast checked next is a new one, not the toast from the first refusal.
		ShadowToast.reset();
		RechargeCentre.click(recharge, "kg_btn_summit");
		assertEquals("请输入有效的金额", ShadowToast.getTextOfLatestToast());
		// Neither refusal produced an order.
		assertTrue(play.server.requests("Recharge/Recharge").isEmpty());
	}
}

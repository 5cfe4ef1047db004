/*
 * Tests the screen for a fixed amount of 30 that the player's Kubi balance does not cover. The
 * missing part is bought first by Alipay or bank card, and once the fake server credits it the app
 * converts the whole 30 Kubi into coins. openNotEnough logs in a registered player with a set
 * balance, opens the recharge centre and this screen, and checks the split it shows. The tests
 * then drive payment and check the Recharge and Kbtocoin requests, event 6 and the returned
 * result.
 */
package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.calbelio.hundou.GamePlay;
import com.unionpay.uppay.PayActivity;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/**
 * A fixed amount that the Kubi balance does not cover, opened from the recharge centre's Kubi
 * tab: the rest is topped up with Alipay, then the whole amount is paid with Kubi.
 */
@RunWith(RobolectricTestRunner.class)
public class NotEnoughKubiRechargeActivityTest {
	/**
	 * Created by openNotEnough; tearDown stops it.
	 */
	private GamePlay play;
	private RechargeActivity recharge;

	@After
	public void tearDown() {
		play.stop();
	}

	/** A registered player with the Kubi is to pay 30. */
	private ActivityController<NotEnoughKubiRechargeActivity> openNotEnough(float kubi) throws Exception {
		play = GamePlay.enter();
		play.server.addAccount("kubi01", "secret1", null);
		play.server.setKubi("kubi01", kubi);
		RechargeCentre.login(play, "kubi01", "secret1");
		recharge = RechargeCentre.open(play, 30);
		RechargeCentre.click(recharge, "kg_rechargetab_rb_kubi");
		RechargeCentre.click(recharge, "kg_btn_recharge_no_kubi");
		ActivityController<NotEnoughKubiRechargeActivity> notEnough =
				RechargeCentre.openForResult(NotEnoughKubiRechargeActivity.class);
		NotEnoughKubiRechargeActivity screen = notEnough.get();
		assertEquals("支付金额：30元", GamePlay.text(screen, "kg_kubi_info"));
		// kubi is a float, so for 10 the text reads 支付10.0酷币, and the rest, 30 - 10, reads
		// 支付20.0元.
		assertEquals("支付" + kubi + "酷币", GamePlay.text(screen, "kg_kubi_recharge_value"));
		assertEquals("支付" + (30 - kubi) + "元", GamePlay.text(screen, "kg_other_recharge_value"));
		// At this rate, 30 gives 300 coins.
		RechargeCentre.waitText(screen, "kg_tv_recharge_can_get_gold", "可获得游戏币数：300元宝");
		return notEnough;
	}

	@Test
	public void theRestIsPaidByAlipayThenTheWholeAmountWithKubi() throws Exception {
		ActivityController<NotEnoughKubiRechargeActivity> notEnough = openNotEnough(10);
		PayTask.setNextResultStatus("9000");
		GamePlay.click(notEnough.get(), "kg_btn_summit");
		// Alipay tells the server, which credits the top-up, before the app pays with Kubi.
		long end = System.currentTimeMillis() + 10000;
		// Polls for up to 10 seconds for the order the Alipay step created, then marks it paid so
		// the Kubi step can go on.
		while (play.server.lastOrder() == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		play.server.markPaid(play.server.lastOrder());

		GamePlay.waitForEvent(6);
		Map<String, String> order = play.server.requests("Recharge/Recharge").get(0);
		// The top-up covers only the rest, 20 sent as money 2000 with directcharge 0, while
		// Kbtocoin spends the full 30 Kubi.
		assertEquals("2000", order.get("money"));
		assertEquals("0", order.get("directcharge"));
		assertEquals("30", play.server.requests("NewSdkKuGou/Kbtocoin").get(0).get("kubinum"));
		assertTrue(RechargeCentre.event(6).contains("orderid=" + order.get("outorderid")));
		RechargeCentre.returnResult(recharge, notEnough);
		assertEquals("恭喜主人，成功充值300元宝!", RechargeCentre.text(recharge, "kg_tv_result"));
	}

	@Test
	public void anUnpaidTopUpGivesTheFailureDialogAndNoKubiIsSpent() throws Exception {
		ActivityController<NotEnoughKubiRechargeActivity> notEnough = openNotEnough(10);
		// Without a stubbed Alipay status the top-up fails, so the Kubi step never runs: there is
		// no Kbtocoin request and no event 6, and the screen stays open.
		GamePlay.click(notEnough.get(), "kg_btn_summit");
		RechargeCentre.waitDialog(ConfirmDialog.class);
		assertEquals("支付宝交易失败：用户中途取消", RechargeCentre.dialogText("kg_dialog_message_tv"));
		assertTrue(play.server.requests("NewSdkKuGou/Kbtocoin").isEmpty());
		assertFalse(notEnough.get().isFinishing());
		assertFalse(GamePlay.events().contains(6));
	}

	@Test
	public void aBankCardPaysTheExactRestOfAFractionalBalanceAfterTheCardScreenIsBackedOutOf() throws Exception {
		// A balance of 9.5 leaves 20.5 to pay, sent as money 2050.
		ActivityController<NotEnoughKubiRechargeActivity> notEnough = openNotEnough(9.5f);
		NotEnoughKubiRechargeActivity screen = notEnough.get();
		GamePlay.click(screen, "kg_kubi_recharge_type");
		RechargeCentre.choose("银行卡");
		GamePlay.click(screen, "kg_btn_summit");
		RechargeCentre.backOutOfUnionPay(screen);
		assertEquals(View.GONE, GamePlay.view(screen, "kg_loadingView").getVisibility());

		PayActivity.setNextResult("success");
		GamePlay.click(screen, "kg_btn_summit");
		// The card payment goes through UPPayBridgeActivity to PayActivity, whose tn extra is the
		// order the server then marks paid.
		ActivityController<UPPayBridgeActivity> bridge = RechargeCentre.openForResult(UPPayBridgeActivity.class);
		ActivityController<PayActivity> pay = RechargeCentre.openForResult(PayActivity.class);
		// The bank tells the server, which credits the top-up, before the app pays with Kubi.
		play.server.markPaid(pay.getIntent().getStringExtra("tn"));
		// Results go back innermost first: from the card screen to the bridge, then from the
		// bridge to this screen.
		RechargeCentre.returnResult(bridge.get(), pay);
		RechargeCentre.returnResult(screen, bridge);

		GamePlay.waitForEvent(6);
		Map<String, String> order = play.server.requests("Recharge/Recharge").get(0);
		assertEquals("34", order.get("chargetype"));
		assertEquals("2050", order.get("money"));
		assertEquals("30", play.server.requests("NewSdkKuGou/Kbtocoin").get(0).get("kubinum"));
	}
}

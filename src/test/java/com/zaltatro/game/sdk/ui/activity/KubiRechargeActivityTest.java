package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calbelio.hundou.GamePlay;
import com.unionpay.uppay.PayActivity;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Kubi top-up, opened from the recharge centre's Kubi tab when the balance is short: Alipay or
 * bank card, or a phone card whose order QueryKubiRechargeResultActivity polls.
 */
@RunWith(RobolectricTestRunner.class)
public class KubiRechargeActivityTest {
	private GamePlay play;
	private RechargeActivity recharge;

	@After
	public void tearDown() {
		play.stop();
	}

	private ActivityController<KubiRechargeActivity> openTopUp() throws Exception {
		play = GamePlay.enter();
		recharge = RechargeCentre.open(play, 0);
		RechargeCentre.click(recharge, "kg_rechargetab_rb_kubi");
		RechargeCentre.click(recharge, "kg_btn_recharge_kubi");
		ActivityController<KubiRechargeActivity> topUp = RechargeCentre.openForResult(KubiRechargeActivity.class);
		assertEquals("酷币余额：0.0酷币", GamePlay.text(topUp.get(), "kg_kubi_info"));
		return topUp;
	}

	@Test
	public void anUnpaidAlipayTopUpFailsAndAPaidBankCardOneIsCredited() throws Exception {
		ActivityController<KubiRechargeActivity> topUp = openTopUp();
		KubiRechargeActivity screen = topUp.get();
		GamePlay.type(screen, "kg_et_custom_num", "20");
		assertEquals("可获得酷币数：20酷币", GamePlay.text(screen, "kg_tv_recharge_can_get_gold"));
		GamePlay.click(screen, "kg_btn_summit");
		RechargeCentre.waitDialog(ConfirmDialog.class);
		assertEquals("支付宝交易失败：用户中途取消", RechargeCentre.dialogText("kg_dialog_message_tv"));
		Map<String, String> order = play.server.requests("Recharge/Recharge").get(0);
		assertEquals("29", order.get("chargetype"));
		assertEquals("2000", order.get("money"));
		GamePlay.clickInDialog("kg_common_dialog_btn_ok");

		GamePlay.click(screen, "kg_kubi_recharge_type");
		RechargeCentre.choose("银行卡");
		PayActivity.setNextResult("success");
		GamePlay.click(screen, "kg_btn_summit");
		RechargeCentre.payWithUnionPay(screen);
		assertEquals("34", play.server.requests("Recharge/Recharge").get(1).get("chargetype"));
		assertEquals("恭喜主人，成功充值20.0酷币", GamePlay.text(screen, "kg_tv_result"));
		assertEquals("酷币余额：20.0酷币", GamePlay.text(screen, "kg_tv_remain"));

		GamePlay.click(screen, "kg_btn_back_to_game");
		RechargeCentre.returnResult(recharge, topUp);
		assertEquals("酷币余额：20.0酷币", RechargeCentre.text(recharge, "kg_common_tips_bar_other_info"));
		assertTrue(RechargeCentre.shown(recharge, "kg_btn_summit").isShown());
	}

	@Test
	public void aPhoneCardTopUpIsPolledUntilItIsPaid() throws Exception {
		ActivityController<KubiRechargeActivity> topUp = openTopUp();
		KubiRechargeActivity screen = topUp.get();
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
		assertFalse(GamePlay.view(query.get(), "kg_btn_quit_kugou").isEnabled());
		assertFalse(GamePlay.events().contains(6));

		play.server.markPaid(play.server.lastOrder());
		GamePlay.waitForEvent(6);
		assertTrue(RechargeCentre.event(6).contains("orderid=" + play.server.lastOrder()));
		RechargeCentre.returnResult(screen, query);
		assertEquals("恭喜主人，成功充值8.0酷币", GamePlay.text(screen, "kg_tv_result"));
	}
}

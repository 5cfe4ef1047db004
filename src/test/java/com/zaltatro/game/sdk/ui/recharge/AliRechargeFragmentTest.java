/*
 * Drives the Alipay tab of the recharge centre from start to finish through the GamePlay harness:
 * open the centre, read the preview, submit, then let the stubbed PayTask answer. The paid case
 * sets PayTask's next result status before the click and waits for game event 6. It then checks
 * the order the test server received against what the event and the success panel show. The
 * refusal case shows that bad amounts never reach the server. It then lets a typed amount through
 * to a cancelled payment, which must bring up the failure dialog and a Cancelpay report for that
 * same order.
 */
package com.zaltatro.game.sdk.ui.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.calbelio.hundou.GamePlay;
import com.zaltatro.game.sdk.api.online.KGPlatform;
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

/** Alipay in the recharge centre: the coins preview, the order, then Alipay's answer. */
@RunWith(RobolectricTestRunner.class)
public class AliRechargeFragmentTest {
	/**
	 * Created by each test; tearDown stops it so the next test starts from a fresh game and
	 * server.
	 */
	private GamePlay play;

	@After
	public void tearDown() {
		play.stop();
	}

	@Test
	public void aPaidOrderSendsEvent6AndShowsTheSuccessPanel() throws Exception {
		play = GamePlay.enter();
		RechargeActivity recharge = RechargeCentre.open(play, 0);
		String name = KGPlatform.getCurrentUser().getNickName();
		assertEquals("当前账号：" + name, RechargeCentre.text(recharge, "kg_common_tips_bar_content_text"));
		assertEquals("1元 = 10元宝", RechargeCentre.text(recharge, "kg_common_tips_bar_exchange_ratio"));
		// The default choice previews 100 coins, which at the shown rate of 10 coins per yuan is
		// 10 yuan.
		RechargeCentre.waitText(recharge, "kg_tv_currency_num", "可获得游戏币：100元宝");

		// Must be set before the click, since the stubbed PayTask answers the coming payment with
		// this status.
		PayTask.setNextResultStatus("9000");
		RechargeCentre.click(recharge, "kg_btn_summit");
		GamePlay.waitForEvent(6);
		Map<String, String> order = play.server.requests("Recharge/Recharge").get(0);
		assertEquals("29", order.get("chargetype"));
		// The 10 yuan from the preview goes out as 1000, so the server receives the amount in
		// hundredths of a yuan.
		assertEquals("1000", order.get("money"));
		assertEquals(name, order.get("username"));
		// Event 6 must carry the outorderid the client itself sent, which ties the event to this
		// order.
		assertTrue(RechargeCentre.event(6).contains("orderid=" + order.get("outorderid")));
		RechargeCentre.waitShown(recharge, "kg_tv_result");
		assertEquals("恭喜主人，成功充值100元宝!", RechargeCentre.text(recharge, "kg_tv_result"));
		assertEquals("星游账号：" + name, RechargeCentre.text(recharge, "kg_tv_username"));
		// On success the bind-phone row stays hidden and the payment tabs are removed, leaving the
		// result panel.
		assertFalse(GamePlay.view(recharge, "kg_ll_bindphone").isShown());
		assertEquals(View.GONE, GamePlay.view(recharge, "kg_rechargetab_rg").getVisibility());
	}

	@Test
	public void noAmountIsRefusedAndAnUnpaidOrderGivesTheFailureDialog() throws Exception {
		play = GamePlay.enter();
		RechargeActivity recharge = RechargeCentre.open(play, 0);
		// Choosing a custom amount while the field is still empty leaves no valid preview.
		RechargeCentre.click(recharge, "kg_pay_other_num_text");
		assertEquals("请输入有效金额", RechargeCentre.text(recharge, "kg_tv_currency_num"));
		RechargeCentre.click(recharge, "kg_btn_summit");
		assertEquals("请输入有效的金额", ShadowToast.getTextOfLatestToast());
		// An amount this large is refused in the same way as an empty one.
		GamePlay.type(recharge, "kg_et_custom_num", "99999999999");
		assertEquals("请输入有效金额", RechargeCentre.text(recharge, "kg_tv_currency_num"));
		// Clears the earlier toast so the next assertion proves that a second toast was raised.
		ShadowToast.reset();
		RechargeCentre.click(recharge, "kg_btn_summit");
		assertEquals("请输入有效的金额", ShadowToast.getTextOfLatestToast());
		assertTrue(play.server.requests("Recharge/Recharge").isEmpty());

		GamePlay.type(recharge, "kg_et_custom_num", "25");
		// 25 yuan previews 250 coins and is ordered as 2500.
		RechargeCentre.waitText(recharge, "kg_tv_currency_num", "250元宝");
		RechargeCentre.click(recharge, "kg_btn_summit");
		RechargeCentre.waitDialog(ConfirmDialog.class);
		assertEquals("支付宝交易失败：用户中途取消", RechargeCentre.dialogText("kg_dialog_message_tv"));
		Map<String, String> order = play.server.requests("Recharge/Recharge").get(0);
		assertEquals("2500", order.get("money"));
		// The cancel report arrives after the dialog, so the test polls for it rather than reading
		// it at once.
		GamePlay.waitUntil("the cancel report", new Callable<Boolean>() {
			public Boolean call() {
				return !play.server.requests("Recharge/Cancelpay").isEmpty();
			}
		});
		assertEquals(order.get("outorderid"), play.server.requests("Recharge/Cancelpay").get(0).get("orderid"));
		assertFalse(GamePlay.events().contains(6));
		assertTrue(RechargeCentre.shown(recharge, "kg_btn_summit").isShown());
	}
}

/*
 * Tests the screen that buys game coins directly with money, opened by the Kubi tab's no-Kubi
 * button. Each test enters the game, opens the recharge centre with an amount of 0 and then this
 * screen, and drives its amount field, payment type and submit button. Outcomes come from the
 * stubbed Alipay PayTask and UnionPay screens. The tests check the Recharge requests on the fake
 * server, event 6 and what returns to the centre.
 */
package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.calbelio.hundou.GamePlay;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

/** Game coins paid without Kubi, opened from the recharge centre's Kubi tab. */
@RunWith(RobolectricTestRunner.class)
public class NoKubiRechargeActivityTest {
	/**
	 * Created by openNoKubi; tearDown stops it.
	 */
	private GamePlay play;
	/**
	 * Recharge centre under the no-Kubi screen; it is the target of returnResult.
	 */
	private RechargeActivity recharge;

	@After
	public void tearDown() {
		play.stop();
	}

	private ActivityController<NoKubiRechargeActivity> openNoKubi() throws Exception {
		play = GamePlay.enter();
		recharge = RechargeCentre.open(play, 0);
		RechargeCentre.click(recharge, "kg_rechargetab_rb_kubi");
		RechargeCentre.click(recharge, "kg_btn_recharge_no_kubi");
		ActivityController<NoKubiRechargeActivity> noKubi = RechargeCentre.openForResult(NoKubiRechargeActivity.class);
		assertEquals("酷币余额：0.0酷币", GamePlay.text(noKubi.get(), "kg_kubi_info"));
		// No rate gives coins for 0: the screen asks the server, and the player types after its answer.
		RechargeCentre.waitText(noKubi.get(), "kg_tv_recharge_can_get_gold", "可获得游戏币数：0元宝");
		return noKubi;
	}

	@Test
	public void aPaidOrderSendsEvent6AndTheCentreShowsTheCoins() throws Exception {
		ActivityController<NoKubiRechargeActivity> noKubi = openNoKubi();
		GamePlay.type(noKubi.get(), "kg_et_custom_num", "10");
		// At this server's rate, typing 10 gives 100 coins, and the order carries money 1000,
		// again a factor of 100.
		RechargeCentre.waitText(noKubi.get(), "kg_tv_recharge_can_get_gold", "可获得游戏币数：100元宝");
		// The next Alipay call is stubbed to report this status before submitting; the unpaid test
		// leaves it unset and gets the cancel dialog.
		PayTask.setNextResultStatus("9000");
		GamePlay.click(noKubi.get(), "kg_btn_summit");

		GamePlay.waitForEvent(6);
		Map<String, String> order = play.server.requests("Recharge/Recharge").get(0);
		assertEquals("29", order.get("chargetype"));
		assertEquals("1000", order.get("money"));
		// Event 6 names the paid order by the outorderid the app sent with it.
		assertTrue(RechargeCentre.event(6).contains("orderid=" + order.get("outorderid")));
		RechargeCentre.returnResult(recharge, noKubi);
		assertEquals("恭喜主人，成功充值100元宝!", RechargeCentre.text(recharge, "kg_tv_result"));
	}

	@Test
	public void noAmountIsRefusedAndAnUnpaidOrderGivesTheFailureDialog() throws Exception {
		final ActivityController<NoKubiRechargeActivity> noKubi = openNoKubi();
		// An empty amount and an oversized one are both refused; resetting the toasts between them
		// proves the second refusal shows its own toast.
		GamePlay.click(noKubi.get(), "kg_btn_summit");
		assertEquals("请输入正确金额", ShadowToast.getTextOfLatestToast());
		GamePlay.type(noKubi.get(), "kg_et_custom_num", "99999999999");
		ShadowToast.reset();
		GamePlay.click(noKubi.get(), "kg_btn_summit");
		assertEquals("请输入正确金额", ShadowToast.getTextOfLatestToast());
		GamePlay.type(noKubi.get(), "kg_et_custom_num", "10");
		// A valid amount without a stubbed Alipay status sends one order and shows the failure
		// dialog. The screen stays open and no event 6 is sent.
		GamePlay.click(noKubi.get(), "kg_btn_summit");
		RechargeCentre.waitDialog(ConfirmDialog.class);
		assertEquals("支付宝交易失败：用户中途取消", RechargeCentre.dialogText("kg_dialog_message_tv"));
		assertEquals(1, play.server.requests("Recharge/Recharge").size());
		assertFalse(noKubi.get().isFinishing());
		assertFalse(GamePlay.events().contains(6));
	}

	@Test
	public void aBankPaymentBackedOutOfOrCancelledShowsTheFormAgain() throws Exception {
		ActivityController<NoKubiRechargeActivity> noKubi = openNoKubi();
		NoKubiRechargeActivity screen = noKubi.get();
		GamePlay.click(screen, "kg_kubi_recharge_type");
		RechargeCentre.choose("银行卡");
		GamePlay.type(screen, "kg_et_custom_num", "10");
		GamePlay.click(screen, "kg_btn_summit");
		// Backing out of the card screen and a cancelled card payment both hide the loading view
		// and keep the form open; the cancel also shows a dialog.
		RechargeCentre.backOutOfUnionPay(screen);
		assertEquals(View.GONE, GamePlay.view(screen, "kg_loadingView").getVisibility());

		GamePlay.click(screen, "kg_btn_summit");
		RechargeCentre.payWithUnionPay(screen);
		assertEquals("用户取消了支付！", RechargeCentre.dialogText("kg_dialog_message_tv"));
		GamePlay.clickInDialog("kg_common_dialog_btn_ok");
		assertEquals(View.GONE, GamePlay.view(screen, "kg_loadingView").getVisibility());
		assertFalse(screen.isFinishing());
	}
}

/*
 * Covers the Kubi tab. A test account gets a Kubi balance set on the server, logs in, and the tab
 * shows that balance and a 100-coin preview. The paid case checks the Kbtocoin request, event 6
 * with its order id, the client's new balance and the result panel. The refusal case shows two
 * separate limits. The client rejects amounts above the balance it holds. The server rejects when
 * its own balance is lower than the one the client believes.
 */
package com.zaltatro.game.sdk.ui.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;

import com.calbelio.hundou.GamePlay;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.ui.activity.RechargeActivity;
import com.zaltatro.game.sdk.ui.activity.RechargeCentre;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Kubi to game coins in the recharge centre: the balance, then paying with Kubi. */
@RunWith(RobolectricTestRunner.class)
public class RechargeKubiFragmentTest {
	private GamePlay play;

	@After
	public void tearDown() {
		play.stop();
	}

	/** A registered player with 50 Kubi logs in and opens the Kubi tab. */
	private RechargeActivity openKubi() throws Exception {
		play = GamePlay.enter();
		play.server.addAccount("kubi01", "secret1", null);
		play.server.setKubi("kubi01", 50);
		RechargeCentre.login(play, "kubi01", "secret1");
		RechargeActivity recharge = RechargeCentre.open(play, 0);
		RechargeCentre.click(recharge, "kg_rechargetab_rb_kubi");
		// The balance is shown as a decimal, 50.0.
		assertEquals("酷币余额：50.0酷币", RechargeCentre.text(recharge, "kg_common_tips_bar_other_info"));
		RechargeCentre.waitText(recharge, "kg_tv_currency_num", "可获得游戏币：100元宝");
		return recharge;
	}

	@Test
	public void kubiPayForGameCoins() throws Exception {
		RechargeActivity recharge = openKubi();
		RechargeCentre.click(recharge, "kg_btn_summit");
		// 10 Kubi buys 100 coins, so one Kubi is worth 10 coins here.
		assertEquals("兑换类型：乐游酷币兑换\n充值酷币：10酷币\n您将获得：100元宝",
				RechargeCentre.dialogText("kg_dialog_message_tv"));
		GamePlay.clickInDialog("kg_common_dialog_btn_ok");

		GamePlay.waitForEvent(6);
		Map<String, String> payment = play.server.requests("NewSdkKuGou/Kbtocoin").get(0);
		assertEquals("kubi01", payment.get("username"));
		assertEquals("10", payment.get("kubinum"));
		assertTrue(RechargeCentre.event(6).contains("orderid=" + payment.get("outorderid")));
		// After paying 10, the client's balance falls from 50 to 40.
		assertEquals(40f, UserManager.getInstance().getCurrentUser().getKubiNum(), 0);
		assertEquals("恭喜主人，成功充值100元宝!", RechargeCentre.text(recharge, "kg_tv_result"));
		assertTrue(RechargeCentre.shown(recharge, "kg_btn_continue_to_recharge").isShown());
		assertFalse(GamePlay.view(recharge, "kg_ll_modify_psw").isShown());
	}

	@Test
	public void aShortBalanceIsRefusedHereAndByTheServer() throws Exception {
		RechargeActivity recharge = openKubi();
		// The oversize amount is set straight on the custom field, and the summit click refuses it
		// with a toast.
		RechargeCentre.click(recharge, "kg_pay_other_num_text");
		((TextView) RechargeCentre.shown(recharge, "kg_et_custom_num")).setText("99999999999");
		RechargeCentre.click(recharge, "kg_btn_summit");
		assertEquals("请输入有效的金额", ShadowToast.getTextOfLatestToast());

		// Grid item 4 costs more than the 50 held, so the client refuses it before any request is
		// sent.
		shadowOf((GridView) RechargeCentre.shown(recharge, "kg_gridview")).performItemClick(4);
		RechargeCentre.click(recharge, "kg_btn_summit");
		assertEquals("请输入小于酷币余额的有效金额", ShadowToast.getTextOfLatestToast());

		shadowOf((GridView) RechargeCentre.shown(recharge, "kg_gridview")).performItemClick(0);
		// Only the server's balance falls to 5. The client still holds 50, so it lets the first
		// grid item through to the confirm dialog.
		play.server.setKubi("kubi01", 5);
		RechargeCentre.click(recharge, "kg_btn_summit");
		GamePlay.clickInDialog("kg_common_dialog_btn_ok");
		RechargeCentre.waitDialog(ConfirmDialog.class);
		assertEquals("酷币余额不足", RechargeCentre.dialogText("kg_dialog_message_tv"));
		// There is exactly one Kbtocoin request, because the earlier refusals never reached the
		// server.
		assertEquals(1, play.server.requests("NewSdkKuGou/Kbtocoin").size());
		assertFalse(GamePlay.events().contains(6));
	}
}

/*
 * These tests drive the recharge centre from the game through KGPlatform.enterRechargeCenter,
 * using GamePlay to start the game and RechargeCentre to open, read and click the shown pay tab.
 * In the first test a guest sees a checking progress dialog and is upgraded by a RegisterV2
 * request that carries its guest name, and the submit text then follows the checked tab. In the
 * second, a fixed amount hides the mobile-card tab and prices every tab. The third cuts the
 * network before launch; the screen then finishes at once and starts register by phone with the
 * amount.
 */
package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.calbelio.hundou.GamePlay;
import com.zaltatro.game.sdk.api.online.KGPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The recharge centre: opened from the game, a guest is upgraded first; its pay tabs. */
@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {
	/**
	 * Each test assigns this first, and tearDown stops it.
	 */
	private GamePlay play;

	@After
	public void tearDown() {
		play.stop();
	}

	@Test
	public void aGuestIsUpgradedFirstThenPicksAmongThePayTabs() throws Exception {
		play = GamePlay.enter();
		String guest = KGPlatform.getCurrentUser().getUserName();
		KGPlatform.enterRechargeCenter(play.game);
		RechargeActivity recharge = GamePlay.next(play.game, RechargeActivity.class);
		ProgressDialog checking = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog is read straight after the screen opens, before any tab is checked.
		assertEquals("正在检测支付安全环境，请稍候...", shadowOf(checking).getMessage().toString());

		// open enters the centre again without an amount and returns only once the tab RadioGroup
		// has a checked button.
		recharge = RechargeCentre.open(play, 0);
		// Index 0 is the upgrade request, so it must carry the guest name read before entering.
		Map<String, String> upgrade = play.server.requests("NewSdkKuGou/RegisterV2").get(0);
		assertEquals("3", upgrade.get("regtype"));
		assertEquals(guest, upgrade.get("tempname"));
		assertTrue(KGPlatform.getCurrentUser().isRegistered());
		assertEquals("充值中心", GamePlay.text(recharge, "kg_layer_title_text"));
		assertEquals("去支付宝支付", RechargeCentre.text(recharge, "kg_btn_summit"));
		// RechargeCentre looks ids up only among shown views, so after each tab switch the button
		// text comes from the newly shown tab.
		RechargeCentre.click(recharge, "kg_rechargetab_rb_bankcard");
		assertEquals("去银联支付", RechargeCentre.text(recharge, "kg_btn_summit"));
		RechargeCentre.click(recharge, "kg_rechargetab_rb_mobilecard");
		assertEquals("立即充值", RechargeCentre.text(recharge, "kg_btn_recharge_submit"));
		RechargeCentre.click(recharge, "kg_rechargetab_rb_kubi");
		// The balance reads zero for the account just upgraded from a guest.
		assertEquals("酷币余额：0.0酷币", RechargeCentre.text(recharge, "kg_common_tips_bar_other_info"));
	}

	@Test
	public void aFixedAmountIsShownOnEachTabAndLeavesOutTheMobileCard() throws Exception {
		play = GamePlay.enter();
		// A positive amount makes open call the two-argument enterRechargeCenter.
		RechargeActivity recharge = RechargeCentre.open(play, 30);
		// GamePlay.view is used because the tab is GONE, and RechargeCentre.text only finds shown
		// views.
		assertEquals(View.GONE, GamePlay.view(recharge, "kg_rechargetab_rb_mobilecard").getVisibility());
		assertEquals("支付：30元", RechargeCentre.text(recharge, "kg_common_tips_bar_money_num"));
		// The converted amount is polled with waitText rather than read once.
		RechargeCentre.waitText(recharge, "kg_tv_currency_num", "300元宝");
		RechargeCentre.click(recharge, "kg_rechargetab_rb_kubi");
		assertEquals("支付：30酷币", RechargeCentre.text(recharge, "kg_common_tips_bar_money_num"));
	}

	@Test
	public void withNoAccountThePlayerIsSentToRegisterWithTheAmount() throws Exception {
		// install without launch, so the network can be removed before the game starts.
		play = GamePlay.install();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		play.launch();
		KGPlatform.enterRechargeCenter(play.game, 30);
		Intent intent = shadowOf(play.game).getNextStartedActivity();
		// Only create() is run on the started intent; the screen must already be finishing at that
		// point.
		ActivityController<RechargeActivity> opened = Robolectric.buildActivity(RechargeActivity.class, intent).create();
		assertTrue(opened.get().isFinishing());
		opened.destroy();

		assertEquals("为了您充值安全，请先注册成正式账号", ShadowToast.getTextOfLatestToast());
		Intent register = shadowOf(opened.get()).getNextStartedActivity();
		assertEquals(RegisterByPhoneActivity.class.getName(), register.getComponent().getClassName());
		assertEquals(2, register.getIntExtra("from_key", 0));
		assertEquals(30, register.getIntExtra("fixed_money_num", 0));
		// Event 1 is never reported to the game on this path.
		assertFalse(GamePlay.events().contains(1));
	}
}

package com.zaltatro.game.sdk.ui.activity;

import static com.calbelio.hundou.GamePlay.click;
import static com.calbelio.hundou.GamePlay.text;
import static com.calbelio.hundou.GamePlay.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.calbelio.hundou.GamePlay;
import com.zaltatro.game.sdk.api.online.KGPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * User centre job: opened from the game (KGPlatform.enterUserCenter), it shows the account as the
 * server's getUserInfo returns it, and again when the player comes back to it; a number typed on
 * the bind screen opened from it stays when the game was ended in the background; a guest is
 * offered to activate or change account.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {
	/**
	 * Each test sets this before anything else, and tearDown stops it.
	 */
	private GamePlay play;

	@After
	public void tearDown() {
		play.stop();
	}

	@Test
	public void showsTheAccountFromTheServerAndThePhoneBoundFromIt() throws Exception {
		play = GamePlay.start();
		play.server.addAccount("player01", "secret1", null);
		play.logIn("player01", "secret1");
		// One message, so the unread count is expected as "1封未读".
		play.server.addMessage("欢迎", "欢迎来到游戏");

		KGPlatform.enterUserCenter(play.game);
		// Built by hand from the started intent so that the test holds the controller and can
		// pause and resume the screen.
		ActivityController<UserCenterActivity> opened = Robolectric.buildActivity(UserCenterActivity.class,
				shadowOf(play.game).getNextStartedActivity()).setup();
		final UserCenterActivity center = opened.get();
		assertEquals("player01", text(center, "kg_user_center_account"));
		assertEquals("未绑定", text(center, "kg_user_center_phone"));
		GamePlay.waitUntil("the unread count", new Callable<Boolean>() {
			public Boolean call() {
				return "1封未读".equals(text(center, "kg_user_center_unread"));
			}
		});
		// Opening the screen asks for getUserInfo exactly once.
		assertEquals(1, play.server.requests("NewSdkKuGou/getUserInfo").size());

		// A phone bound from its row, then Back to the user centre.
		GamePlay.tap(center, "kg_user_center_bind_phone");
		BindPhoneActivity bind = GamePlay.next(center, BindPhoneActivity.class);
		// Paused while the bind screen is in front, so that resuming it below goes through the
		// return path that shows the bound phone.
		opened.pause();
		type(bind, "kg_et_phone_number", "13722334455");
		BindPhoneActivityTest.sendCode(bind, 4);
		type(bind, "kg_et_auth_code", play.server.smsCode("13722334455"));
		click(bind, "kg_btn_confirm");
		BindPhoneActivityTest.waitForResult(bind, "恭喜你成功绑定手机号码！");
		bind.onBackPressed();
		assertTrue(bind.isFinishing());
		opened.resume();
		assertEquals("13722334455", text(center, "kg_user_center_phone"));
	}

	@Test
	public void aNumberTypedToBindStaysWhenTheGameWasEndedInTheBackground() throws Exception {
		play = GamePlay.start();
		play.server.addAccount("player01", "secret1", null);
		play.logIn("player01", "secret1");
		KGPlatform.enterUserCenter(play.game);
		UserCenterActivity center = GamePlay.next(play.game, UserCenterActivity.class);
		GamePlay.tap(center, "kg_user_center_bind_phone");
		Intent intent = shadowOf(center).getNextStartedActivity();
		ActivityController<BindPhoneActivity> bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup();
		type(bind.get(), "kg_et_phone_number", "13722334455");

		// The player switches away, the system ends the game, and the player comes back.
		Bundle saved = new Bundle();
		// This is the order in which the system ends a screen in the background: pause, stop,
		// save, destroy.
		bind.pause().stop().saveInstanceState(saved).destroy();
		// The same intent with the saved bundle stands for the player coming back; the typed
		// number comes only from the bundle.
		BindPhoneActivity back = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup(saved).get();
		assertEquals("13722334455", text(back, "kg_et_phone_number"));
	}

	@Test
	public void aGuestIsOfferedToActivateOrChangeAccount() throws Exception {
		play = GamePlay.enter();
		KGPlatform.enterUserCenter(play.game);
		UserCenterActivity center = GamePlay.next(play.game, UserCenterActivity.class);
		// A guest gets the dialog as soon as the screen opens.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		GamePlay.clickInDialog("kg_get_activate_account_button");
		assertFalse(dialog.isShowing());
		Intent register = shadowOf(center).getNextStartedActivity();
		assertEquals(RegisterByPhoneActivity.class.getName(), register.getComponent().getClassName());
		assertEquals(7, register.getIntExtra("from_key", 0));

		// Opened a second time, because the first dialog was closed by the activate button.
		KGPlatform.enterUserCenter(play.game);
		center = GamePlay.next(play.game, UserCenterActivity.class);
		GamePlay.clickInDialog("kg_changer_account_button");
		Intent login = shadowOf(center).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(3, login.getIntExtra("from_key", 0));
		// Nothing to ask the server with: no request, no "login expired" toast.
		Thread.sleep(500);
		assertTrue(play.server.requests("NewSdkKuGou/getUserInfo").isEmpty());
	}
}

/*
 * Exercises the login screen through the GamePlay harness. Each test reaches it either by
 * KGPlatform.changeAccount on a running game or from the loading dialog's change-account link. It
 * then types into the fields and checks the tips shown, the requests the fake server receives, the
 * game events recorded and the current user. A helper polls the wrong-tips text, because a server
 * answer lands asynchronously, while local checks are visible as soon as the click returns.
 */
package com.zaltatro.game.sdk.ui.activity;

import static com.calbelio.hundou.GamePlay.click;
import static com.calbelio.hundou.GamePlay.clickInDialog;
import static com.calbelio.hundou.GamePlay.text;
import static com.calbelio.hundou.GamePlay.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;

import com.calbelio.hundou.GamePlay;
import com.calbelio.hundou.MainActivity;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.game.sdk.api.online.KGPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The login screen: opened by the game's changeAccount (from_key 3) or by the loading dialog's
 * change-account link (from_key 4); its checks, the server's answer, and what the game gets.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * Created by each test, either by enter or by install then launch; tearDown stops it.
	 */
	private GamePlay play;

	@After
	public void tearDown() {
		play.stop();
	}

	/**
	 * Polls instead of reading once, for tips that are set only after the server answers.
	 */
	private static void waitForTip(final LoginActivity login, final String tip) {
		GamePlay.waitUntil(tip, new Callable<Boolean>() {
			public Boolean call() {
				return tip.equals(text(login, "kg_login_wrong_tips"));
			}
		});
	}

	@Test
	public void changeAccountRefusesEmptyFieldsAndAWrongPasswordThenSwitchesAndRestartsTheGame() throws Exception {
		play = GamePlay.enter();
		play.server.addAccount("player1", "secret1", null);
		KGPlatform.changeAccount(play.game);
		LoginActivity login = GamePlay.next(play.game, LoginActivity.class);

		// Checks run in field order: an empty username is reported before the password is looked
		// at.
		click(login, "kg_start_login_button");
		assertEquals("用户名不能为空", text(login, "kg_login_wrong_tips"));
		type(login, "kg_login_username", "player1");
		click(login, "kg_start_login_button");
		assertEquals("密码不能为空", text(login, "kg_login_wrong_tips"));
		// A password such as abc is refused on the device with the same wording as a wrong one;
		// none of these three attempts sends a Login request.
		type(login, "kg_login_password", "abc");
		click(login, "kg_start_login_button");
		assertEquals("您输入的密码有误，请重新输入", text(login, "kg_login_wrong_tips"));
		assertTrue(play.server.requests("NewSdkKuGou/Login").isEmpty());

		// The game restarts on a change of account (the config's default), so the player confirms first.
		type(login, "kg_login_password", "wrong11");
		click(login, "kg_start_login_button");
		clickInDialog("kg_common_dialog_btn_ok");
		waitForTip(login, "密码错误");

		// The right password, once confirmed, gives event 4 after events 1 and 3 and switches the
		// current user. The game then restarts: MainActivity is started again and the process is
		// killed.
		type(login, "kg_login_password", "secret1");
		click(login, "kg_start_login_button");
		clickInDialog("kg_common_dialog_btn_ok");
		GamePlay.waitForEvent(4);
		assertEquals(Arrays.asList(1, 3, 4), GamePlay.events());
		assertEquals("player1", KGPlatform.getCurrentUser().getNickName());
		Intent relaunch = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void fromTheLoadingDialogALoginEntersTheGameInsteadOfTheGuest() throws Exception {
		// install then launch leaves the loading dialog up, so its change-account link can be
		// clicked.
		play = GamePlay.install();
		play.server.addAccount("player1", "secret1", null);
		play.launch();
		clickInDialog("kg_tv_change_account");
		final LoginActivity login = GamePlay.next(play.game, LoginActivity.class);
		type(login, "kg_login_username", "player1");
		type(login, "kg_login_password", "secret1");
		click(login, "kg_start_login_button");

		// Logging in here takes the place of the guest entry: only event 1 is sent, no
		// DistributeAccount request is made, and the login screen finishes.
		GamePlay.waitForEvent(1);
		GamePlay.waitUntil("the login screen closing", new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertEquals(Arrays.asList(1), GamePlay.events());
		assertTrue(play.server.requests("User/DistributeAccount").isEmpty());
		assertEquals("player1", KGPlatform.getCurrentUser().getNickName());
	}

	@Test
	public void aPlayerWhoHasLoggedInFindsHisAccountFilledInWhenHeChangesAccount() throws Exception {
		play = GamePlay.install();
		play.server.addAccount("player1", "secret1", null);
		play.launch();
		clickInDialog("kg_tv_change_account");
		LoginActivity login = GamePlay.next(play.game, LoginActivity.class);
		type(login, "kg_login_username", "player1");
		type(login, "kg_login_password", "secret1");
		click(login, "kg_start_login_button");
		GamePlay.waitForEvent(1);

		// The second visit fills in both fields with the account last logged in.
		KGPlatform.changeAccount(play.game);
		login = GamePlay.next(play.game, LoginActivity.class);
		assertEquals("player1", text(login, "kg_login_username"));
		assertEquals("secret1", text(login, "kg_login_password"));
	}

	@Test
	public void theDebugTagTypedAsAccountNameTurnsTheLogOn() throws Exception {
		play = GamePlay.enter();
		KGPlatform.changeAccount(play.game);
		LoginActivity login = GamePlay.next(play.game, LoginActivity.class);

		// kg0000888 is one 8 short and leaves logging off. The full kg00008888 switches it on as
		// soon as it is typed, with a toast and a summary logged under the logswitch tag.
		type(login, "kg_login_username", "kg0000888");
		assertFalse(LogUtil.isDebug());
		type(login, "kg_login_username", "kg00008888");
		assertTrue(LogUtil.isDebug());
		assertEquals("turn on log...", ShadowToast.getTextOfLatestToast());
		String summary = ShadowLog.getLogsForTag("logswitch").get(0).msg;
		assertTrue(summary, summary.contains("MerchantId=1") && summary.contains("SDK_VERSION:5.1.7"));
	}
}

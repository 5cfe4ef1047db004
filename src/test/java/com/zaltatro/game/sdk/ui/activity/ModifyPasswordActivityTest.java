/*
 * Tests the modify-password screen opened from the user centre. A valid change goes to the server
 * and is picked up by a login screen that is already open. A wrong old password or an unacceptable
 * new one is caught on the device and no ModifyPwd request is sent. Both tests log player01 in
 * first, so the screen starts with that name and password filled in.
 */
package com.zaltatro.game.sdk.ui.activity;

import static com.calbelio.hundou.GamePlay.click;
import static com.calbelio.hundou.GamePlay.text;
import static com.calbelio.hundou.GamePlay.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calbelio.hundou.GamePlay;
import com.zaltatro.game.sdk.api.online.KGPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Modify password, from the user centre. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {
	private GamePlay play;

	@After
	public void tearDown() {
		play.stop();
	}

	@Test
	public void theServerTakesTheNewPasswordAndTheLoginScreenPicksItUp() throws Exception {
		play = GamePlay.start();
		play.server.addAccount("player01", "secret1", null);
		play.logIn("player01", "secret1");
		// The login screen is opened before the change and left open, showing the old password, so
		// the update can be seen in place.
		KGPlatform.changeAccount(play.game);
		LoginActivity login = GamePlay.next(play.game, LoginActivity.class);
		assertEquals("secret1", text(login, "kg_login_password"));

		KGPlatform.enterUserCenter(play.game);
		UserCenterActivity center = GamePlay.next(play.game, UserCenterActivity.class);
		GamePlay.tap(center, "kg_user_center_modify_password");
		final ModifyPasswordActivity modify = GamePlay.next(center, ModifyPasswordActivity.class);
		assertEquals("player01", text(modify, "kg_tv_username"));
		assertEquals("secret1", text(modify, "kg_et_original_password"));
		type(modify, "kg_et_new_password", "newpass2");
		click(modify, "kg_btn_summit");
		// The success layout becomes visible only after the server answers, so it is polled.
		GamePlay.waitUntil("the change", new Callable<Boolean>() {
			public Boolean call() {
				return GamePlay.view(modify, "kg_layout_summit_successed").getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("newpass2", text(login, "kg_login_password"));

		// Logging in with the new password still asks for confirmation, then sends event 3 for the
		// same user.
		click(login, "kg_start_login_button");
		GamePlay.clickInDialog("kg_common_dialog_btn_ok");
		GamePlay.waitForEvent(3);
		assertEquals("player01", KGPlatform.getCurrentUser().getNickName());
	}

	@Test
	public void aWrongOldOrABadNewPasswordIsNotSent() throws Exception {
		play = GamePlay.start();
		play.server.addAccount("player01", "secret1", null);
		play.logIn("player01", "secret1");
		KGPlatform.enterUserCenter(play.game);
		UserCenterActivity center = GamePlay.next(play.game, UserCenterActivity.class);
		GamePlay.tap(center, "kg_user_center_modify_password");
		ModifyPasswordActivity modify = GamePlay.next(center, ModifyPasswordActivity.class);

		// The old password is checked on the device against the one stored at login: secret2 shows
		// its tip at once.
		type(modify, "kg_et_original_password", "secret2");
		type(modify, "kg_et_new_password", "newpass2");
		click(modify, "kg_btn_summit");
		assertEquals(View.VISIBLE, GamePlay.view(modify, "kg_tv_modify_password_tips").getVisibility());
		assertEquals("您输入的旧密码不正确", text(modify, "kg_tv_modify_password_tips"));

		type(modify, "kg_et_original_password", "secret1");
		// new_pass is refused by the new-password check, and the old-password tip is made
		// invisible again, not gone.
		type(modify, "kg_et_new_password", "new_pass");
		click(modify, "kg_btn_summit");
		assertEquals(View.INVISIBLE, GamePlay.view(modify, "kg_tv_modify_password_tips").getVisibility());
		assertEquals(View.VISIBLE, GamePlay.view(modify, "kg_tv_new_password_tips").getVisibility());
		// The sleep gives any request the click might have started time to reach the fake server
		// before the test checks that none did.
		Thread.sleep(300);
		assertTrue(play.server.requests("NewSdkKuGou/ModifyPwd").isEmpty());
	}
}

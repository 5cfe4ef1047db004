/*
 * Drives forgot-password from the login screen against GamePlay's server: a code goes to the bound
 * phone, the password is reset, and the new password logs in. A second test checks that a number
 * not bound to the account is refused and that codes stop after five a day. A third checks the
 * customer-service page, whose dialogs copy a number or start a dialer. Sends and resets finish
 * asynchronously, so the tests poll the server, views and toasts through GamePlay.waitUntil.
 */
package com.zaltatro.game.sdk.ui.activity;

import static com.calbelio.hundou.GamePlay.click;
import static com.calbelio.hundou.GamePlay.text;
import static com.calbelio.hundou.GamePlay.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.View;

import com.calbelio.hundou.GamePlay;
import com.zaltatro.game.sdk.api.online.KGPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Forgot password, from the login screen's "forgot password". */
@RunWith(RobolectricTestRunner.class)
public class GetPasswordActivityTest {
	private GamePlay play;

	@After
	public void tearDown() {
		play.stop();
	}

	@Test
	public void theBoundPhoneGetsACodeAndTheNewPasswordLogsIn() throws Exception {
		play = GamePlay.enter();
		// The third argument is the bound phone, the only number the screen sends codes to.
		play.server.addAccount("player01", "secret1", "13812345678");
		KGPlatform.changeAccount(play.game);
		LoginActivity login = GamePlay.next(play.game, LoginActivity.class);
		type(login, "kg_login_username", "player01");
		click(login, "kg_login_forgot_password");
		final GetPasswordActivity forgot = GamePlay.next(login, GetPasswordActivity.class);

		// The name typed on the login screen is carried over to this screen.
		assertEquals("player01", text(forgot, "kg_get_password_accout"));
		type(forgot, "kg_get_password_phone", "13812345678");
		click(forgot, "kg_get_Dynamic_password");
		// "发送中" can be cancelled; the button stays off while the code is on its way
		ShadowDialog.getLatestDialog().cancel();
		assertFalse(GamePlay.view(forgot, "kg_get_Dynamic_password").isEnabled());
		// Both conditions are required, so the code is not read before the screen reports that it
		// was sent.
		GamePlay.waitUntil("the code", new Callable<Boolean>() {
			public Boolean call() {
				return play.server.smsCode("13812345678") != null
						&& GamePlay.view(forgot, "kg_get_Dynamic_password_text").getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("短信验证码已发送（今天剩余4次）", text(forgot, "kg_get_Dynamic_password_text"));
		type(forgot, "kg_get_Dynamic_password_edittext", play.server.smsCode("13812345678"));
		click(forgot, "kg_summit_get_password_back_button");
		GamePlay.waitUntil("the reset screen", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(forgot).peekNextStartedActivity() != null;
			}
		});
		final ResetPasswordActivity reset = GamePlay.next(forgot, ResetPasswordActivity.class);
		assertEquals("player01", text(reset, "kg_get_forgot_password_accout"));
		// On the reset screen, the field with this id takes the new password.
		type(reset, "kg_login_phone_number", "newpass2");
		click(reset, "kg_summit_get_password_back_button");
		GamePlay.waitUntil("the reset", new Callable<Boolean>() {
			public Boolean call() {
				return GamePlay.view(reset, "kg_layout_login_success").getVisibility() == View.VISIBLE;
			}
		});
		// Once the success layout shows, this button opens a fresh login screen.
		click(reset, "kg_summit_get_password_button");
		LoginActivity again = GamePlay.next(reset, LoginActivity.class);
		type(again, "kg_login_username", "player01");
		type(again, "kg_login_password", "newpass2");
		click(again, "kg_start_login_button");
		GamePlay.waitUntil("the login", new Callable<Boolean>() {
			public Boolean call() {
				// A 1 at index 0 alone fails this check: events [1] give 0, while [1, 1] give 1
				// and pass.
				return GamePlay.events().lastIndexOf(1) > 0;
			}
		});
		assertEquals("player01", KGPlatform.getCurrentUser().getNickName());
	}

	@Test
	public void onlyTheBoundPhoneGetsCodesAndFiveADay() throws Exception {
		play = GamePlay.enter();
		play.server.addAccount("player01", "secret1", "13812345678");
		KGPlatform.changeAccount(play.game);
		LoginActivity login = GamePlay.next(play.game, LoginActivity.class);
		click(login, "kg_login_forgot_password");
		final GetPasswordActivity forgot = GamePlay.next(login, GetPasswordActivity.class);
		type(forgot, "kg_get_password_accout", "player01");
		// This number differs from the bound one, so the screen refuses it with a toast.
		type(forgot, "kg_get_password_phone", "13900000000");
		click(forgot, "kg_get_Dynamic_password");
		GamePlay.waitUntil("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return "您输入的手机号码和帐号还未绑定".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The refusal happens before any Sms/Send request.
		assertTrue(play.server.requests("Sms/Send").isEmpty());

		type(forgot, "kg_get_password_phone", "13812345678");
		for (int left = 4; left >= 0; left--) {
			final String sent = "短信验证码已发送（今天剩余" + left + "次）";
			GamePlay.tap(forgot, "kg_get_Dynamic_password");
			GamePlay.waitUntil(sent, new Callable<Boolean>() {
				public Boolean call() {
					return sent.equals(text(forgot, "kg_get_Dynamic_password_text"));
				}
			});
			// the button counts down three minutes
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
		}
		// The sixth press is refused with a toast instead of a send.
		click(forgot, "kg_get_Dynamic_password");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您今天的获取验证码次数已用完", ShadowToast.getTextOfLatestToast());
		// The server saw five sends, so the refused press sent nothing.
		assertEquals(5, play.server.requests("Sms/Send").size());
	}

	@Test
	public void withoutAPhoneCustomerServiceIsCopiedOrDialled() throws Exception {
		play = GamePlay.enter();
		KGPlatform.changeAccount(play.game);
		LoginActivity login = GamePlay.next(play.game, LoginActivity.class);
		click(login, "kg_login_forgot_password");
		GetPasswordActivity forgot = GamePlay.next(login, GetPasswordActivity.class);
		// The right radio button moves the pager to page 1, the customer-service page.
		GamePlay.view(forgot, "kg_rb_right").performClick();
		assertEquals(1, ((ViewPager) GamePlay.view(forgot, "kg_appcenter_viewpager")).getCurrentItem());

		click(forgot, "kg_tv_custom_server_qq");
		// Confirming the dialog copies the number to the clipboard.
		GamePlay.clickInDialog("kg_common_dialog_btn_ok");
		ClipboardManager clipboard = (ClipboardManager) forgot.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("800000000", clipboard.getText().toString());
		// Idling runs the posted toast before its text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("QQ号已复制", ShadowToast.getTextOfLatestToast());

		click(forgot, "kg_tv_custom_server_phone");
		GamePlay.clickInDialog("kg_common_dialog_btn_ok");
		// The phone dialog's OK opens the dialer with ACTION_DIAL rather than placing a call.
		Intent dial = shadowOf(forgot).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());
	}
}

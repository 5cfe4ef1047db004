/*
 * Runs the bind-phone screen end to end against GamePlay's server: log in, open the screen from
 * the user centre, ask for SMS codes and submit them. sendCode and waitForResult poll text views
 * through GamePlay.waitUntil, because the screen changes those views only after the server
 * replies. The daily-limit test counts the remaining sends down from 4 to 0. It then moves the
 * stored last-send time back in SharedPreferences, and the count starts again at 4. Each test
 * creates play, and tearDown stops it.
 */
package com.zaltatro.game.sdk.ui.activity;

import static com.calbelio.hundou.GamePlay.click;
import static com.calbelio.hundou.GamePlay.text;
import static com.calbelio.hundou.GamePlay.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.calbelio.hundou.GamePlay;
import com.zaltatro.game.sdk.api.online.KGPlatform;
import com.alipay.sdk.app.PayTask;
import com.zaltatro.game.sdk.core.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.concurrent.Callable;

/** Bind and unbind a phone, from the user centre. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {
	/**
	 * The same number is typed into the screen and used as the key to fetch the code the server
	 * sent.
	 */
	private static final String PHONE = "13812345678";
	private GamePlay play;

	@After
	public void tearDown() {
		play.stop();
	}

	@Test
	public void aPhoneIsBoundWithItsCodeAndUnboundWithTheNext() throws Exception {
		play = GamePlay.start();
		// The null third argument gives the account no bound phone, so the screen opens in bind
		// mode.
		play.server.addAccount("player01", "secret1", null);
		play.logIn("player01", "secret1");

		BindPhoneActivity bind = open();
		assertEquals("player01", text(bind, "kg_tv_username"));
		type(bind, "kg_et_phone_number", PHONE);
		// The first code of the day leaves 4 sends.
		sendCode(bind, 4);
		type(bind, "kg_et_auth_code", play.server.smsCode(PHONE));
		click(bind, "kg_btn_confirm");
		waitForResult(bind, "恭喜你成功绑定手机号码！");
		assertEquals(PHONE, UserManager.getInstance().getCurrentUser().getBindPhoneNum());

		// Opened again after the bind, the screen shows the bound phone and offers to cancel the
		// binding.
		BindPhoneActivity unbind = open();
		assertEquals("手机号：" + PHONE, text(unbind, "kg_tv_phone_number"));
		assertEquals("取消手机绑定", text(unbind, "kg_btn_confirm"));
		// The count goes on from the bind, 4 then 3, so bind and unbind share one daily allowance.
		sendCode(unbind, 3);
		type(unbind, "kg_et_auth_code", play.server.smsCode(PHONE));
		click(unbind, "kg_btn_confirm");
		waitForResult(unbind, "您已成功解除手机号码绑定！");
		// After unbinding, the bound number is an empty string, not null.
		assertEquals("", UserManager.getInstance().getCurrentUser().getBindPhoneNum());
		// One bind request plus one cancel request. A duplicate submit of either would push the
		// sum past 2.
		assertEquals(2, play.server.requests("mobile/BindMobile").size() + play.server.requests("mobile/CancelBindMobile").size());
	}

	@Test
	public void fiveCodesADayThenTheNextDay() throws Exception {
		play = GamePlay.start();
		play.server.addAccount("player01", "secret1", null);
		play.logIn("player01", "secret1");
		BindPhoneActivity bind = open();
		type(bind, "kg_et_phone_number", PHONE);
		// Five sends take the displayed count through 4, 3, 2, 1 and 0.
		for (int left = 4; left >= 0; left--) {
			sendCode(bind, left);
			// the button counts down a minute
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		}
		// The sixth tap is refused with a toast instead of a send.
		click(bind, "kg_tv_get_auth_code");
		assertEquals("获取验证码次数过多, 请明天再试", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		// The server saw five sends, so the refused tap sent no request.
		assertEquals(5, play.server.requests("Sms/Send").size());

		// A day after the last code (the app reads the wall clock, so the last send is moved back).
		SharedPreferences settings = bind.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// 86400001 ms is one day plus one millisecond before now. That places the last send just
		// outside a 24-hour window, so the next code shows 4 left again.
		settings.edit().putLong("Show_Every_Zero_Date", System.currentTimeMillis() - 86400001L).commit();
		sendCode(bind, 4);
	}

	@Test
	public void fromTheRechargeSuccessPageItLeadsBackToRecharge() throws Exception {
		play = GamePlay.start();
		play.server.addAccount("player01", "secret1", null);
		play.logIn("player01", "secret1");
		KGPlatform.enterRechargeCenter(play.game);
		final RechargeActivity recharge = GamePlay.next(play.game, RechargeActivity.class);
		// The payment library's next result is set before submitting, and the test then waits for
		// the recharge success page.
		PayTask.setNextResultStatus("9000");
		click(recharge, "kg_btn_summit");
		GamePlay.waitUntil("the success page", new Callable<Boolean>() {
			public Boolean call() {
				return GamePlay.view(recharge, "kg_btn_continue_to_recharge").isShown();
			}
		});
		click(recharge, "kg_btn_continue_to_recharge");
		// Reached from the recharge flow, the bind screen's final button leads back to recharge
		// rather than to the game.
		BindPhoneActivity bind = GamePlay.next(recharge, BindPhoneActivity.class);
		type(bind, "kg_et_phone_number", PHONE);
		sendCode(bind, 4);
		type(bind, "kg_et_auth_code", play.server.smsCode(PHONE));
		click(bind, "kg_btn_confirm");
		waitForResult(bind, "恭喜你成功绑定手机号码！");
		assertEquals("进入充值", text(bind, "kg_btn_back_to_game_or_recharge"));
		click(bind, "kg_btn_back_to_game_or_recharge");
		GamePlay.next(bind, RechargeActivity.class);
	}

	/**
	 * Enters the user centre from the game, taps the bind-phone entry and returns the newly
	 * started BindPhoneActivity. Each call starts a fresh screen, so it reflects the current
	 * user's bound phone.
	 */
	private BindPhoneActivity open() {
		KGPlatform.enterUserCenter(play.game);
		UserCenterActivity center = GamePlay.next(play.game, UserCenterActivity.class);
		GamePlay.tap(center, "kg_user_center_bind_phone");
		return GamePlay.next(center, BindPhoneActivity.class);
	}

	/** Asks for a code and waits until the screen says it was sent, with the codes left today. */
	static void sendCode(final BindPhoneActivity screen, int left) {
		// The text must match exactly, so a wrong remaining count makes the wait fail instead of
		// passing on any "sent" message.
		final String state = "验证码已发送（今天剩余" + left + "次）";
		click(screen, "kg_tv_get_auth_code");
		GamePlay.waitUntil(state, new Callable<Boolean>() {
			public Boolean call() {
				return state.equals(text(screen, "kg_tv_auth_code_state"));
			}
		});
	}

	/**
	 * Polls kg_tv_result until it shows the given text; both the bind and the unbind report their
	 * outcome there.
	 */
	static void waitForResult(final BindPhoneActivity screen, final String result) {
		GamePlay.waitUntil(result, new Callable<Boolean>() {
			public Boolean call() {
				return result.equals(text(screen, "kg_tv_result"));
			}
		});
	}
}

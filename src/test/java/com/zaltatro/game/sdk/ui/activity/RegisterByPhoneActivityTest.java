/*
 * These tests cover registering by phone, opened by the game's enterRegister. The tests cover a
 * code typed by hand through to the success screen, and a set-password screen started directly
 * with the phone and the server's code. They also cover the local and server checks on phone, code
 * and daily allowance, and the offer to register by account when the phone is already taken. The
 * helpers wait on the fake server's request counts, on toasts, on the request button's countdown
 * and on the next started screen. SdkSettingsPreference keeps the day's SMS allowance for the
 * whole process, and each code request lowers it by one. Under NAME_ASCENDING order, aRegistered…
 * and aSetPassword… run before theCode…, and thePhone… runs last because "theP" sorts after
 * "theC"; that last test uses up the allowance.
 */
package com.zaltatro.game.sdk.ui.activity;

import static com.calbelio.hundou.GamePlay.click;
import static com.calbelio.hundou.GamePlay.clickInDialog;
import static com.calbelio.hundou.GamePlay.text;
import static com.calbelio.hundou.GamePlay.type;
import static com.calbelio.hundou.GamePlay.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calbelio.hundou.GamePlay;
import com.zaltatro.game.sdk.api.online.KGPlatform;
import com.zaltatro.game.sdk.utils.PasswordUtils;
import com.zaltatro.game.sdk.utils.ResourceIds;
import com.zaltatro.game.sdk.utils.SdkSettingsPreference;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Register by phone: opened by the game's enterRegister; the SMS code, the registration, the
 * success screen, and the set-password screen started with the phone and its code.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the day's SMS allowance is kept in the process: the test using it up runs last
public class RegisterByPhoneActivityTest {
	/**
	 * Every test uses this number, and the server's smsCode looks up the code it sent to it.
	 */
	private static final String PHONE = "13800138000";
	private GamePlay play;

	@After
	public void tearDown() {
		play.stop();
	}

	/** The game's enterRegister, the guest notice read and closed. */
	private RegisterByPhoneActivity openRegister() throws Exception {
		// Each test calls this first, so it assigns play.
		play = GamePlay.enter();
		KGPlatform.enterRegister(play.game);
		RegisterByPhoneActivity byPhone = GamePlay.next(play.game, RegisterByPhoneActivity.class);
		clickInDialog("kg_common_dialog_btn_ok");
		return byPhone;
	}

	/**
	 * Waits for exactly count requests on the route, not for at least count.
	 */
	private void waitForRequests(final String route, final int count) {
		GamePlay.waitUntil(count + " " + route, new Callable<Boolean>() {
			public Boolean call() {
				return play.server.requests(route).size() == count;
			}
		});
	}

	/**
	 * Only the latest toast is compared, so an earlier toast with this text does not count.
	 */
	private static void waitForToast(final String toast) {
		GamePlay.waitUntil(toast, new Callable<Boolean>() {
			public Boolean call() {
				return toast.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The code sent, its countdown running and the inbox watched. */
	private void requestCode(final RegisterByPhoneActivity byPhone) {
		type(byPhone, "kg_et_register_input_phone_num", PHONE);
		click(byPhone, "kg_btn_request_validate_code");
		GamePlay.waitUntil("the countdown", new Callable<Boolean>() {
			public Boolean call() {
				// A button text ending in the seconds suffix means the request was accepted and
				// the countdown is running.
				return text(byPhone, "kg_btn_request_validate_code").endsWith("秒");
			}
		});
		// Runs the main-looper tasks still queued after the countdown starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The set-password screen, started with the phone and the code the server sent to it. */
	private RegisterSetPasswordActivity setPassword() {
		// Started directly with the extras rather than through the register-by-phone screen; the
		// code is whatever the server sent last to PHONE.
		Intent intent = new Intent(play.game, RegisterSetPasswordActivity.class);
		intent.putExtra("phone", PHONE);
		intent.putExtra("validate_code", play.server.smsCode(PHONE));
		return Robolectric.buildActivity(RegisterSetPasswordActivity.class, intent).setup().get();
	}

	private static void waitForScreen(final Activity from) {
		GamePlay.waitUntil("the next screen", new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued, so GamePlay.next can still take it.
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
	}

	@Test
	public void theCodeTypedInRegistersThePhoneAndTheSuccessScreenEntersTheGame() throws Exception {
		RegisterByPhoneActivity byPhone = openRegister();
		int allowance = SdkSettingsPreference.getInstance().getTimes();
		requestCode(byPhone);
		// One code request lowers the allowance by exactly one.
		assertEquals(allowance - 1, SdkSettingsPreference.getInstance().getTimes());
		waitForToast("自动识别失败，请手动填写验证码!");

		type(byPhone, "kg_et_register_input_validate_code", play.server.smsCode(PHONE));
		click(byPhone, "kg_btn_register_submit");
		waitForScreen(byPhone);
		RegisterSuccessActivity success = GamePlay.next(byPhone, RegisterSuccessActivity.class);
		assertEquals("账号：" + PHONE, text(success, "kg_tv_register_kugou_account"));
		// "123" has three characters and fails the length check, so only a toast results and the
		// screen stays.
		type(success, "kg_et_register_input_passwd", "123");
		click(success, "kg_btn_change_passwd");
		assertEquals("密码必须为6-20位字母/数字", ShadowToast.getTextOfLatestToast());

		click(success, "kg_btn_enter_game");
		GamePlay.waitForEvent(5);
		assertEquals(Arrays.asList(1, 5), GamePlay.events());
		assertTrue(success.isFinishing());
		assertEquals(PHONE, KGPlatform.getCurrentUser().getNickName());
		assertEquals(PHONE, KGPlatform.getCurrentUser().getBindPhoneNum());
	}

	@Test
	public void aSetPasswordScreenStartedWithThePhoneAndItsCodeRegistersWithThePassword() throws Exception {
		RegisterByPhoneActivity byPhone = openRegister();
		requestCode(byPhone);
		RegisterSetPasswordActivity setPassword = setPassword();
		assertEquals("手机号" + PHONE + "已验证，请设置密码", text(setPassword, "kg_tv_send_code_hints"));
		// The code came in the intent, so the code input is hidden.
		assertEquals(View.GONE, view(setPassword, "kg_layout_input_validate_code").getVisibility());

		// Asking for a new code goes back and requests one for the same phone.
		click(setPassword, "kg_btn_request_validate_code");
		byPhone = GamePlay.next(setPassword, RegisterByPhoneActivity.class);
		// One request came from requestCode and one from this new request, so Sms/Send count is
		// two.
		waitForRequests("Sms/Send", 2);
		assertEquals(PHONE, play.server.requests("Sms/Send").get(1).get("mobile"));
		// The code is read after the second send, so it is the newer code, and setPassword()
		// passes that same code.
		String code = play.server.smsCode(PHONE);
		setPassword = setPassword();

		// Five characters are refused; "abc123", with six, is accepted.
		type(setPassword, "kg_et_input_psd", "abc12");
		click(setPassword, "kg_btn_register");
		assertEquals("请输入格式正确的密码！", ShadowToast.getTextOfLatestToast());
		type(setPassword, "kg_et_input_psd", "abc123");
		click(setPassword, "kg_btn_register");
		GamePlay.waitForEvent(5);
		Map<String, String> register = play.server.requests("NewSdkKuGou/RegisterV2").get(0);
		// The password is sent as PasswordUtils.encode("abc123"), not as typed, and checkcode is
		// the newer code.
		assertEquals(Arrays.asList(PHONE, code, PasswordUtils.encode("abc123")),
				Arrays.asList(register.get("username"), register.get("checkcode"), register.get("password")));
		assertTrue(setPassword.isFinishing());
		assertEquals(PHONE, KGPlatform.getCurrentUser().getNickName());
	}

	@Test
	public void thePhoneTheDailyAllowanceAndTheCodeAreChecked() throws Exception {
		final RegisterByPhoneActivity byPhone = openRegister();
		// A number too short is refused in the tips view, before any request.
		type(byPhone, "kg_et_register_input_phone_num", "12345");
		click(byPhone, "kg_btn_request_validate_code");
		assertEquals("请输入正确的手机号码！", text(byPhone, "kg_register_account_tips"));

		// A wrong code is typed before the request, so the later submit sends a code the server
		// did not issue.
		type(byPhone, "kg_et_register_input_validate_code", "000000");
		requestCode(byPhone);
		// The main looper is moved 61 seconds on before submitting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		click(byPhone, "kg_btn_register_submit");
		GamePlay.waitUntil("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return view(byPhone, "kg_tv_register_phone_error_tip").getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("验证码错误", text(byPhone, "kg_tv_register_phone_error_tip"));

		// Each pass lowers the allowance by one and moves the main looper 61 seconds on before the
		// next request, until none is left.
		while (SdkSettingsPreference.getInstance().getTimes() > 0) {
			requestCode(byPhone);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		}
		// The send count is kept so that the refused request can be shown to add none.
		int sent = play.server.requests("Sms/Send").size();
		click(byPhone, "kg_btn_request_validate_code");
		waitForToast("您今天的验证次数已用完");
		assertEquals(sent, play.server.requests("Sms/Send").size());
	}

	@Test
	public void aRegisteredPhoneOrAccountNameIsOfferedRegistrationByAccount() throws Exception {
		final RegisterByPhoneActivity byPhone = openRegister();
		// PHONE is bound to player1 and is also an account name of its own, so both the submit and
		// the code request hit a taken phone.
		play.server.addAccount("player1", "secret1", PHONE);
		play.server.addAccount(PHONE, "secret1", null);
		type(byPhone, "kg_et_register_input_phone_num", PHONE);
		// The phone taken as an account name: the offer, dismissed by a touch outside, leaves the form.
		type(byPhone, "kg_et_register_input_validate_code", "123456");
		click(byPhone, "kg_btn_register_submit");
		GamePlay.waitUntil("the offer", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog().isShowing() && play.server.requests("NewSdkKuGou/RegisterV2").size() == 1;
			}
		});
		ShadowDialog.getLatestDialog().cancel();
		// Cancelling the offer leaves the form shown and the loading view hidden.
		assertEquals(View.VISIBLE, view(byPhone, "kg_layout_scrollview").getVisibility());
		assertEquals(View.GONE, view(byPhone, "kg_loading").getVisibility());

		click(byPhone, "kg_btn_request_validate_code");
		// The code request is sent once before the offer for a registered phone appears.
		waitForRequests("Sms/Send", 1);
		GamePlay.waitUntil("the offer", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog().isShowing();
			}
		});
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(ResourceIds.getIdId(byPhone, "kg_dialog_message_tv"));
		assertEquals("该手机号已注册，请直接登录，或使用账号注册。", message.getText().toString());
		clickInDialog("kg_common_dialog_btn_ok");
		// Confirming the offer starts the register-by-account screen from this screen.
		GamePlay.next(byPhone, RegisterActivity.class);
	}
}

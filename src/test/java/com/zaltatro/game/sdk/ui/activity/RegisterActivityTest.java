/*
 * These tests cover registering by account name, a screen reached from the register-by-phone
 * screen that enterRegister opens. openRegister enters as a guest, closes the register-by-phone
 * screen's dialog and follows the kg_tv_register_by_account link. The first test submits a name
 * the fake server already holds. It picks the second recommended name from the popup, registers
 * with the guest name as tempname, and enters the game with events 1 then 5. The second test
 * reaches the same screen from a logged-in player's changeAccount, through the login screen's
 * register button, and confirms a dialog before the request. The third shows that the licence box,
 * the name and the password are all checked before any RegisterV2 request is made.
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

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calbelio.hundou.GamePlay;
import com.zaltatro.game.sdk.api.online.KGPlatform;
import com.zaltatro.game.sdk.utils.ResourceIds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** Register by account: opened from the register-by-phone screen that the game's enterRegister opens. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	/**
	 * openRegister or the test itself assigns this, and tearDown stops it.
	 */
	private GamePlay play;

	@After
	public void tearDown() {
		play.stop();
	}

	/**
	 * openRegister assigns play itself, so a test that calls it must not start the game again.
	 */
	private RegisterActivity openRegister() throws Exception {
		play = GamePlay.enter();
		KGPlatform.enterRegister(play.game);
		RegisterByPhoneActivity byPhone = GamePlay.next(play.game, RegisterByPhoneActivity.class);
		// Closes the dialog the register-by-phone screen shows when a guest opens it.
		clickInDialog("kg_common_dialog_btn_ok");
		click(byPhone, "kg_tv_register_by_account");
		return GamePlay.next(byPhone, RegisterActivity.class);
	}

	@Test
	public void aTakenNameShowsTheRecommendedNamesAndThePickedOneRegistersAndTellsTheGame() throws Exception {
		final RegisterActivity register = openRegister();
		// Added after opening, so the name typed below is already taken on the server.
		play.server.addAccount("player1", "secret1", null);
		// The guest name is read before registering, to check the tempname sent later.
		String guest = KGPlatform.getCurrentUser().getUserName();

		type(register, "kg_login_username", "player1");
		type(register, "kg_login_password", "secret2");
		click(register, "kg_summit_register_button");
		// The recommended names appear in a PopupWindow rather than in the activity's views, so
		// they are found through the application's latest popup.
		GamePlay.waitUntil("the recommended names", new Callable<Boolean>() {
			public Boolean call() {
				PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return popup != null && popup.isShowing();
			}
		});
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView names = (ListView) content.findViewById(ResourceIds.getIdId(register, "kg_recommend_username_list"));
		assertEquals(3, names.getAdapter().getCount());
		// The row is built from the adapter, not taken from the list's laid-out children; index 1
		// is the second of the three names.
		View second = names.getAdapter().getView(1, null, names);
		assertEquals("player12", ((TextView) second.findViewById(ResourceIds.getIdId(register, "kg_recommend_name_text"))).getText().toString());
		// The row's button copies its name into the username field.
		second.findViewById(ResourceIds.getIdId(register, "kg_recommend_name_button")).performClick();
		assertEquals("player12", text(register, "kg_login_username"));

		click(register, "kg_summit_register_button");
		GamePlay.waitUntil("the success page", new Callable<Boolean>() {
			public Boolean call() {
				return view(register, "kg_rl_register_success").getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, view(register, "kg_loading").getVisibility());
		// openRegister sends no RegisterV2 request, as the last test confirms, so index 1 is the
		// second submit, the one with the picked name.
		assertEquals(guest, play.server.requests("NewSdkKuGou/RegisterV2").get(1).get("tempname"));
		click(register, "kg_btn_enter_game");
		GamePlay.waitForEvent(5);
		// Exactly events 1 and 5 reach the game, in that order.
		assertEquals(Arrays.asList(1, 5), GamePlay.events());
		assertTrue(register.isFinishing());
		assertEquals("player12", KGPlatform.getCurrentUser().getNickName());
	}

	@Test
	public void aRegisteredPlayerChangingAccountReadsTheLicenceThenConfirmsTheRestartAndRegisters() throws Exception {
		play = GamePlay.install();
		// The account must exist on the server before launch so that logIn can succeed.
		play.server.addAccount("player1", "secret1", null);
		play.launch();
		play.logIn("player1", "secret1");
		KGPlatform.changeAccount(play.game);
		LoginActivity login = GamePlay.next(play.game, LoginActivity.class);
		// The login screen's register button opens register by phone, and no guest dialog shows on
		// this path, unlike in openRegister.
		click(login, "kg_start_reg_imdi_button");
		RegisterByPhoneActivity byPhone = GamePlay.next(login, RegisterByPhoneActivity.class);
		click(byPhone, "kg_tv_register_by_account");
		final RegisterActivity register = GamePlay.next(byPhone, RegisterActivity.class);

		click(register, "kg_agree_kugou_license_text");
		// Closes the licence dialog opened by tapping the licence text.
		clickInDialog("kg_common_dialog_btn_ok");
		type(register, "kg_login_username", "player2");
		type(register, "kg_login_password", "secret2");
		click(register, "kg_summit_register_button");
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(ResourceIds.getIdId(register, "kg_dialog_message_tv"));
		// The confirm text is read from the kg_register_account_confirm string resource instead of
		// being written out, so the check follows the resource.
		assertEquals(register.getString(ResourceIds.getStringId(register, "kg_register_account_confirm")), message.getText().toString());
		clickInDialog("kg_common_dialog_btn_ok");
		GamePlay.waitUntil("the success page", new Callable<Boolean>() {
			public Boolean call() {
				return view(register, "kg_rl_register_success").getVisibility() == View.VISIBLE;
			}
		});
		// Index 0 holds the only request here, and it carries the new name.
		assertEquals("player2", play.server.requests("NewSdkKuGou/RegisterV2").get(0).get("username"));
	}

	@Test
	public void theLicenceTheNameAndThePasswordAreCheckedBeforeAnyRequest() throws Exception {
		RegisterActivity register = openRegister();
		type(register, "kg_login_username", "player2");
		type(register, "kg_login_password", "secret2");
		// The licence box starts checked, so this click unchecks it and the first submit is
		// refused for the licence.
		view(register, "kg_agree_kugou_license").performClick();
		click(register, "kg_summit_register_button");
		assertEquals("请勾选《星河游戏通行证用户协议》", ShadowToast.getTextOfLatestToast());

		view(register, "kg_agree_kugou_license").performClick();
		// The name starts with a digit, which the rule shown in the tips forbids.
		type(register, "kg_login_username", "2player");
		click(register, "kg_summit_register_button");
		assertEquals("请输入4-20位长度的账号,首位非数字", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, view(register, "kg_register_account_tips").getVisibility());

		type(register, "kg_login_username", "player2");
		// Five characters fail the length rule first, even though this value also contains a
		// space. The next value has a valid length but a space, so it gets the special-character
		// message instead.
		type(register, "kg_login_password", "se 12");
		click(register, "kg_summit_register_button");
		assertEquals("请设置6-16位字母/数字的密码", ShadowToast.getTextOfLatestToast());
		type(register, "kg_login_password", "secret 2");
		click(register, "kg_summit_register_button");
		assertEquals("密码不能包含：空格、符号等特殊字符", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, view(register, "kg_register_tips").getVisibility());
		// None of the refused submits reached the server.
		assertTrue(play.server.requests("NewSdkKuGou/RegisterV2").isEmpty());
	}
}

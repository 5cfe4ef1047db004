/*
 * Opens the help menu from the title bar's help icon on two screens and checks its rows and what
 * each row does. openHelp clicks the icon, idles the main looper and takes the latest popup
 * window. row and message read texts by resource name, and pick taps a row and returns the dialog
 * that row opens. The user centre's menu has two customer-service rows. The recharge centre's menu
 * adds a third row for recharge tips, which must still be there after the user centre has been
 * opened over it.
 */
package com.zaltatro.game.sdk.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.ClipboardManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calbelio.hundou.GamePlay;
import com.zaltatro.game.sdk.api.online.KGPlatform;
import com.zaltatro.game.sdk.ui.activity.RechargeActivity;
import com.zaltatro.game.sdk.ui.activity.UserCenterActivity;
import com.zaltatro.game.sdk.utils.ResourceIds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The help menu behind the title bar's help icon. */
@RunWith(RobolectricTestRunner.class)
public class HelpMenuPopupWindowTest {
	private GamePlay play;

	@After
	public void tearDown() {
		play.stop();
	}

	@Test
	public void theHelpMenuDialsAndCopiesCustomerService() throws Exception {
		play = GamePlay.enter();
		KGPlatform.enterUserCenter(play.game);
		UserCenterActivity center = GamePlay.next(play.game, UserCenterActivity.class);
		// Entering the user centre first shows a dialog; dismissing it makes sure the latest
		// dialog seen later is the one a menu row opens.
		ShadowDialog.getLatestDialog().dismiss();

		ListView menu = openHelp(center);
		// There are two rows here, and the recharge centre's menu has a third.
		assertEquals(2, menu.getCount());
		assertEquals("客服电话", row(menu, 0));
		assertEquals("客服QQ", row(menu, 1));
		Dialog phone = pick(menu, 0);
		assertEquals("7x24小时客服热线电话：400-000-0000", message(phone));
		GamePlay.clickInDialog("kg_common_dialog_btn_ok");
		// Confirming the phone dialog starts a dial intent for the number shown in it.
		Intent dial = shadowOf(center).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());

		// The menu closes on every pick, so it is opened again for the second row.
		pick(openHelp(center), 1);
		GamePlay.clickInDialog("kg_common_dialog_btn_ok");
		ClipboardManager clipboard = (ClipboardManager) center.getSystemService(Context.CLIPBOARD_SERVICE);
		// Confirming the second dialog puts the number on the clipboard.
		assertEquals("800000000", clipboard.getText().toString());
		// The confirmation toast is posted, so the looper is idled before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("QQ号已复制", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theRechargeCentreKeepsItsTipsWhenAnotherScreenOpens() throws Exception {
		play = GamePlay.start();
		play.server.addAccount("player01", "secret1", null);
		play.logIn("player01", "secret1");
		KGPlatform.enterRechargeCenter(play.game);
		RechargeActivity recharge = GamePlay.next(play.game, RechargeActivity.class);
		// The user centre opens on top of the recharge centre, and the recharge screen's menu is
		// checked afterward.
		KGPlatform.enterUserCenter(play.game);
		GamePlay.next(play.game, UserCenterActivity.class);

		ListView menu = openHelp(recharge);
		assertEquals(3, menu.getCount());
		assertEquals("充值提示", row(menu, 2));
		Dialog tips = pick(menu, 2);
		// The tips dialog shows the kg_recharge_tips string resource unchanged.
		assertEquals(recharge.getString(ResourceIds.getStringId(recharge, "kg_recharge_tips")), message(tips));
	}

	private static ListView openHelp(Activity screen) {
		GamePlay.click(screen, "kg_layer_help_image");
		// The popup appears only after the main looper has run the click.
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup instanceof HelpMenuPopupWindow && popup.isShowing());
		// The list is looked up inside the popup's content view, not in the screen.
		return (ListView) popup.getContentView().findViewById(ResourceIds.getIdId(screen, "kg_lv_helpmenu"));
	}

	/**
	 * Reads the row's child view, so position must be a row that is currently laid out.
	 */
	private static String row(ListView menu, int position) {
		return ((TextView) menu.getChildAt(position).findViewById(ResourceIds.getIdId(menu.getContext(), "kg_tv_menuname")))
				.getText().toString();
	}

	/** Taps the row: the menu closes and the row's dialog shows. */
	private static Dialog pick(ListView menu, int position) {
		// Taps with the row's view, taking both the position and the id as the given position.
		menu.performItemClick(menu.getChildAt(position), position, position);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(ResourceIds.getIdId(dialog.getContext(), "kg_dialog_message_tv"))).getText().toString();
	}
}

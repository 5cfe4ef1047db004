/*
 * Runs the gift-bag centre against GamePlay's server. A gift already emptied by another player
 * offers 淘号, and other rows are claimed, copied and shown again under my gifts. A guest is sent to
 * register instead of claiming. Helpers find the pager's ListViews by walking the view tree and
 * read row views by resource name. Another helper counts the list's pre-draw listeners by
 * reflection, to show that redrawn rows do not pile them up.
 */
package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calbelio.hundou.GamePlay;
import com.zaltatro.game.sdk.api.online.KGPlatform;
import com.zaltatro.game.sdk.ui.dialog.GiftCodeDialog;
import com.zaltatro.game.sdk.utils.ResourceIds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Gift bags, opened from the game (KGPlatform.enterGiftBagCenter): the game's gifts, claiming a
 * code and copying it, 淘号 of a gift others have emptied, and "my gifts"; a guest is sent to
 * register instead.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftBagActivityTest {
	private GamePlay play;

	@After
	public void tearDown() {
		play.stop();
	}

	@Test
	public void aPlayerClaimsAGiftCopiesItsCodeTakesAnotherAndFindsThemInMyGifts() throws Exception {
		play = GamePlay.start();
		play.server.addAccount("player01", "secret1", null);
		play.logIn("player01", "secret1");
		// The first gift has two codes and the second has one.
		play.server.addGift("新手礼包", "金币x100", "NEW-001", "NEW-002");
		play.server.addGift("首充礼包", "钻石x10", "VIP-001");
		play.server.addAccount("other01", "secret2", null);
		// other01 claims gift id 2 over HTTP. The test then expects the second row to offer 淘号 and
		// the dialog to show VIP-001, that gift's only code.
		claim("other01", 2);

		KGPlatform.enterGiftBagCenter(play.game);
		GiftBagActivity gifts = GamePlay.next(play.game, GiftBagActivity.class);
		ListView all = list(gifts, 0);
		idle();
		// A baseline taken after the first layout, compared after the rows are redrawn.
		int preDrawListeners = preDrawListeners(all);
		View first = all.getChildAt(0);
		assertEquals("新手礼包", text(first, "kg_tv_giftbag_name"));
		assertEquals("领取", text(first, "kg_btn_get_giftbag"));
		assertEquals("淘号", text(all.getChildAt(1), "kg_btn_get_giftbag"));

		// Claiming: the server hands out the first code, the row offers to copy it.
		button(first).performClick();
		// The claim goes to the server, so the test waits for the success toast.
		waitForToast("礼包领取成功！");
		// The row is fetched again after the redraw instead of reusing the old reference.
		first = all.getChildAt(0);
		assertEquals("复制", text(first, "kg_btn_get_giftbag"));
		assertEquals("已领取：NEW-001", text(first, "kg_tv_giftbag_number"));
		button(first).performClick();
		idle();
		assertEquals("兑换码复制成功", ShadowToast.getTextOfLatestToast());
		assertEquals("NEW-001", clipboard(gifts));

		// 淘号: a code another player claimed, shown in the code dialog and copied from it.
		button(all.getChildAt(1)).performClick();
		GamePlay.waitUntil("the code dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof GiftCodeDialog;
			}
		});
		Dialog code = ShadowDialog.getLatestDialog();
		// Dialog views are found by resource name through the activity's context.
		assertEquals("VIP-001", ((TextView) code.findViewById(ResourceIds.getIdId(gifts, "kg_gift_dialog_tv_code"))).getText().toString());
		code.findViewById(ResourceIds.getIdId(gifts, "kg_gift_dialog_button_copy")).performClick();
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		assertEquals("VIP-001", clipboard(gifts));
		// Rows drawn again after the claim and the 淘号 leave no pre-draw listeners behind.
		idle();
		// Equal counts show that the redrawn rows removed the listeners they added.
		assertEquals(preDrawListeners, preDrawListeners(all));

		// My gifts: the claimed one, copied from there too.
		GamePlay.view(gifts, "kg_rb_right").performClick();
		ListView mine = list(gifts, 1);
		// Only the claimed gift is listed; the code taken through 淘号 is not.
		assertEquals(1, mine.getAdapter().getCount());
		assertEquals("新手礼包", text(mine.getChildAt(0), "kg_tv_giftbag_name"));
		button(mine.getChildAt(0)).performClick();
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		assertEquals("NEW-001", clipboard(gifts));
	}

	@Test
	public void aGuestIsSentToRegisterInsteadOfClaiming() throws Exception {
		play = GamePlay.enter();
		play.server.addGift("新手礼包", "金币x100", "NEW-001");

		KGPlatform.enterGiftBagCenter(play.game);
		GiftBagActivity gifts = GamePlay.next(play.game, GiftBagActivity.class);
		button(list(gifts, 0).getChildAt(0)).performClick();
		idle();
		Intent register = shadowOf(gifts).getNextStartedActivity();
		assertEquals(RegisterByPhoneActivity.class.getName(), register.getComponent().getClassName());
		// The extra is read with default 0, so a missing extra fails the check.
		assertEquals(9, register.getIntExtra("from_key", 0));
		assertEquals("注册用户才能领取礼包哦，赶紧注册吧~", ShadowToast.getTextOfLatestToast());
		// No claim request reaches the server for a guest.
		assertTrue(play.server.requests("Gift/GiftsReceive").isEmpty());
	}

	/** The gift's code as another player claims it on the server. */
	private void claim(String name, long gift) throws Exception {
		// Calls the server's claim endpoint directly. The response body is discarded, because only
		// the claim it records matters.
		InputStream in = new URL(play.server.baseUrl() + "/index.php?r=Gift/GiftsReceive&UserName=" + name + "&GiftId=" + gift).openStream();
		in.close();
	}

	/**
	 * Finds the pager's ListViews in tree order and waits until the one at index page has
	 * children. If fewer than page + 1 lists exist, get throws.
	 */
	private static ListView list(GiftBagActivity gifts, int page) {
		final List<ListView> lists = new ArrayList<ListView>();
		collect(gifts.findViewById(ResourceIds.getIdId(gifts, "kg_appcenter_viewpager")), lists);
		final ListView list = lists.get(page);
		GamePlay.waitUntil("the gift list", new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() > 0;
			}
		});
		return list;
	}

	/**
	 * A depth-first walk that does not look inside a ListView once it finds one.
	 */
	private static void collect(View view, List<ListView> lists) {
		if (view instanceof ListView) {
			lists.add((ListView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), lists);
			}
		}
	}

	/**
	 * Reads ViewTreeObserver's private listener field by reflection; a null field counts as 0
	 * listeners.
	 */
	private static int preDrawListeners(View view) {
		Object listeners = ReflectionHelpers.getField(view.getViewTreeObserver(), "mOnPreDrawListeners");
		return listeners == null ? 0 : (Integer) ReflectionHelpers.callInstanceMethod(listeners, "size");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitForToast(final String text) {
		GamePlay.waitUntil(text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Returns the text of the primary clip's first item.
	 */
	private static String clipboard(Context context) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
	}

	/**
	 * Each row's action button, whose label switches between 领取, 复制 and 淘号.
	 */
	private static Button button(View row) {
		return (Button) row.findViewById(ResourceIds.getIdId(row.getContext(), "kg_btn_get_giftbag"));
	}

	private static String text(View row, String id) {
		return ((TextView) row.findViewById(ResourceIds.getIdId(row.getContext(), id))).getText().toString();
	}
}

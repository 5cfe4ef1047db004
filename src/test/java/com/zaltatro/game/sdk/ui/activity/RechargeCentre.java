package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calbelio.hundou.GamePlay;
import com.unionpay.uppay.PayActivity;
import com.zaltatro.game.sdk.api.online.KGPlatform;
import com.zaltatro.game.sdk.utils.ResourceIds;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

/**
 * Plays the recharge screens as the player does: opens the recharge centre from the game, finds
 * the views of its shown tab (in landscape the four pay tabs share one container, so an id is
 * looked up among the shown views), answers dialogs, and opens the screens that are started for a
 * result, handing their results back as the system does.
 */
public final class RechargeCentre {
	private RechargeCentre() {
	}

	/** From the game, with a fixed amount when it is positive; waits for the pay tabs. */
	public static RechargeActivity open(GamePlay play, int amount) {
		// Zero or less opens the centre with no fixed amount.
		if (amount > 0) {
			KGPlatform.enterRechargeCenter(play.game, amount);
		} else {
			KGPlatform.enterRechargeCenter(play.game);
		}
		final RechargeActivity recharge = GamePlay.next(play.game, RechargeActivity.class);
		GamePlay.waitUntil("the pay tabs", new Callable<Boolean>() {
			public Boolean call() {
				// -1 means no radio button is checked yet, so the tabs are not set up.
				return ((RadioGroup) GamePlay.view(recharge, "kg_rechargetab_rg")).getCheckedRadioButtonId() != -1;
			}
		});
		// Runs work the tab setup posted to the main thread before the caller reads the views.
		shadowOf(Looper.getMainLooper()).idle();
		return recharge;
	}

	/** A registered player logs in through the login screen that changeAccount opens (and confirms the restart). */
	public static void login(GamePlay play, String name, String password) {
		KGPlatform.changeAccount(play.game);
		LoginActivity login = GamePlay.next(play.game, LoginActivity.class);
		GamePlay.type(login, "kg_login_username", name);
		GamePlay.type(login, "kg_login_password", password);
		GamePlay.click(login, "kg_start_login_button");
		GamePlay.clickInDialog("kg_common_dialog_btn_ok");
		GamePlay.waitForEvent(3);
	}

	public static void waitShown(final Activity screen, final String id) {
		GamePlay.waitUntil(id + " shown", new Callable<Boolean>() {
			public Boolean call() {
				// Waits for a shown view; one that is present but hidden does not count.
				return find(screen.getWindow().getDecorView(), ResourceIds.getIdId(screen, id)) != null;
			}
		});
	}

	public static void waitText(final Activity screen, final String id, final String part) {
		GamePlay.waitUntil(id + " showing " + part, new Callable<Boolean>() {
			public Boolean call() {
				View v = find(screen.getWindow().getDecorView(), ResourceIds.getIdId(screen, id));
				// Matches part of the text, not all of it; a missing view counts as not yet.
				return v != null && ((TextView) v).getText().toString().contains(part);
			}
		});
	}

	/** The shown view with the id. */
	public static View shown(Activity screen, String id) {
		View view = find(screen.getWindow().getDecorView(), ResourceIds.getIdId(screen, id));
		assertTrue("no shown view " + id, view != null);
		return view;
	}

	public static String text(Activity screen, String id) {
		return ((TextView) shown(screen, id)).getText().toString();
	}

	/** A click; a tab (a radio button) needs no click listener of its own. */
	public static void click(Activity screen, String id) {
		View view = shown(screen, id);
		// performClick returns false when a view has no click listener; a radio button still
		// checks itself, so it passes.
		assertTrue(id + " did nothing", view.performClick() || view instanceof RadioButton);
		// Runs what the click posted before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the dialog shown last. */
	public static String dialogText(String id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the latest dialog is read, and it must still be showing.
		assertTrue("no dialog", dialog != null && dialog.isShowing());
		return ((TextView) dialog.findViewById(ResourceIds.getIdId(dialog.getContext(), id))).getText().toString();
	}

	/** Picks the option of the select dialog shown last. */
	public static void choose(String option) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(ResourceIds.getIdId(dialog.getContext(), "kg_lv_recharge_select_option"));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are compared with equals, so the adapter must hold the option strings
			// themselves.
			if (option.equals(list.getAdapter().getItem(i))) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no option " + option);
	}

	/** The screen last started for a result (from any screen), opened as the system would. */
	public static <T extends Activity> ActivityController<T> openForResult(final Class<T> screen) {
		// A one-element array lets the anonymous Callable hand the intent out.
		final Intent[] found = new Intent[1];
		GamePlay.waitUntil(screen.getSimpleName() + " started", new Callable<Boolean>() {
			public Boolean call() {
				ShadowActivity.IntentForResult next;
				// Each poll drains the whole queue and keeps the last intent for this class;
				// starts of other classes are taken and lost, so screens must be opened in the
				// order they are started.
				while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
					if (next.intent.getComponent().getClassName().equals(screen.getName())) {
						found[0] = next.intent;
					}
				}
				return found[0] != null;
			}
		});
		return Robolectric.buildActivity(screen, found[0]).setup();
	}

	/** Hands the result of the finished screen back to the screen that started it. */
	public static void returnResult(Activity from, ActivityController<?> screen) {
		Activity finished = screen.get();
		// A screen still open has no result yet.
		assertTrue(finished + " is still open", finished.isFinishing());
		// receiveResult matches the request by the intent that started the screen, so it must be
		// the controller's own intent.
		shadowOf(from).receiveResult(screen.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** UnionPay's bridge and the UnionPay pay screen that `host` starts, their results handed back. */
	public static void payWithUnionPay(Activity host) {
		ActivityController<UPPayBridgeActivity> bridge = openForResult(UPPayBridgeActivity.class);
		// Opened after the bridge, which starts it.
		ActivityController<PayActivity> pay = openForResult(PayActivity.class);
		returnResult(bridge.get(), pay);
		returnResult(host, bridge);
	}

	/** The player backs out of UnionPay's bridge that `host` starts: it closes with no result. */
	public static void backOutOfUnionPay(Activity host) {
		ActivityController<UPPayBridgeActivity> bridge = openForResult(UPPayBridgeActivity.class);
		// Lets the bridge's posted work run before back is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		bridge.get().onBackPressed();
		returnResult(host, bridge);
	}

	/** What the game was told with the event (GameHelper logs each), or null. */
	public static String event(int code) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameHelper")) {
			// The trailing space stops "event 6 " from matching event 60.
			if (item.msg.startsWith("event " + code + " ")) {
				return item.msg;
			}
		}
		return null;
	}

	/** Waits for a dialog of the type to show. */
	public static void waitDialog(final Class<? extends Dialog> type) {
		GamePlay.waitUntil(type.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				// Only the latest dialog is checked; one of this type behind a newer dialog does
				// not count.
				return type.isInstance(dialog) && dialog.isShowing();
			}
		});
	}

	private static View find(View view, int id) {
		// A hidden view and everything under it is skipped, so in landscape the tab containers not
		// shown are passed over; the first match found depth-first wins.
		if (!view.isShown()) {
			return null;
		}
		if (view.getId() == id) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

package com.calbelio.hundou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.DynamicParamsProvider;
import com.zaltatro.game.sdk.api.common.OnPlatformEventListener;
import com.zaltatro.game.sdk.api.online.KGPlatform;
import com.zaltatro.game.sdk.api.online.OnlineConfig;
import com.zaltatro.game.sdk.download.DownloadService;
import com.zaltatro.game.sdk.ui.activity.LoginActivity;
import com.zaltatro.game.sdk.utils.ResourceIds;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import appserver.AppServer;

/**
 * Plays the game under Robolectric as a player does: the app's server stand-in, the device as it
 * is for this app once installed (the manifest's permissions granted, external storage mounted),
 * then MainActivity started as the launcher starts it.
 */
public final class GamePlay {
	public final AppServer server;
	public MainActivity game;

	private GamePlay(AppServer server) {
		this.server = server;
	}

	/** The device and the server, without the game started yet. */
	public static GamePlay install() throws Exception {
		GamePlay play = new GamePlay(AppServer.start());
		Application app = RuntimeEnvironment.getApplication();
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		return play;
	}

	/** Installs and starts the game: GameHelper initialises the SDK and enters the game. */
	public static GamePlay start() throws Exception {
		GamePlay play = install();
		play.launch();
		return play;
	}

	public void launch() {
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Starts the game and waits until the player has entered it (event 1). */
	public static GamePlay enter() throws Exception {
		GamePlay play = start();
		play.waitForEvent(1);
		return play;
	}

	/**
	 * The download service as the system runs it for the app: created as the SDK starts it, its
	 * binder handed to the SDK's bind (Robolectric creates no service for a bind). Before launch().
	 */
	public static void runDownloadService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, DownloadService.class);
		DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
	}

	/** KGPlatform.init with the config as the game calls it, with a listener and params that do nothing. */
	public static void init(OnlineConfig config) {
		KGPlatform.init(RuntimeEnvironment.getApplication(), config, new OnPlatformEventListener() {
			public void onEventOccur(int eventCode, Bundle data) {
			}
		}, new DynamicParamsProvider() {
			public String createNewOrderId() {
				return "1";
			}
			public String getExtension1() {
				return "";
			}
			public String getExtension2() {
				return "";
			}
			public String getRoleName() {
				return "";
			}
			public int getServerId() {
				return 1;
			}
		});
	}

	/**
	 * Started (not entered yet): the player taps "change account" on the loading dialog and logs
	 * in on the login screen as the registered account; waits until the game has entered (event 1).
	 */
	public void logIn(String name, String password) {
		clickInDialog("kg_tv_change_account");
		LoginActivity login = next(game, LoginActivity.class);
		type(login, "kg_login_username", name);
		type(login, "kg_login_password", password);
		click(login, "kg_start_login_button");
		waitForEvent(1);
	}

	public void stop() {
		server.stop();
	}

	/** Runs the main looper (with its delayed messages) until the condition holds; requests run on other threads. */
	public static void waitUntil(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The event codes the game has received, in order (GameHelper logs each). */
	public static List<Integer> events() {
		List<Integer> codes = new ArrayList<Integer>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameHelper")) {
			if (item.msg.startsWith("event ")) {
				codes.add(Integer.valueOf(item.msg.split(" ")[1]));
			}
		}
		return codes;
	}

	public static void waitForEvent(final int code) {
		waitUntil("event " + code, new Callable<Boolean>() {
			public Boolean call() {
				return events().contains(code);
			}
		});
	}

	/** The screen that `from` has started last, opened as the system would open it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no screen started from " + from, intent != null);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static View view(Activity screen, String id) {
		View view = screen.findViewById(ResourceIds.getIdId(screen, id));
		assertTrue("no view " + id, view != null);
		return view;
	}

	public static String text(Activity screen, String id) {
		return ((TextView) view(screen, id)).getText().toString();
	}

	public static void type(Activity screen, String id, String text) {
		((TextView) view(screen, id)).setText(text);
	}

	public static void click(Activity screen, String id) {
		assertTrue(id + " did nothing", view(screen, id).performClick());
	}

	/** Clicks the view with the id name in the dialog shown last. */
	public static void clickInDialog(String id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("no dialog showing", dialog != null && dialog.isShowing());
		View view = dialog.findViewById(ResourceIds.getIdId(dialog.getContext(), id));
		assertTrue("no view " + id + " in the dialog", view != null);
		assertTrue(id + " did nothing", view.performClick());
	}

	/** A finger put down on the view and lifted, for rows that show their pressed look on touch. */
	public static void tap(Activity screen, String id) {
		View v = view(screen, id);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}

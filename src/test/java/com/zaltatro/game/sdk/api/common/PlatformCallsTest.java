/*
 * Tests the SDK calls a game makes other than init and enterGame, first before the SDK is
 * initialised and then for a logged-in player. Before init, each call must throw the same refusal.
 * The test then installs the GamePlay harness, adds an account and launches the game. It logs the
 * player in through the change-account dialog and the login screen. It then checks the user,
 * version and config answers, the statistics requests that play.server records on each route, and
 * that release stops the download service and kills the process.
 */
package com.zaltatro.game.sdk.api.common;

import static com.calbelio.hundou.GamePlay.click;
import static com.calbelio.hundou.GamePlay.clickInDialog;
import static com.calbelio.hundou.GamePlay.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Process;

import com.calbelio.hundou.GamePlay;
import com.zaltatro.game.sdk.api.online.KGPlatform;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.download.DownloadService;
import com.zaltatro.game.sdk.ui.activity.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The SDK calls a game makes besides init and enterGame. */
@RunWith(RobolectricTestRunner.class)
public class PlatformCallsTest {
	/**
	 * Assigned only after the pre-init checks, because those checks need the SDK not yet
	 * installed.
	 */
	private GamePlay play;

	@After
	public void tearDown() {
		play.stop();
	}

	/**
	 * Blocks until the server has recorded more than index requests on the route, then returns
	 * that request's parameters. The index is zero-based, so 1 waits for the second request. The
	 * route string also labels the wait.
	 */
	private Map<String, String> waitForRequest(final String route, final int index) {
		GamePlay.waitUntil(route, new Callable<Boolean>() {
			public Boolean call() {
				// Re-reads the list on every poll because the SDK sends its requests after the
				// call returns.
				return play.server.requests(route).size() > index;
			}
		});
		return play.server.requests(route).get(index);
	}

	@Test
	public void eachCallIsRefusedBeforeInitThenServesTheLoggedInPlayer() throws Exception {
		// Needed by sendCustomStatics and later by the shadow that records stopped services.
		final Application app = RuntimeEnvironment.getApplication();
		// The calls are wrapped as Runnables so that one loop can check the same refusal for all
		// eight.
		List<Runnable> calls = Arrays.asList(new Runnable() {
			public void run() {
				KGPlatform.getCurrentUser();
			}
		}, new Runnable() {
			public void run() {
				KGPlatform.getVersionName();
			}
		}, new Runnable() {
			public void run() {
				KGPlatform.getSDKConfig();
			}
		}, new Runnable() {
			public void run() {
				KGPlatform.sendEnterGameStatics("hero", 12);
			}
		}, new Runnable() {
			public void run() {
				KGPlatform.sendExitGameStatics("hero", 12);
			}
		}, new Runnable() {
			public void run() {
				KGPlatform.sendCustomStatics(app, 3);
			}
		}, new Runnable() {
			public void run() {
				KGPlatform.notifyGameInfoChanged("hero", 13);
			}
		}, new Runnable() {
			public void run() {
				KGPlatform.release(true);
			}
		});
		// A call that returns reaches fail(). Its AssertionError is not a RuntimeException, so it
		// escapes the catch and fails the test.
		for (Runnable call : calls) {
			try {
				call.run();
				fail("a call was served before init");
			} catch (RuntimeException expected) {
				// The message is compared character for character with the SDK's own text.
				assertEquals("sdk还没有初始化.", expected.getMessage());
			}
		}

		play = GamePlay.install();
		// The account must exist on the server before the login below.
		play.server.addAccount("player1", "secret1", null);
		play.launch();
		// Before anyone has logged in, these are dropped without harm.
		KGPlatform.sendEnterGameStatics("ghost", 1);
		KGPlatform.notifyGameInfoChanged("ghost", 1);
		// The change-account option opens LoginActivity, which next() then picks up.
		clickInDialog("kg_tv_change_account");
		LoginActivity login = GamePlay.next(play.game, LoginActivity.class);
		type(login, "kg_login_username", "player1");
		type(login, "kg_login_password", "secret1");
		click(login, "kg_start_login_button");
		GamePlay.waitForEvent(1);

		User user = KGPlatform.getCurrentUser();
		assertEquals("player1", user.getNickName());
		// The user handed to the game has an empty password, while UserManager still holds the
		// real one.
		assertEquals("", user.getPassword());
		assertEquals("secret1", UserManager.getInstance().getCurrentUser().getPassword());
		assertEquals("5.1.7", KGPlatform.getVersionName());
		assertEquals(1001L, KGPlatform.getSDKConfig().getAppId());
		assertEquals(ActivityOrientation.LANDSCAPE, KGPlatform.getSDKConfig().getActivityOrientation());

		KGPlatform.sendEnterGameStatics("hero", 12);
		Map<String, String> enter = waitForRequest("Game/EnterStat", 0);
		// stattype "0" marks entering; the exit call below sends "1" on the same route.
		assertEquals(Arrays.asList("player1", "hero", "12", "0"),
				Arrays.asList(enter.get("username"), enter.get("rolename"), enter.get("rolelevel"), enter.get("stattype")));
		KGPlatform.sendExitGameStatics("hero", 12);
		assertEquals("1", waitForRequest("Game/EnterStat", 1).get("stattype"));
		// Game/Stat may already hold earlier requests. The current count is therefore the index of
		// the next one: with 2 recorded, the test waits for index 2, the third.
		int stats = play.server.requests("Game/Stat").size();
		KGPlatform.sendCustomStatics(app, 3);
		assertEquals("3", waitForRequest("Game/Stat", stats).get("stattypeid"));
		KGPlatform.notifyGameInfoChanged("hero", 13);
		Map<String, String> role = waitForRequest("Game/GameRoleLevel", 0);
		assertEquals(Arrays.asList("player1", "hero", "13"),
				Arrays.asList(role.get("username"), role.get("rolename"), role.get("rolelevel")));

		KGPlatform.release(true);
		// release(true) stops DownloadService. Robolectric's ShadowProcess records the kill
		// instead of ending the test JVM.
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(DownloadService.class.getName(), stopped.getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}

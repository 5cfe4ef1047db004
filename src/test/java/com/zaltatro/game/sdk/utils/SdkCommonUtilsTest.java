/*
 * One test checks the real screen height under a fixed device configuration. The other starts a
 * GamePlay, sets up the SDK with a fixed OnlineConfig and asks for the game centre's news before
 * anyone logs in. It records uncaught exceptions from every thread and waits for the request to
 * /app/tips.html. It then checks that nothing crashed and that no red point was stored.
 */
package com.zaltatro.game.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calbelio.hundou.GamePlay;
import com.zaltatro.game.sdk.api.online.OnlineConfig;
import com.zaltatro.game.sdk.prefs.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The screen's real size, and the game centre's news (its red point) asked for before any player
 * has logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkCommonUtilsTest {

	@Test
	@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
	public void theRealScreenHeightIsTheDisplays() {
		// The configuration is 640dp tall at xhdpi, where one dp is two pixels, so 640 × 2 = 1280
		// pixels.
		assertEquals(1280, SdkCommonUtils.getRealScreenSize(RuntimeEnvironment.getApplication()).y);
	}

	@Test
	public void newsForTheGameCentreBeforeAnyPlayerWaitsForOne() throws Exception {
		final GamePlay play = GamePlay.install();
		try {
			final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
			Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
			Application app = RuntimeEnvironment.getApplication();
			OnlineConfig config = new OnlineConfig();
			config.setMerchantId(1);
			config.setAppId(1001);
			config.setAppKey("hundou");
			config.setCode("hundou");
			config.setGameId(1001);
			GamePlay.init(config);

			SdkCommonUtils.onEvent(5);
			GamePlay.waitUntil("the news", () -> !play.server.requests("/app/tips.html").isEmpty());
			// The pause gives work that follows the answer time to throw before the crash list is
			// read.
			Thread.sleep(500);
			assertTrue(crashes.toString(), crashes.isEmpty());
			// Kept for the check after a player has logged in.
			assertEquals("", AppSettings.getGameCenterRedPoint(app));
		} finally {
			play.stop();
		}
	}
}

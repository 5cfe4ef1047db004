package com.zaltatro.game.sdk.download;

import static com.zaltatro.game.sdk.download.GameCentrePage.STAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.zaltatro.game.sdk.core.AppPaths;
import com.zaltatro.game.sdk.utils.AndroidMethodProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;

/**
 * The game centre's downloads when things go wrong: a download that breaks off is told to the
 * page and kept for an automatic retry; a damaged or deleted package is not handed to the
 * installer.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDownloadFailureTest {
	private GameCentrePage page;

	@After
	public void tearDown() {
		page.play.stop();
	}

	@Test
	public void aBrokenDownloadIsToldToThePageAndADamagedOrMissingPackageIsNotInstalled() throws Exception {
		page = GameCentrePage.open();
		AndroidMethodProvider android = page.android;
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		android.startDownload(GameCentrePage.game("f8", "http://127.0.0.1:" + closed.getLocalPort() + "/files/star.apk"));
		page.waitForPage("javascript: downloadErrorCallBack ('f8')");
		// Broken off, not stopped by the player: it is to be resumed on Wi-Fi.
		assertEquals("1", DownloadDbTable.getInstance().queryByKey("f8").getExt9());

		android.startDownload(GameCentrePage.game("f7", page.play.server.baseUrl() + "/files/star.apk"));
		page.waitForProgress(7);
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(2, android.installApp("f7"));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		assertTrue(new File(AppPaths.APKS_DIR + "星河-" + STAR + ".apk").delete());
		assertEquals(1, android.installApp("f7"));
		assertEquals(null, DownloadDbTable.getInstance().queryByKey("f7"));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}

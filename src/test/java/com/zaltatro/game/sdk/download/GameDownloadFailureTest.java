package com.zaltatro.game.sdk.download;

import static com.zaltatro.game.sdk.download.GameCentrePage.STAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaltatro.game.sdk.core.AppPaths;
import com.zaltatro.game.sdk.utils.AndroidMethodProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

/**
 * The game centre's downloads when things go wrong: a download that breaks off is told to the
 * page and resumed from its record on Wi-Fi; a damaged or deleted package is not handed to the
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
	public void aBrokenDownloadIsResumedOnWifiAndADamagedOrMissingPackageIsNotInstalled() throws Exception {
		page = GameCentrePage.open();
		AndroidMethodProvider android = page.android;
		File apk = new File(AppPaths.APKS_DIR + "星河-" + STAR + ".apk");
		// With files held, the download is still in flight once its first bytes are on disk.
		// Releasing the hold is what leads to the error callback.
		page.play.server.holdFiles(true);
		android.startDownload(GameCentrePage.game("f8", page.play.server.baseUrl() + "/files/star.apk"));
		GameCentrePage.waitForBytes(apk);
		page.play.server.holdFiles(false);
		page.waitForPage("javascript: downloadErrorCallBack ('f8')");
		// Broken off, not stopped by the player: it is to be resumed on Wi-Fi.
		assertEquals("1", DownloadDbTable.getInstance().queryByKey("f8").getExt9());

		// On Wi-Fi the game centre resumes it from its record: the rest of the same file, ending as the package.
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is set to a connected Wi-Fi before the broadcast goes out, so
		// whatever the broadcast wakes reads Wi-Fi.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		page.waitForProgress(7);
		// The resumed request starts at byte 8 of the 16-byte package, the part already in the
		// .temp file.
		assertEquals("bytes=8-", page.lastRange());
		assertTrue(apk.isFile());
		assertFalse(new File(apk.getPath() + ".temp").exists());

		// No archive info is registered for this file, so installApp returns 2 and starts no
		// installer. Once the file is deleted it returns 1 and the download record is dropped.
		assertEquals(2, android.installApp("f8"));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		assertTrue(apk.delete());
		assertEquals(1, android.installApp("f8"));
		assertEquals(null, DownloadDbTable.getInstance().queryByKey("f8"));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}

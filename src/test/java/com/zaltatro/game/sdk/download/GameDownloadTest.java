package com.zaltatro.game.sdk.download;

import static com.zaltatro.game.sdk.download.GameCentrePage.STAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.zaltatro.game.sdk.core.AppPaths;
import com.zaltatro.game.sdk.receiver.AppReceiver;
import com.zaltatro.game.sdk.utils.AndroidMethodProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Downloads and installs from the game centre: the page starts, stops, resumes and deletes a
 * game's download through its script object, hears progress, state and install callbacks, and
 * installs the package through the system installer. The download service runs as the system
 * runs it, on the files the server stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDownloadTest {
	private GameCentrePage page;

	@After
	public void tearDown() {
		page.play.stop();
	}

	@Test
	public void thePageDownloadsStopsResumesInstallsAndDeletesAGame() throws Exception {
		page = GameCentrePage.open();
		AndroidMethodProvider android = page.android;
		String game = GameCentrePage.game("f7", page.play.server.baseUrl() + "/files/star.apk");
		// getAppState gets one game with the same id, hash, package and version as game(). state()
		// reads that entry.
		String list = "[{\"gameid\":7,\"packagename\":\"" + STAR + "\",\"filehash\":\"f7\",\"versioncode\":3}]";

		// Started while the server is slow: downloading; stopped as soon as bytes have come, during
		// the stall: the page hears state 5 at once, long before the 20 s read timeout.
		File apk = new File(AppPaths.APKS_DIR + "星河-" + STAR + ".apk");
		page.play.server.holdFiles(true);
		// startDownload returns 1, and the game's state reads 3 while the download is running.
		assertEquals(1, android.startDownload(game));
		assertEquals(3, state(android.getAppState(list)));
		GameCentrePage.waitForBytes(apk);
		long stop = System.currentTimeMillis();
		android.stopDownload("f7");
		JSONObject progress = page.waitForProgress(5);
		assertTrue(System.currentTimeMillis() - stop < 3000);
		assertEquals("f7", progress.getString("filehash"));
		// The stop is the run's last word: once its reports are drained, the page still says 5.
		Thread.sleep(300);
		// The 300 ms sleep gives the download thread time to post any late report, and idling the
		// looper then delivers all of them before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(page.web).getLastLoadedUrl().contains("\"state\":5"));
		// The cached record counts the stop as 4, while getAppState reports it to the page as 5.
		assertEquals(4, DownloadManager.getDownloadFileFromCache("f7").getState());
		// The server is released only after these checks, so the stopped run could not have
		// finished on its own first.
		page.play.server.holdFiles(false);
		assertEquals(5, state(android.getAppState(list)));

		// Resumed: the rest is asked for, it completes (state 7) as the package and can be installed (state 1).
		android.startDownload(game);
		progress = page.waitForProgress(7);
		assertEquals("bytes=8-", page.lastRange());
		// readsize counts the whole 16-byte file, the 8 bytes kept plus the 8 resumed, not just
		// the resumed part.
		assertEquals(16, progress.getLong("readsize"));
		assertEquals(100, progress.getInt("progress"));
		assertTrue(apk.isFile());
		assertFalse(new File(apk.getPath() + ".temp").exists());
		assertEquals(1, state(android.getAppState(list)));

		// Installed through the system installer; the package added is told to the page.
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo star = new PackageInfo();
		star.packageName = STAR;
		star.versionCode = 3;
		// With archive info for the path, installApp returns 0 and starts the installer. The state
		// reads 6 until the package is added.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), star);
		assertEquals(0, android.installApp("f7"));
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(6, state(android.getAppState(list)));
		// The package is installed before the broadcast, so whatever reacts to it finds the
		// package present. The state then reads 2.
		shadowOf(app.getPackageManager()).installPackage(star);
		systemBroadcast(Intent.ACTION_PACKAGE_ADDED);
		page.waitForPage("javascript:installAppCallBack('" + STAR + "')");
		assertEquals(2, state(android.getAppState(list)));

		// Deleted: the record and the file go, and the page hears it.
		android.deleteDownload("f7");
		page.waitForPage("javascript:deleteDownloadCallBack('f7')");
		assertFalse(apk.exists());
		assertEquals(null, DownloadManager.getDownloadFileFromCache("f7"));

		// With both the record and the package gone, the state falls back to 0.
		shadowOf(app.getPackageManager()).deletePackage(STAR);
		systemBroadcast(Intent.ACTION_PACKAGE_REMOVED);
		page.waitForPage("javascript:uninstallAppCallBack('" + STAR + "')");
		assertEquals(0, state(android.getAppState(list)));
	}

	/**
	 * The system's package broadcast, to the receivers registered at run time and to the
	 * manifest's AppReceiver (Robolectric registers it without its "package" data scheme).
	 */
	private static void systemBroadcast(String action) {
		Application app = RuntimeEnvironment.getApplication();
		// The data carries the "package:" scheme, so run-time receivers filtering on it match.
		Intent intent = new Intent(action, Uri.parse("package:" + STAR));
		app.sendBroadcast(intent);
		new AppReceiver().onReceive(app, intent);
	}

	private static int state(String appState) throws Exception {
		// Only the first entry is read, since the list passed in holds one game.
		return new JSONArray(appState).getJSONObject(0).getInt("state");
	}
}

package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.calbelio.hundou.GamePlay;
import com.zaltatro.game.sdk.core.AppPaths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Forced update: once the player is in, a newer forced version on the server opens the update
 * screen; it downloads the package from the server, hands it to the system installer, and Back
 * doesn't leave it.
 */
@RunWith(RobolectricTestRunner.class)
public class ForceUpdateActivityTest {
	private GamePlay play;

	@After
	public void tearDown() {
		play.stop();
	}

	@Test
	public void aNewerForcedVersionIsDownloadedAndInstalledAndCannotBeSkipped() throws Exception {
		play = GamePlay.install();
		GamePlay.runDownloadService();
		// The forced version is set before launch so that the check at launch sees it.
		play.server.setForceUpdate(2, "修复若干问题");
		play.launch();
		GamePlay.waitForEvent(1);
		Application app = RuntimeEnvironment.getApplication();
		// The update screen is started without any player action, so the test waits for it.
		GamePlay.waitUntil("the update screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		ForceUpdateActivity update = GamePlay.next(play.game, ForceUpdateActivity.class);
		assertEquals("hundou", GamePlay.text(update, "kg_tv_app_name"));
		assertEquals("修复若干问题", GamePlay.text(update, "kg_tv_update_content"));

		// Back does not close the screen before the download.
		update.onBackPressed();
		assertFalse(update.isFinishing());

		GamePlay.click(update, "kg_tv_update_now");
		GamePlay.waitUntil("the download", () -> "安装游戏".equals(GamePlay.text(update, "kg_tv_update_now")));
		assertEquals(1, play.server.requests("/files/update.apk").size());
		// The first file in APKS_DIR is taken, so the directory must hold only this package.
		File apk = new File(AppPaths.APKS_DIR).listFiles()[0];
		// The saved file is as long as the body the server sends for the package.
		assertEquals("stand-in package".length(), apk.length());

		// Installing: the system's package parser reads the file, then its installer is started.
		PackageInfo hundou = new PackageInfo();
		hundou.packageName = app.getPackageName();
		// The parsed archive has the app's own package and the forced version 2.
		hundou.versionCode = 2;
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), hundou);
		// The second click, with the label now "安装游戏", installs instead of downloading again.
		GamePlay.click(update, "kg_tv_update_now");
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// Back is still refused after the installer has been started.
		update.onBackPressed();
		assertFalse(update.isFinishing());
	}
}

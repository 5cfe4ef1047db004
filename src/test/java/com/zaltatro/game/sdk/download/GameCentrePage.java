package com.zaltatro.game.sdk.download;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.calbelio.hundou.GamePlay;
import com.zaltatro.game.sdk.api.online.KGPlatform;
import com.zaltatro.game.sdk.ui.activity.GameCenterActivity;
import com.zaltatro.game.sdk.utils.AndroidMethodProvider;

import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The game centre's page as the download tests play it: the game entered with the download
 * service running, the centre opened, its script object, and the callbacks the page is sent.
 */
final class GameCentrePage {
	static final String STAR = "com.example.star";

	final GamePlay play;
	final WebView web;
	final AndroidMethodProvider android;

	private GameCentrePage(GamePlay play, WebView web) {
		this.play = play;
		this.web = web;
		// The tests call the page's script object, registered on the WebView as "android", the
		// same way the page's own script would.
		this.android = (AndroidMethodProvider) shadowOf(web).getJavascriptInterface("android");
	}

	static GameCentrePage open() throws Exception {
		GamePlay play = GamePlay.install();
		GamePlay.runDownloadService();
		play.launch();
		GamePlay.waitForEvent(1);
		KGPlatform.enterGameCenter(play.game);
		GameCenterActivity center = GamePlay.next(play.game, GameCenterActivity.class);
		return new GameCentrePage(play, (WebView) GamePlay.view(center, "kg_gamecenter_web"));
	}

	/** A game as the page hands it to startDownload. */
	static String game(String hash, String url) throws Exception {
		return new JSONObject().put("gameid", 7).put("gamename", "星河").put("filehash", hash)
				.put("packagename", STAR).put("fileSize", 16).put("downloadUrl", url)
				.put("versioncode", 3).put("versionName", "1.3").put("positionid", 2).toString();
	}

	/** Waits for the page's progress callback with the state; returns its data. */
	JSONObject waitForProgress(final int state) throws Exception {
		final String prefix = "javascript:progressChangeCallBack('";
		GamePlay.waitUntil("progress state " + state, () -> {
			String url = shadowOf(web).getLastLoadedUrl();
			// Only the last loaded URL is checked. A progress state that a later callback replaces
			// before a poll sees it is missed, and a URL from any other callback just keeps the
			// wait going.
			return url.startsWith(prefix) && progress(url).getInt("state") == state;
		});
		return progress(shadowOf(web).getLastLoadedUrl());
	}

	private static JSONObject progress(String url) throws Exception {
		// The callback's data is cut from the first '{' to the last '}', so the argument has to be
		// a single JSON object. Any quoting around it is dropped.
		return new JSONObject(url.substring(url.indexOf('{'), url.lastIndexOf('}') + 1));
	}

	/**
	 * Waits, without running the main looper, until the download of the package has written its
	 * first bytes to its ".temp" file.
	 */
	static void waitForBytes(File apk) throws InterruptedException {
		File temp = new File(apk.getPath() + ".temp");
		long end = System.currentTimeMillis() + 20000;
		// The loop sleeps instead of idling the looper, so page callbacks posted meanwhile stay
		// queued until the caller idles. It fails the test after 20 s.
		while (temp.length() == 0) {
			assertTrue("timed out waiting for the first bytes of " + temp, System.currentTimeMillis() < end);
			Thread.sleep(1);
		}
	}

	/** The Range header of the last package request the server had. */
	String lastRange() {
		List<Map<String, String>> requests = play.server.requests("/files/star.apk");
		// The header key is read in lower case. If the server had no request for the package,
		// get(-1) throws.
		return requests.get(requests.size() - 1).get("range");
	}

	void waitForPage(final String url) {
		// The URL must match exactly, spaces included.
		GamePlay.waitUntil(url, () -> url.equals(shadowOf(web).getLastLoadedUrl()));
	}
}

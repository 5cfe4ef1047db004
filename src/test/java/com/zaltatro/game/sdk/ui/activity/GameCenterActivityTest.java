/*
 * Opens the game centre from the game and exercises its WebView. The tests check the loaded URL
 * and its query ids, the "android" bridge object, link routing by host, and bridge calls that
 * start SDK screens. Those screens report back through javascript: URLs, and the test reads each
 * callback's JSON from the first '{' to the last '}' of the last loaded URL. The third test sets a
 * latch in a DownloadManager listener to wait for a download error, then destroys the centre and
 * drains the looper.
 */
package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calbelio.hundou.GamePlay;
import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.IProgressListener;
import com.zaltatro.game.sdk.api.online.KGPlatform;
import com.zaltatro.game.sdk.download.DownloadManager;
import com.zaltatro.game.sdk.utils.AndroidMethodProvider;
import com.zaltatro.game.sdk.utils.ResourceIds;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Game centre, opened from the game (KGPlatform.enterGameCenter): the page is loaded with the
 * device's ids, and its script object "android" answers as the page calls it. Robolectric's
 * WebView runs no script: the test calls the bridge as the page would and reads the page's
 * callbacks from the javascript: URLs the screen loads.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCenterActivityTest {
	private GamePlay play;

	@After
	public void tearDown() {
		play.stop();
	}

	@Test
	public void thePageGetsTheDeviceOpensPagesLogsInAndRegistersThroughTheSdkAndCloses() throws Exception {
		play = GamePlay.enter();
		// The account is added after entering, so it is available when the page's login is used
		// later.
		play.server.addAccount("player01", "secret1", null);

		KGPlatform.enterGameCenter(play.game);
		GameCenterActivity center = GamePlay.next(play.game, GameCenterActivity.class);
		WebView web = (WebView) GamePlay.view(center, "kg_gamecenter_web");
		// The first loaded URL is the page itself, and its query carries plat, channelid and the
		// device ids.
		Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
		assertEquals("https", page.getScheme());
		assertEquals("center.game.example", page.getHost());
		assertEquals("5", page.getQueryParameter("plat"));
		assertEquals("1", page.getQueryParameter("channelid"));
		// This is the object registered under "android", the name the page's script would call.
		AndroidMethodProvider android = (AndroidMethodProvider) shadowOf(web).getJavascriptInterface("android");

		JSONObject device = new JSONObject(android.getDeviceInfo());
		// The bridge's device info must agree with the ids already put in the page URL.
		assertEquals(page.getQueryParameter("imei"), device.getString("imei"));
		assertEquals(page.getQueryParameter("mid"), device.getString("mid"));
		assertEquals(page.getQueryParameter("uuid"), device.getString("uuid"));
		// Before any login from the page, the bridge reports userType 2; the login callback later
		// reports 1.
		assertEquals(2, new JSONObject(android.getUserInfo()).getInt("userType"));

		// A link on the page's host opens in the centre; one elsewhere goes to the browser.
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A link on the same host is loaded in place, so the last loaded URL changes to it.
		client.shouldOverrideUrlLoading(web, "https://center.game.example/m/list.html");
		assertEquals("https://center.game.example/m/list.html", shadowOf(web).getLastLoadedUrl());
		// A link to another host leaves the last URL unchanged and starts an ACTION_VIEW intent
		// instead.
		client.shouldOverrideUrlLoading(web, "http://news.example/a.html");
		assertEquals("https://center.game.example/m/list.html", shadowOf(web).getLastLoadedUrl());
		Intent browser = shadowOf(center).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://news.example/a.html", browser.getDataString());

		// openUrl starts a new GameCenterActivity for the address, even though it is http while
		// the page is https.
		android.openUrl("http://center.game.example/m/detail.html?gameid=7");
		GameCenterActivity detail = GamePlay.next(center, GameCenterActivity.class);
		assertEquals("http://center.game.example/m/detail.html?gameid=7",
				shadowOf((WebView) GamePlay.view(detail, "kg_gamecenter_web")).getLastLoadedUrl());

		// Login: the SDK's login screen, then the page's callback with the player.
		android.invokeLogin("gift");
		LoginActivity login = GamePlay.next(center, LoginActivity.class);
		GamePlay.type(login, "kg_login_username", "player01");
		GamePlay.type(login, "kg_login_password", "secret1");
		GamePlay.click(login, "kg_start_login_button");
		// The login finishes asynchronously, so the test polls until the screen loads the callback
		// URL.
		GamePlay.waitUntil("the login callback", () -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:invokeLoginCallBack"));
		String callback = shadowOf(web).getLastLoadedUrl();
		assertTrue(callback, callback.startsWith("javascript:invokeLoginCallBack('gift','{"));
		// Cuts from the first '{' through the last '}' inclusive, which leaves only the user JSON.
		JSONObject user = new JSONObject(callback.substring(callback.indexOf("{"), callback.lastIndexOf("}") + 1));
		assertEquals("player01", user.getString("username"));
		assertEquals(1, user.getInt("userType"));
		assertTrue(login.isFinishing());

		android.closeGameCenter();
		// The looper is idled before the check, so work the bridge posted to the main thread has
		// run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(center.isFinishing());
	}

	@Test
	public void aPlayerWhoRegistersFromThePageIsHandedToIt() throws Exception {
		play = GamePlay.enter();
		KGPlatform.enterGameCenter(play.game);
		GameCenterActivity center = GamePlay.next(play.game, GameCenterActivity.class);
		final WebView web = (WebView) GamePlay.view(center, "kg_gamecenter_web");
		AndroidMethodProvider android = (AndroidMethodProvider) shadowOf(web).getJavascriptInterface("android");

		// The tag "bbs" comes back as the first argument of the register callback.
		android.invokeRegister("bbs");
		final RegisterByPhoneActivity register = GamePlay.next(center, RegisterByPhoneActivity.class);
		GamePlay.type(register, "kg_et_register_input_phone_num", "13812345678");
		GamePlay.click(register, "kg_btn_request_validate_code");
		// The test waits for the server to issue the code before typing it.
		GamePlay.waitUntil("the SMS code", () -> play.server.smsCode("13812345678") != null);
		GamePlay.type(register, "kg_et_register_input_validate_code", play.server.smsCode("13812345678"));
		GamePlay.click(register, "kg_btn_register_submit");
		GamePlay.waitUntil("registered", () -> shadowOf(register).peekNextStartedActivity() != null);
		RegisterSuccessActivity success = GamePlay.next(register, RegisterSuccessActivity.class);
		// Going back from the success page hands the new player to the page; idling lets the
		// callback URL load.
		GamePlay.click(success, "kg_layer_back_image");
		shadowOf(Looper.getMainLooper()).idle();

		String callback = shadowOf(web).getLastLoadedUrl();
		assertTrue(callback, callback.startsWith("javascript:invokeRegisterCallBack('bbs','{"));
		JSONObject user = new JSONObject(callback.substring(callback.indexOf("{"), callback.lastIndexOf("}") + 1));
		// A player registered by phone gets the phone number as username.
		assertEquals("13812345678", user.getString("username"));
		assertEquals(1, user.getInt("userType"));
	}

	@Test
	public void aDownloadErrorArrivingAsTheCentreClosesIsLeftAlone() throws Exception {
		play = GamePlay.install();
		GamePlay.runDownloadService();
		play.launch();
		GamePlay.waitForEvent(1);
		KGPlatform.enterGameCenter(play.game);
		// The activity is built through an ActivityController from the started intent, so the test
		// can destroy it later.
		ActivityController<GameCenterActivity> center = Robolectric.buildActivity(GameCenterActivity.class,
				shadowOf(play.game).getNextStartedActivity()).setup();
		WebView web = (WebView) GamePlay.view(center.get(), "kg_gamecenter_web");
		AndroidMethodProvider android = (AndroidMethodProvider) shadowOf(web).getJavascriptInterface("android");
		// The download thread counts the latch down in onError, and await caps the wait at 20 s.
		final CountDownLatch failed = new CountDownLatch(1);
		DownloadManager.addListener(new IProgressListener() {
			public void onProgressChanged(DownloadFile file, int state) {
			}

			public void onError(DownloadFile file, int errorCode) {
				failed.countDown();
			}
		});

		// A broken link: the error reaches the centre's queue, and the player closes the centre.
		android.startDownload(new JSONObject().put("gameid", 7).put("gamename", "星河").put("filehash", "f9")
				.put("packagename", "com.example.star").put("fileSize", 16).put("downloadUrl", "star.apk")
				.put("versioncode", 3).put("versionName", "1.3").put("positionid", 2).toString());
		assertTrue(failed.await(20, TimeUnit.SECONDS));
		// The centre is destroyed after the error is reported, and idling runs any queued
		// handling. The test passes if nothing throws.
		center.destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}
}

package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calbelio.hundou.GamePlay;
import com.zaltatro.game.sdk.api.online.KGPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Forum, opened from the game (KGPlatform.enterGameForum): the game's forum link from the
 * server's game info, opened with the player's name. The password goes RSA-encrypted and the
 * sign keyed, both with keys of the absent native library: here the password is sent empty.
 */
@RunWith(RobolectricTestRunner.class)
public class GameForumActivityTest {
	private GamePlay play;

	@After
	public void tearDown() {
		play.stop();
	}

	@Test
	public void theForumOpensAtTheGamesLinkWithThePlayersName() throws Exception {
		play = GamePlay.start();
		play.server.addAccount("player01", "secret1", null);
		play.logIn("player01", "secret1");

		KGPlatform.enterGameForum(play.game);
		GameForumActivity forum = GamePlay.next(play.game, GameForumActivity.class);
		final WebView web = (WebView) GamePlay.view(forum, "kg_wv_game_forum");
		// The forum link comes from the server's game info first, so the page loads only after
		// that request; wait for it.
		GamePlay.waitUntil("the forum page", () -> shadowOf(web).getLastLoadedUrl() != null);

		assertEquals("1001", play.server.requests("game/gameInfo").get(0).get("gameid"));
		Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
		// Compared without the query: the page is the server's base URL followed by /bbs/.
		assertEquals(play.server.baseUrl() + "/bbs/", page.getScheme() + "://" + page.getAuthority() + page.getPath());
		assertEquals("1001", page.getQueryParameter("gameid"));
		assertEquals("player01", page.getQueryParameter("sdk_username"));
		assertEquals("", page.getQueryParameter("sdk_password"));
		// Only the sign's length is checked here: 32 characters.
		assertEquals(32, page.getQueryParameter("sdk_sign").length());
		assertEquals("1", page.getQueryParameter("sdk_plat"));
		// The page loaded (Robolectric's WebView loads nothing: the test tells its client).
		shadowOf(web).getWebViewClient().onPageFinished(web, page.toString());
		// After onPageFinished the page shows and the loading view is gone.
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, GamePlay.view(forum, "kg_loadingView").getVisibility());

		// A link in the forum opens there; one to another site goes to the browser.
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A link on the server's host loads in the forum's own view.
		client.shouldOverrideUrlLoading(web, play.server.baseUrl() + "/bbs/thread.html?id=3");
		assertEquals(play.server.baseUrl() + "/bbs/thread.html?id=3", shadowOf(web).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(web, "http://news.example/a.html");
		assertEquals(play.server.baseUrl() + "/bbs/thread.html?id=3", shadowOf(web).getLastLoadedUrl());
		Intent browser = shadowOf(forum).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://news.example/a.html", browser.getDataString());
	}
}

package com.calbelio.hundou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.online.KGPlatform;
import com.zaltatro.game.sdk.api.online.OnlineConfig;
import com.zaltatro.game.sdk.ui.dialog.LoadingDialog;
import com.zaltatro.game.sdk.ui.widget.ToolBar;
import com.zaltatro.game.sdk.utils.ResourceIds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start: MainActivity → GameHelper → KGPlatform.init → enterGame. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Assigned by each test; tearDown stops its server.
	 */
	private GamePlay play;

	@After
	public void tearDown() {
		play.stop();
	}

	@Test
	public void aFirstPlayerEntersAsAGuestAndSeesTheWelcomeAndTheToolbar() throws Exception {
		play = GamePlay.start();
		// Taken before waitForEvent runs the looper, so this is the dialog shown during activity
		// setup.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LoadingDialog && loading.isShowing());

		GamePlay.waitForEvent(1);
		assertFalse(loading.isShowing());
		// Exactly one account request: a first start with nothing stored asks the server once for
		// an account.
		assertEquals(1, play.server.requests("User/DistributeAccount").size());
		// The distributed account is a guest, so it is not registered.
		assertFalse(KGPlatform.getCurrentUser().isRegistered());
		// The welcome toast has its own view, so its text is read from a child found by id name,
		// not through ShadowToast's text.
		TextView welcome = (TextView) ShadowToast.getLatestToast().getView()
				.findViewById(ResourceIds.getIdId(play.game, "kg_welcom_tips_text"));
		assertEquals("乐游游戏-欢迎您到来！", welcome.getText().toString());
		ViewGroup content = (ViewGroup) play.game.findViewById(android.R.id.content);
		// The toolbar must be the last-added child of the content frame, above the game's surface.
		assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof ToolBar);
	}

	@Test
	public void withoutANetworkTheGameSaysSoAndNobodyLogsIn() throws Exception {
		play = GamePlay.install();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Set after install but before launch, so the SDK finds no active network from its very
		// first check.
		shadowOf(cm).setActiveNetworkInfo(null);
		play.launch();
		// Three seconds of looper time let delayed messages run; the asserts then confirm nothing
		// reached the server or GameHelper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		assertEquals("请检查您的网络连接", ShadowToast.getTextOfLatestToast());
		assertTrue(play.server.requests("User/DistributeAccount").isEmpty());
		assertTrue(GamePlay.events().isEmpty());
	}

	@Test
	public void aConfigMissingARequiredIdIsRefused() throws Exception {
		play = GamePlay.install();
		// Merchant, app, code and game id are set; the app key is not.
		OnlineConfig config = new OnlineConfig();
		config.setMerchantId(1);
		config.setAppId(1001);
		config.setCode("hundou");
		config.setGameId(1001);
		// Any RuntimeException from init passes; fail only runs if init returns normally.
		try {
			GamePlay.init(config);
			fail("a config without an app key was taken");
		} catch (RuntimeException expected) {
		}
	}
}

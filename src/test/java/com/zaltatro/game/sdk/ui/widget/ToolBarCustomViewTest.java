/*
 * Checks the floating toolbar the SDK adds over the game activity: its first child is the floating
 * button and its second is the panel of parts. open taps the button, then a part, checks that the
 * panel closed, and returns the activity intent that was started. look names the drawable behind a
 * view, which is how the red-point state is read. A registered player with a gift and a message
 * sees red points that clear one at a time as parts are opened. A guest has no gift bag and is
 * sent to phone registration for the forum.
 */
package com.zaltatro.game.sdk.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.calbelio.hundou.GamePlay;
import com.zaltatro.game.sdk.ui.activity.GameCenterActivity;
import com.zaltatro.game.sdk.ui.activity.GameForumActivity;
import com.zaltatro.game.sdk.ui.activity.GiftBagActivity;
import com.zaltatro.game.sdk.ui.activity.RegisterByPhoneActivity;
import com.zaltatro.game.sdk.ui.activity.UserCenterActivity;
import com.zaltatro.game.sdk.utils.ResourceIds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The floating toolbar over the game and its panel. */
@RunWith(RobolectricTestRunner.class)
public class ToolBarCustomViewTest {
	private GamePlay play;
	/**
	 * Assigned by each test before open, find and look are used.
	 */
	private ToolBar toolBar;

	@After
	public void tearDown() {
		play.stop();
	}

	@Test
	public void aRegisteredPlayerOpensEachPartAndTheRedPointsClear() throws Exception {
		play = GamePlay.start();
		play.server.addAccount("player01", "secret1", null);
		play.server.addGift("新手礼包", "金币100", "CODE1");
		play.server.addMessage("欢迎", "欢迎来到游戏");
		play.logIn("player01", "secret1");
		toolBar = toolBar(play.game);
		// unread mail, and game-centre news (tips.html) the player has not seen yet
		GamePlay.waitUntil("the red points", new Callable<Boolean>() {
			public Boolean call() {
				return "kg_toolbar_game_center_red_point".equals(look("kg_img_game_center"));
			}
		});
		// The floating button shows the user-centre red point while there is unread mail.
		assertEquals("kg_toolbar_user_center_red_point", look(toolBar.getChildAt(0)));
		assertEquals("kg_toolbar_user_center_red_point", look("kg_img_user_center"));

		assertEquals(GameCenterActivity.class.getName(), open("kg_img_game_center").getComponent().getClassName());
		// Opening the game centre puts its icon back on the normal selector, but the floating
		// button keeps the user-centre red point.
		assertEquals("kg_toolbar_game_center_seletor", look("kg_img_game_center"));
		assertEquals("kg_toolbar_user_center_red_point", look(toolBar.getChildAt(0)));

		assertEquals(UserCenterActivity.class.getName(), open("kg_img_user_center").getComponent().getClassName());
		assertEquals("kg_toolbar_user_center_seletor", look("kg_img_user_center"));
		// The floating button loses its red point only once the user centre has been opened.
		assertEquals("kg_toolbar_user_center_seletor", look(toolBar.getChildAt(0)));

		assertEquals(GiftBagActivity.class.getName(), open("kg_iv_gift_bag").getComponent().getClassName());
		assertEquals(GameForumActivity.class.getName(), open("kg_iv_game_forum").getComponent().getClassName());
	}

	@Test
	public void aGuestHasNoGiftBagAndIsSentToRegisterForTheForum() throws Exception {
		play = GamePlay.enter();
		toolBar = toolBar(play.game);
		// A guest's gift-bag row is hidden entirely.
		assertEquals(View.GONE, find("kg_layout_gift_bag").getVisibility());
		Intent register = open("kg_iv_game_forum");
		assertEquals(RegisterByPhoneActivity.class.getName(), register.getComponent().getClassName());
		// The register screen learns where it was opened from through from_key, which the test
		// pins at 8.
		assertEquals(8, register.getIntExtra("from_key", 0));
	}

	private static ToolBar toolBar(Activity game) {
		// The toolbar is expected to be the last view added to the activity's content frame.
		ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
		View last = content.getChildAt(content.getChildCount() - 1);
		assertTrue(last instanceof ToolBar);
		return (ToolBar) last;
	}

	/** Opens the panel with the floating button and taps the part; the panel closes. */
	private Intent open(String part) {
		// Child 0 is the floating button, and clicking it shows the panel at child 1.
		toolBar.getChildAt(0).performClick();
		ToolBarCustomView panel = (ToolBarCustomView) toolBar.getChildAt(1);
		assertEquals(View.VISIBLE, panel.getVisibility());
		find(part).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		// Reads the intent that the part's click started on the game activity.
		return shadowOf(play.game).getNextStartedActivity();
	}

	private View find(String id) {
		return toolBar.findViewById(ResourceIds.getIdId(toolBar.getContext(), id));
	}

	private String look(String id) {
		return look(find(id));
	}

	/** The name of the drawable the view's background was made from. */
	private static String look(View view) {
		// Robolectric records which resource the background drawable was built from, so its entry
		// name is compared instead of the drawable itself.
		int res = shadowOf(view.getBackground()).getCreatedFromResId();
		return view.getResources().getResourceEntryName(res);
	}
}

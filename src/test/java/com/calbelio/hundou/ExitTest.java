/*
 * Robolectric tests run in name order: each installs a fresh GamePlay whose server holds one gift,
 * launches the game and presses Back. The first test checks that the exit prompt offers the gift
 * and that its cancel button ends the game. The second claims the gift, lands in the gift
 * activity, and checks that the next Back ends the game without showing the prompt again. The end
 * is confirmed by the activity finishing, a Game/EnterStat request with stattype 1, and the
 * process left alive.
 */
package com.calbelio.hundou;

import static com.calbelio.hundou.GamePlay.clickInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zaltatro.game.sdk.ui.activity.GiftBagActivity;
import com.zaltatro.game.sdk.ui.dialog.ExitGiftBagDialog;
import com.zaltatro.game.sdk.utils.ResourceIds;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.Callable;

/** The Back key on the game: MainActivity → GameHelper.exit → KGPlatform.exitGame. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the gift centre, once opened from the prompt, stays opened for the process
public class ExitTest {
	private GamePlay play;

	@After
	public void tearDown() {
		// Each test's game is stopped so that the next test starts from a new install.
		play.stop();
	}

	/** The player has a gift to claim. */
	private void enterWithAGift() throws Exception {
		play = GamePlay.install();
		play.server.addGift("新手礼包", "金币x100", "GIFT-0001");
		play.launch();
		GamePlay.waitForEvent(1);
	}

	private void pressBack() {
		assertTrue(play.game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// Running the queued main-thread work lets the dialog appear or the activity finish before
		// the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitForTheEnd() {
		assertTrue(play.game.isFinishing());
		// The statistic request is polled for, since it may arrive after the activity starts
		// finishing.
		GamePlay.waitUntil("the exit statistic", new Callable<Boolean>() {
			public Boolean call() {
				return !play.server.requests("Game/EnterStat").isEmpty();
			}
		});
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals("1", play.server.requests("Game/EnterStat").get(0).get("stattype"));
	}

	@Test
	public void aGiftToClaimIsOfferedOnBackAndItsExitButtonEndsTheGame() throws Exception {
		enterWithAGift();
		pressBack();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ExitGiftBagDialog && dialog.isShowing());
		assertEquals("不玩了？还有礼包哦，领取礼包再继续吧~",
				((TextView) dialog.findViewById(ResourceIds.getIdId(play.game, "kg_message"))).getText().toString());
		assertFalse(play.game.isFinishing());

		clickInDialog("kg_common_dialog_btn_cancel");
		assertFalse(dialog.isShowing());
		waitForTheEnd();
	}

	@Test
	public void claimingOpensTheGiftCentreAndTheNextBackEndsTheGame() throws Exception {
		enterWithAGift();
		pressBack();
		clickInDialog("kg_common_dialog_btn_ok");
		GamePlay.next(play.game, GiftBagActivity.class);
		assertFalse(play.game.isFinishing());

		Dialog offered = ShadowDialog.getLatestDialog();
		pressBack();
		// The latest dialog is still the first one, so the second Back showed no new prompt.
		assertTrue(ShadowDialog.getLatestDialog() == offered && !offered.isShowing());
		waitForTheEnd();
	}
}

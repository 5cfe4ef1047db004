package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.DynamicParamsProvider;
import com.zaltatro.game.sdk.api.common.OnPlatformEventListener;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.api.online.KGPlatform;
import com.zaltatro.game.sdk.api.online.OnlineConfig;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.ui.dialog.ActivityDialog;
import com.zaltatro.game.sdk.ui.widget.ToolBar;
import com.zaltatro.game.sdk.utils.ResourceIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppServer;

/**
 * User centre job: opened from the game (KGPlatform.enterUserCenter, the floating toolbar), it
 * shows the account as the server's getUserInfo returns it and opens the account screens; a guest
 * is offered to activate or change account.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {
	private AppServer server;
	private Activity game;

	@Before
	public void setUp() {
		server = AppServer.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
				"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_WIFI_STATE");
		OnlineConfig config = new OnlineConfig();
		config.setMerchantId(1);
		config.setAppId(1001);
		config.setAppKey("key");
		config.setCode("code");
		config.setGameId(1);
		KGPlatform.init(app, config, new OnPlatformEventListener() {
			public void onEventOccur(int eventCode, Bundle data) {
			}
		}, new DynamicParamsProvider() {
			public String createNewOrderId() {
				return String.valueOf(System.nanoTime());
			}
			public String getExtension1() {
				return "";
			}
			public String getExtension2() {
				return "";
			}
			public String getRoleName() {
				return "role";
			}
			public int getServerId() {
				return 1;
			}
		});
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void showsTheAccountFromTheServerAndOpensTheAccountScreens() {
		server.addAccount("player01", "secret1", null);
		server.addMessage("欢迎", "欢迎来到游戏");
		UserManager.getInstance().setCurrentUser(new User("player01", "player01", "secret1", User.REGISTED_USER));

		KGPlatform.enterUserCenter(game);
		UserCenterActivity center = start(shadowOf(game).getNextStartedActivity());
		assertEquals("player01", text(center, "kg_user_center_account"));
		TextView unread = (TextView) view(center, "kg_user_center_unread");
		waitFor(unread, "1封未读");
		assertEquals(1, UserManager.getInstance().getCurrentUser().getUnreadmails());

		assertEquals(ModifyPasswordActivity.class.getName(), tap(center, "kg_user_center_modify_password").getComponent().getClassName());
		assertEquals(BindPhoneActivity.class.getName(), tap(center, "kg_user_center_bind_phone").getComponent().getClassName());
		assertEquals(ChargeHistoryActivity.class.getName(), tap(center, "kg_user_center_charge_history").getComponent().getClassName());
		assertEquals(MessageListActivity.class.getName(), tap(center, "kg_user_center_messages").getComponent().getClassName());

		// Reading the mail elsewhere lowers the count.
		center.sendBroadcast(new Intent("com.zaltatro.game.sdk.action_read_one_email"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", unread.getText().toString());

		// The floating toolbar's user-centre button opens it too.
		ToolBar toolBar = new ToolBar(game);
		toolBar.show();
		toolBar.getChildAt(0).performClick();
		toolBar.findViewById(ResourceIds.getIdId(game, "kg_img_user_center")).performClick();
		assertEquals(UserCenterActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aGuestIsOfferedToActivateOrChangeAccount() {
		UserManager.getInstance().setCurrentUser(new User("guest01", "guest01", "pw", User.TEMP_USER));
		KGPlatform.enterUserCenter(game);
		UserCenterActivity center = start(shadowOf(game).getNextStartedActivity());

		ActivityDialog dialog = (ActivityDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(ResourceIds.getIdId(center, "kg_get_activate_account_button")).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(RegisterByPhoneActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());

		center = start(new Intent(game, UserCenterActivity.class));
		dialog = (ActivityDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(ResourceIds.getIdId(center, "kg_changer_account_button")).performClick();
		Intent login = shadowOf(center).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(3, login.getIntExtra("from_key", 0));
	}

	private static UserCenterActivity start(Intent intent) {
		assertEquals(UserCenterActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
	}

	private static View view(Activity activity, String id) {
		return activity.findViewById(ResourceIds.getIdId(activity, id));
	}

	private static String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	/** A finger put down on the row and lifted, as the player taps it. */
	private static Intent tap(Activity activity, String row) {
		View v = view(activity, row);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The request runs on the screen's worker thread; its answer comes back through the UI looper. */
	private static void waitFor(TextView view, String expected) {
		long end = System.currentTimeMillis() + 10000;
		while (!expected.equals(view.getText().toString()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertEquals(expected, view.getText().toString());
	}
}

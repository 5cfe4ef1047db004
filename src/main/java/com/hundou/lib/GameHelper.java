package com.hundou.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.zaltatro.game.sdk.api.common.ActivityOrientation;
import com.zaltatro.game.sdk.api.common.DynamicParamsProvider;
import com.zaltatro.game.sdk.api.common.IEventCode;
import com.zaltatro.game.sdk.api.common.OnExitListener;
import com.zaltatro.game.sdk.api.common.OnPlatformEventListener;
import com.zaltatro.game.sdk.api.online.KGPlatform;
import com.zaltatro.game.sdk.api.online.OnlineConfig;
import com.zaltatro.game.sdk.ui.widget.ToolBar;

/**
 * The game's glue to the SDK: MainActivity hands on its lifecycle here. onCreate initialises the
 * SDK and enters the game (KGPlatform's order: init, enterGame, exitGame); once the player has
 * entered, the welcome toast and the SDK's floating toolbar show over the game.
 */
public class GameHelper {
	private static final String TAG = "GameHelper";

	// The game's registration with the SDK.
	private static final int MERCHANT_ID = 1;
	private static final long APP_ID = 1001;
	private static final String APP_KEY = "hundou";
	private static final String CODE = "hundou";
	private static final int GAME_ID = 1001;
	private static final int SERVER_ID = 1;

	/**
	 * Set by onCreate; exit and the event listener read it, so neither may run before onCreate.
	 */
	private static Activity activity;
	private static ToolBar toolBar;
	/**
	 * Only grows while the process lives, keeping apart ids asked for within the same millisecond.
	 */
	private static int orderCount;

	public static void onCreate(Activity gameActivity) {
		activity = gameActivity;
		OnlineConfig config = new OnlineConfig();
		config.setMerchantId(MERCHANT_ID);
		config.setAppId(APP_ID);
		config.setAppKey(APP_KEY);
		config.setCode(CODE);
		config.setGameId(GAME_ID);
		config.setActivityOrientation(ActivityOrientation.LANDSCAPE);
		// Both callbacks are static fields built when the class loads, so they exist by the time
		// init receives them.
		KGPlatform.init(gameActivity, config, eventListener, paramsProvider);
		KGPlatform.enterGame(gameActivity);
	}

	public static void onPause() {
	}

	public static void onResume() {
	}

	public static void onDestroy() {
	}

	/** The Back key: the SDK may offer the exit gift first, then the game ends. */
	public static void exit() {
		KGPlatform.exitGame(activity, "", 0, new OnExitListener() {
			@Override
			public void exitGame() {
				// Only the game's activity ends: KGPlatform sends the exit statistic after this returns.
				activity.finish();
			}
		});
	}

	private static final OnPlatformEventListener eventListener = new OnPlatformEventListener() {
		@Override
		public void onEventOccur(int eventCode, Bundle data) {
			Log.i(TAG, "event " + eventCode + (data != null ? " " + data : ""));
			if (eventCode == IEventCode.ENTER_GAME_SUCCESS) {
				KGPlatform.showWelcomeDialog(activity);
				// A new toolbar only for a new activity, so a repeated enter event over the same
				// activity shows no second one.
				if (toolBar == null || toolBar.getContext() != activity) {
					toolBar = new ToolBar(activity);
					toolBar.show();
				}
			}
		}
	};

	private static final DynamicParamsProvider paramsProvider = new DynamicParamsProvider() {
		@Override
		public String createNewOrderId() {
			// Example: at 5000 ms with the counter going to 1, the id is "hd50001".
			return "hd" + System.currentTimeMillis() + (++orderCount);
		}

		@Override
		public String getExtension1() {
			return "";
		}

		@Override
		public String getExtension2() {
			return "";
		}

		@Override
		public String getRoleName() {
			return "";
		}

		@Override
		public int getServerId() {
			return SERVER_ID;
		}
	};
}

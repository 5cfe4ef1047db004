package com.zaltatro.game.sdk.ui.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.utils.ResourceIds;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

/**
 * Floating SDK button over the game, added to the game activity's own content frame (no overlay
 * window). A tap opens or closes the ToolBarCustomView panel beside it; the button shows a red
 * point for unread mail or a game-center notice, refreshed by createAndSendUpdateIntent.
 */
public class ToolBar extends LinearLayout {
	/**
	 * Used by both the sender and the receiver. The sender limits delivery to this app's package.
	 */
	private static final String ACTION_UPDATE_TOOLBAR = "com.zaltatro.game.sdk.action_update_toolbar";

	private Activity activity;
	private ImageView floatButton;
	private ToolBarCustomView customView;

	/**
	 * Registered only while attached to a window, so only toolbars on screen react to the
	 * broadcast.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateIndicatorBg();
			// customView is assigned in the constructor, before the view can be attached and
			// receive anything.
			customView.updateUsercenterIndicatorBg();
		}
	};

	public ToolBar(Activity activity) {
		super(activity);
		this.activity = activity;
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		floatButton = new ImageView(activity);
		int size = SdkCommonUtils.dpToPx(activity, 48.0F);
		addView(floatButton, new LinearLayout.LayoutParams(size, size));
		floatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap toggles the panel: it opens if hidden, closes if visible.
				boolean open = customView.getVisibility() == View.VISIBLE;
				setCustomViewVisibility(open ? View.GONE : View.VISIBLE, true);
			}
		});

		customView = new ToolBarCustomView(activity);
		customView.setToolBar(this);
		// The button sits at the left edge, so the panel opens to its right.
		customView.setViewStateByPlace(true);
		customView.setVisibility(View.GONE);
		addView(customView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// The default look; updateIndicatorBg may switch it to the red-point drawable straight
		// after.
		floatButton.setBackgroundResource(ResourceIds.getDrawableId(activity, "kg_toolbar_user_center_seletor"));
		updateIndicatorBg();
	}

	/**
	 * Adds the button at the left edge of the activity's content; a second call does nothing.
	 */
	public void show() {
		// The parent check keeps the button from being added twice.
		if (getParent() == null) {
			FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
			content.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
		}
	}

	public void setCustomViewVisibility(int visibility, boolean animate) {
		if (animate) {
			// Fades over 200 ms. The visibility itself changes at once, without waiting for the
			// animation.
			AlphaAnimation fade = visibility == View.VISIBLE ? new AlphaAnimation(0f, 1f)
					: new AlphaAnimation(1f, 0f);
			fade.setDuration(200);
			customView.startAnimation(fade);
		}
		customView.setVisibility(visibility);
	}

	/**
	 * Red point while the user has unread mail not yet reminded of, or a game-center notice; with
	 * no current user the look stays as it is.
	 */
	public void updateIndicatorBg() {
		User user = UserManager.getInstance().getCurrentUser();
		if (user != null) {
			// Example: 2 unread mails that were already reminded, and no game-center notice, give
			// the plain button.
			boolean redPoint = (user.getUnreadmails() > 0 && !user.isUnreadMailReminded())
					|| user.isGameCenterNeedRedPointRemind();
			floatButton.setBackgroundResource(ResourceIds.getDrawableId(getContext(),
					redPoint ? "kg_toolbar_user_center_red_point" : "kg_toolbar_user_center_seletor"));
		}
	}

	/**
	 * Tells every shown ToolBar to refresh its red points; safe from any thread.
	 */
	public static void createAndSendUpdateIntent(Context context) {
		Intent intent = new Intent(ACTION_UPDATE_TOOLBAR);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Paired with the unregister in onDetachedFromWindow, one for each attach.
		getContext().registerReceiver(updateReceiver, new IntentFilter(ACTION_UPDATE_TOOLBAR));
	}

	@Override
	protected void onDetachedFromWindow() {
		getContext().unregisterReceiver(updateReceiver);
		super.onDetachedFromWindow();
	}
}

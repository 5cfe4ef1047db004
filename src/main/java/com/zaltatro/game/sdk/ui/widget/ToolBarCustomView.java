/*
 * A floating toolbar panel that offers four buttons: user center, game center, gift bag and game
 * forum. Each constructor inflates the panel's layout into this view and then runs initView.
 * initView looks up the child views, sets the red-point backgrounds and wires the click handlers.
 * It also hides entries that the SDK or the current user rules out. Clicks first collapse the
 * owning ToolBar, then open the chosen screen. When a click clears a red-point flag on the current
 * User, both the ToolBar and this panel are refreshed.
 */
package com.zaltatro.game.sdk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.prefs.AppSettings;
import com.zaltatro.game.sdk.stat.StatTasks;
import com.zaltatro.game.sdk.ui.activity.RegisterByPhoneActivity;
import com.zaltatro.game.sdk.utils.ResourceIds;

public class ToolBarCustomView extends LinearLayout implements View.OnClickListener{
	
	/**
	 * These edge views and lines are shown or hidden in mirrored pairs by setViewStateByPlace.
	 */
	private View viewLeftLine;
	private View viewLeft;
	private View viewRight;
	private View viewRightLine;
	
	private ImageView imgUserCenter;
	private ImageView imgGameCenter;
	private ImageView ivGiftBag;
	private ImageView ivGameForum;
	private ViewGroup mGamecenterLayout;
	private View giftBagLayout;
	private View giftBagLinkLine;
	
	/**
	 * Used for resource lookups and cast to Activity when a screen is opened, so clicks throw
	 * ClassCastException unless this view was built with an Activity context.
	 */
	private Context context;
	/**
	 * Stays null until setToolBar is called; onClick collapses it through this reference.
	 */
	private ToolBar toolBar;
	public ToolBarCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The layout is inflated with this view as its root, so initView can only find the
		// children after this call.
		LayoutInflater.from(context).inflate(ResourceIds.getLayoutId(context, "kg_toolbar_customview"), this);
		initView();
	}
	public ToolBarCustomView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(ResourceIds.getLayoutId(context, "kg_toolbar_customview"), this);
		initView();
	}
	private void initView(){
		viewRightLine = findViewById(ResourceIds.getIdId(context, "kg_view_right_line"));
		viewLeftLine = findViewById(ResourceIds.getIdId(context, "kg_view_left_line"));
		viewLeft = findViewById(ResourceIds.getIdId(context, "kg_view_left"));
		viewRight = findViewById(ResourceIds.getIdId(context, "kg_view_right"));
		
		imgUserCenter = (ImageView)findViewById(ResourceIds.getIdId(context, "kg_img_user_center"));
		imgGameCenter = (ImageView)findViewById(ResourceIds.getIdId(context, "kg_img_game_center"));
		ivGiftBag = (ImageView)findViewById(ResourceIds.getIdId(context, "kg_iv_gift_bag"));
		ivGameForum = (ImageView) findViewById(ResourceIds.getIdId(context, "kg_iv_game_forum"));
		mGamecenterLayout = (ViewGroup)findViewById(ResourceIds.getIdId(context, "kg_game_center_layout"));
		giftBagLayout = findViewById(ResourceIds.getIdId(context, "kg_layout_gift_bag"));
		giftBagLinkLine = findViewById(ResourceIds.getIdId(context, "kg_toolbar_giftbag_link_line"));
		
		// Backgrounds are set before the visibility checks, and they reflect the user that is
		// current at construction time.
		updateUsercenterIndicatorBg();
		setListener();
		if(SdkCore.isNeedHideGameCenter()){
			mGamecenterLayout.setVisibility(View.GONE);
		}
		User user = UserManager.getInstance().getCurrentUser();
		// The gift bag button and its separator line are hidden when no user is logged in or the
		// user has no gift; nothing in this class shows them again.
		if(user==null||!user.isHasGift()){
			giftBagLayout.setVisibility(View.GONE);
			giftBagLinkLine.setVisibility(View.GONE);
		}
	}
	private void setListener(){
		imgUserCenter.setOnClickListener(this);
		imgGameCenter.setOnClickListener(this);
		ivGiftBag.setOnClickListener(this);
		ivGameForum.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The toolbar is collapsed before any action runs, so every button dismisses the panel.
		if(toolBar!=null){
			toolBar.setCustomViewVisibility(View.GONE, true);
		}
		if(v==imgUserCenter){
			SdkCore.openUserCenter((Activity)context);
			User user = UserManager.getInstance().getCurrentUser();
			// The mail dot shows only while the user has unread mails and has not yet been
			// reminded. For example, with 3 unread mails and no reminder, the red point is shown;
			// after this click the reminded flag is true, so both refreshes switch to the plain
			// selector background.
			if(user!=null&&(user.getUnreadmails()>0)&&!user.isUnreadMailReminded()){
				user.setUnreadMailReminded(true);
				toolBar.updateIndicatorBg();
				updateUsercenterIndicatorBg();
			}
			StatTasks.reportUserCenterClick(context);
		}else if(v==imgGameCenter){
			SdkCore.openGameCenter((Activity)context);
			User user = UserManager.getInstance().getCurrentUser();
			// The game center flag is cleared on the in-memory User. The red-point value read from
			// AppSettings is then written back through its save method, and both views are
			// redrawn.
			if(user!=null&&user.isGameCenterNeedRedPointRemind()){
				user.setGameCenterNeedRedPointRemind(false);
				AppSettings.saveGameCenterRedPointTemp(getContext(), AppSettings.getGameCenterRedPointTemp(getContext()));
				toolBar.updateIndicatorBg();
				updateUsercenterIndicatorBg();
			}
			StatTasks.reportGameCenterClick(context);
		}else if(v == ivGiftBag){
			SdkCore.openGiftBag((Activity) context);
		}else if(v == ivGameForum){
			User currentUser = UserManager.getInstance().getCurrentUser();
			// The forum opens only for a registered user; anyone else is sent to
			// RegisterByPhoneActivity with the extra "from_key" set to 8.
			if(currentUser != null && currentUser.isRegistered()){
				SdkCore.openGameForum((Activity) context);
			}else{
				Intent intent = new Intent(getContext(), RegisterByPhoneActivity.class);
				intent.putExtra("from_key", 8);
				getContext().startActivity(intent);
			}
			
		}
	}

	/**
	 * Each branch is the mirror of the other: isLeft shows the left line and the right view and
	 * hides their counterparts, and false does the reverse.
	 */
	public void setViewStateByPlace(boolean isLeft){
		if(isLeft){
			viewLeftLine.setVisibility(View.VISIBLE);
			viewRightLine.setVisibility(View.GONE);
			
			viewLeft.setVisibility(View.GONE);
			viewRight.setVisibility(View.VISIBLE);
		}else{
			viewLeftLine.setVisibility(View.GONE);
			viewRightLine.setVisibility(View.VISIBLE);
			
			viewLeft.setVisibility(View.VISIBLE);
			viewRight.setVisibility(View.GONE);
		}
		
	}

	public ToolBar getToolBar() {
		return toolBar;
	}
	public void setToolBar(ToolBar toolBar) {
		this.toolBar = toolBar;
	}
	/**
	 * Chooses each button background from the current User's flags. With no logged-in user the
	 * method returns without touching the backgrounds, so the previous state stays.
	 */
	public void updateUsercenterIndicatorBg(){
		User user = UserManager.getInstance().getCurrentUser();
		if(user!=null){
			if (user.getUnreadmails() > 0 && !user.isUnreadMailReminded()) {
				imgUserCenter.setBackgroundResource(ResourceIds.getDrawableId(context, "kg_toolbar_user_center_red_point"));
			} else {
				imgUserCenter.setBackgroundResource(ResourceIds.getDrawableId(context, "kg_toolbar_user_center_seletor"));
			}
			if(user.isGameCenterNeedRedPointRemind()){
				imgGameCenter.setBackgroundResource(ResourceIds.getDrawableId(context, "kg_toolbar_game_center_red_point"));
			}else{
				imgGameCenter.setBackgroundResource(ResourceIds.getDrawableId(context, "kg_toolbar_game_center_seletor"));
			}
		}
	}
}

/*
 * Hosts a recharge screen that offers up to four payment fragments as tabs. In portrait they sit
 * in a ViewPager; in landscape all four are stacked in one container and shown or hidden. The
 * orientation comes from SdkCore. onCreate first requires a registered current user: an
 * unregistered user with network starts a background registration (MSG_CHECK_REGISTER), and its
 * result returns as a UI message that either builds the tabs or opens RegisterByPhoneActivity.
 * tabToRadioId, radioIdToTab and tabToPayMode convert between tab index, radio id and pay mode,
 * and their results shift when a fixed amount hides the mobile card tab. The public show methods
 * swap between the form, loading, waiting and success layouts.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import com.zaltatro.game.sdk.ui.ContentPagerAdapter;
import com.zaltatro.game.sdk.api.common.ActivityOrientation;
import com.zaltatro.game.sdk.api.common.BaseSDKConfig;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.callback.ErrorCallback;
import com.zaltatro.game.sdk.callback.RegisterCallback;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.stat.StatTasks;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;
import com.zaltatro.game.sdk.ui.recharge.AliRechargeFragment;
import com.zaltatro.game.sdk.ui.recharge.MobileCardFragment;
import com.zaltatro.game.sdk.ui.recharge.RechargeKubiFragment;
import com.zaltatro.game.sdk.ui.recharge.UnionPayFragment;
import com.zaltatro.game.sdk.ui.recharge.ValidatedPasswordFragment;
import com.zaltatro.game.sdk.ui.widget.HelpMenuPopupWindow;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.NetworkUtil;
import com.zaltatro.game.sdk.utils.ResourceIds;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;
import com.zaltatro.game.sdk.utils.ToastHelper;

import java.util.ArrayList;

public class RechargeActivity extends BaseCommonTitleFragmentActivity {
	
	/**
	 * Position of the selected tab in the visible tab order; getCurrentFragment, onDialogItemShow
	 * and the landscape show/hide logic read it.
	 */
	private int currentTabIndex;
	/**
	 * "what" codes for this activity's own messages: MSG_MODIFY_PSW and MSG_CHECK_REGISTER go to
	 * the background handler, and the result codes go to the UI handler.
	 */
	private final int MSG_MODIFY_PSW = 0xA0;
	private final int MSG_MODIFY_SUCCESS = 0xA1;
	private final int MSG_MODIFY_FAILED = 0xA2;
	private final int MSG_CHECK_REGISTER = 0xA3;
	private final int MSG_REGISTER_SUCCESS = 0xA4;
	private final int MSG_REGISTER_FAILED = 0xA5;
	
	private Context context;
	/**
	 * Amount taken from the "fixed_money_num" extra; it defaults to -1 when the extra is absent.
	 */
	private int fixedMoneyNum;
	/**
	 * True only for a positive amount, so -1 or 0 means free choice and 50 means fixed; a fixed
	 * amount hides the mobile card tab.
	 */
	private boolean hasFixedMoney;
	

	// tabs
	private ViewPager viewPager;
	private RadioGroup tabRadioGroup;
	private ContentPagerAdapter pagerAdapter;
	
	// fragments
	AliRechargeFragment alipayFragment;
	UnionPayFragment bankcardFragment;
	RechargeKubiFragment kubiFragment;
	MobileCardFragment mobileCardFragment;

	// progress dialog
	ProgressDialog progressDialog;

	
	// loading views
	private LoadingView loadingView;
	private View successLayout;
	
	// success dialog views
	private LinearLayout modifyPswLayout;
	private LinearLayout bindPhoneLayout;
	private TextView userNameView;
	private TextView userPswView;
	private TextView modifyPswTipsView;
	private Button continueRechargeButton;
	private Button backToGameButton;
	private Button modifyPswButton, checkResultButton,quitButton;
	private TextView resultText;
	private EditText modifyPswEdit;
	private LinearLayout waitingResultLayout;
	private boolean isLandscape = false;  // 是否横屏
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Portrait layout by default, replaced below when the SDK is set to landscape.
		int layoutId = ResourceIds.getLayoutId(this, "kg_homerecharge_activity");
		
		// 如果是横屏
		if(SdkCore.getActivityOrientation() == ActivityOrientation.LANDSCAPE){
			layoutId = ResourceIds.getLayoutId(this, "kg_homerecharge_activity_land");
			isLandscape = true;
		}
		
		setContentView(layoutId);
		context = this;
		// The same amount is handed to each fragment in createFragments and is forwarded again by
		// goToRegister.
		fixedMoneyNum = getIntent().getIntExtra("fixed_money_num", -1);
		hasFixedMoney = fixedMoneyNum <= 0 ? false : true;
		
		// Tabs are built here only for an already registered user; other paths either register
		// first or leave the screen.
		User user = UserManager.getInstance().getCurrentUser();
		if (user != null && !user.isRegistered()) {
			if (NetworkUtil.isNetworkAvailable(this)) {
				// The dialog cannot be cancelled, so the screen stays blocked until
				// handleUiMessage dismisses it when the registration result arrives.
				progressDialog = new ProgressDialog(this);
		        progressDialog.setCanceledOnTouchOutside(false);
		        progressDialog.setCancelable(false);
		        progressDialog.setMessage("正在检测支付安全环境，请稍候...");
		        progressDialog.show();
		        // Registration runs in handleBackgroundMessage, and initTabs is deferred to the
		        // MSG_REGISTER_SUCCESS branch of handleUiMessage.
		        sendEmptyBackgroundMessage(MSG_CHECK_REGISTER);
		        return;
			}else{
				// finish() does not leave this method, so it returns here before initTabs.
				goToRegister();
				return;
			}
		}else
		if (user == null) {
			// With no user at all, the activity also hands over to registration and closes.
			goToRegister();
			return;
		}
		initTabs();
	}

	/**
	 * Builds fragments before views, because initViews and the tab selection below use them. The
	 * last pay mode is reused as the starting tab index.
	 */
	private void initTabs() {
		// setup viewpager and tab-radiogroup
		createFragments();
		if(isLandscape){
			addTabFragments();
		}else{
			setupViewPager();
		}
		initViews();
		
		// restore the last used pay mode
		int lastPayModeTab = PayManager.getLastPayMode();
		
		// 如果有固定金额时，不显示手机充值界面
		if(hasFixedMoney && lastPayModeTab == 2){
			// With a fixed amount, index 2 is no longer the mobile card tab, so a saved 2 falls
			// back to the first tab.
			lastPayModeTab = 0;
		}
		
		// checkRadioButton below also fires the radio group listener when the checked state
		// changes, and that listener calls showTab with the same id.
		showTab(tabToRadioId(lastPayModeTab));
		checkRadioButton(tabToRadioId(lastPayModeTab));
	}

	/**
	 * Forwards the fixed amount so the registration screen can carry it on. Finishing removes this
	 * screen from the back stack.
	 */
	private void goToRegister() {
		showToast("为了您充值安全，请先注册成正式账号");
		Intent intent = new Intent(this, RegisterByPhoneActivity.class);
		intent.putExtra("from_key", 2);
		int num = getIntent().getIntExtra("fixed_money_num", -1);
		intent.putExtra("fixed_money_num", num);
		this.startActivity(intent);
		this.finish();
	}
	
	private void createFragments() {
		alipayFragment = AliRechargeFragment.newInstance(fixedMoneyNum);
		bankcardFragment = UnionPayFragment.newInstance(fixedMoneyNum);
		kubiFragment = RechargeKubiFragment.newInstance(fixedMoneyNum);
		mobileCardFragment = MobileCardFragment.newInstance();
		// The listener reads checkResultButton and quitButton, which are assigned in initViews, so
		// it depends on initViews having run before the fragment calls it.
		mobileCardFragment.setListener(new MobileCardFragment.MobileCardListener() {
			@Override
			public void setMessage(String info) {
				checkResultButton.setText(info);
			}

			@Override
			public void setBusy(boolean isChecking) {
				// Both buttons are disabled while a mobile card query is in progress.
				checkResultButton.setEnabled(!isChecking);
				quitButton.setEnabled(!isChecking);
			}
		});
	}

	/**
	 * Landscape has no ViewPager. All four fragments are added to the same container, and showTab
	 * later hides every one but the selected fragment.
	 */
	private void addTabFragments()
	{
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		trans.add(ResourceIds.getIdId(this, "kg_recharge_pager"), alipayFragment);
		trans.add(ResourceIds.getIdId(this, "kg_recharge_pager"), bankcardFragment);
		trans.add(ResourceIds.getIdId(this, "kg_recharge_pager"), mobileCardFragment);
		trans.add(ResourceIds.getIdId(this, "kg_recharge_pager"), kubiFragment);
		trans.commitAllowingStateLoss();
	}
	
	/**
	 * In portrait with a fixed amount the pager holds three pages (first, second, kubi), so the
	 * kubi page is index 2 rather than 3.
	 */
	private void setupViewPager() {
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(alipayFragment);
		fragments.add(bankcardFragment);
		// 判断登录时是否有金额参数  
		if(!hasFixedMoney){
			fragments.add(mobileCardFragment);
		}
		fragments.add(kubiFragment);
		
		
		pagerAdapter = new ContentPagerAdapter(getSupportFragmentManager());
		pagerAdapter.setFragments(fragments);
		int contentPagerId = ResourceIds.getIdId(this, "kg_recharge_pager");
		viewPager = (ViewPager) findViewById(contentPagerId);
		viewPager.setAdapter(pagerAdapter);
		// A limit of 3 keeps every page within three positions of the current one alive, so with
		// at most four pages no fragment is destroyed while swiping.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				if (tabRadioGroup != null) {
					// Keeps the radio group in step when the user swipes instead of tapping a tab.
					checkRadioButton(tabToRadioId(index));
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
	
	/**
	 * Turns a tab index into the pay mode used for stats. Index 2 gives 4 with a fixed amount,
	 * because that page is then kubi; without one it gives 3. Unknown indexes give -1.
	 */
	private int tabToPayMode(int index){
		switch (index) {
		case 0:
			return 1;
		case 1:
			return 2;
		case 2:
			// 有固定金额
			if(hasFixedMoney){
				return 4;
			}else{
				return 3;
			}
		case 3:
			return 4;
		default:
			break;
		}
		return -1;
	}
	
	private void showTab(int resource) {
		// The radio id is converted back to the index used by both the pager and
		// getCurrentFragment.
		currentTabIndex = radioIdToTab(resource);
		// 如果是横屏
		if(isLandscape){
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			// Hiding all four first ensures that only the chosen fragment is visible. Any index
			// other than 0 to 2 shows the kubi fragment.
			trans.hide(alipayFragment).hide(bankcardFragment)
			.hide(mobileCardFragment).hide(kubiFragment);
			if(currentTabIndex == 0){
				trans.show(alipayFragment);
			}else if(currentTabIndex == 1){
				trans.show(bankcardFragment);
			}else if(currentTabIndex == 2){
				trans.show(mobileCardFragment);
			}else{
				trans.show(kubiFragment);
			}
			trans.commitAllowingStateLoss();
		}else{
			// In portrait the index is a pager position, so it must match the page order built in
			// setupViewPager.
			viewPager.setCurrentItem(currentTabIndex);
		}
		// Reports the tab selection with the pay mode derived from the same index.
		StatTasks.reportItemStatWithUser(context, 12, tabToPayMode(radioIdToTab(resource)));
	}

	/**
	 * Resource ids are looked up on each call, and an unknown id maps to tab 0.
	 */
	private int radioIdToTab(int checkId) {
		int result = 0;
		int alipayRadioId = ResourceIds.getIdId(activityContext, "kg_rechargetab_rb_alipay");
		int bankcardRadioId = ResourceIds.getIdId(activityContext, "kg_rechargetab_rb_bankcard");
		int mobileCardRadioId = ResourceIds.getIdId(activityContext, "kg_rechargetab_rb_mobilecard");
		int kubiRadioId = ResourceIds.getIdId(activityContext, "kg_rechargetab_rb_kubi");
		if (checkId == alipayRadioId) {
			result = 0;
		} else if (checkId == bankcardRadioId) {
			result = 1;
		} else if (checkId == mobileCardRadioId) {
			result = 2;
		}else if (hasFixedMoney && checkId == kubiRadioId && !isLandscape) {
			result = 2; // 如果是有固定的金额--没有显示手机充值，所以当选中项为快币时，第三个 - 手机充值无法点击，所以默认选择快币
		}else if (hasFixedMoney && checkId == kubiRadioId && isLandscape) {
			result = 3; 
		}else if(checkId == kubiRadioId){
			result = 3;
		}
		return result;
	}
	
	private int tabToRadioId(int pos){
		int alipayRadioId = ResourceIds.getIdId(activityContext, "kg_rechargetab_rb_alipay");
		int bankcardRadioId = ResourceIds.getIdId(activityContext, "kg_rechargetab_rb_bankcard");
		int mobileCardRadioId = ResourceIds.getIdId(activityContext, "kg_rechargetab_rb_mobilecard");
		int kubiRadioId = ResourceIds.getIdId(activityContext, "kg_rechargetab_rb_kubi");
		// Unknown positions fall back to the first radio id.
		int radioId = alipayRadioId;
		switch (pos) {
		case 0:
			radioId = alipayRadioId;
			break;
		case 1:
			radioId = bankcardRadioId;
			break;
		// Mirrors radioIdToTab, so position 2 maps to the kubi radio when a fixed amount is set
		// and to the mobile card radio otherwise.
		case 2:
			//有固定金额时 最后一个选定快币充值     
			if(hasFixedMoney){
				radioId = kubiRadioId;
			}else{
				// 无固定金额时，最后一个选定手机充值
				radioId=mobileCardRadioId;
			}
			
			break;
		case 3:
			// 设置当前选定为快币     
			radioId = kubiRadioId;
			break;
		default:
			break;
		}
		return radioId;
	}

	/**
	 * Assumes the id belongs to a RadioButton inside tabRadioGroup, so initViews must have run
	 * first.
	 */
	private void checkRadioButton(int id) {
		((RadioButton) tabRadioGroup.findViewById(id)).setChecked(true);
	}

	private void initViews() {
		setTitleText(ResourceIds.getStringId(context, "kg_kugou_recharge_center"));
		loadingView = (LoadingView) findViewById(ResourceIds.getIdId(context, "kg_loadingView"));
		successLayout = findViewById(ResourceIds.getIdId(context, "kg_layout_recharge_success"));
		int tabRadioGroupId = ResourceIds.getIdId(activityContext, "kg_rechargetab_rg");
		tabRadioGroup = (RadioGroup) findViewById(tabRadioGroupId);
		// Each tap on a radio switches the visible fragment through showTab.
		tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showTab(checkedId);
			}
		});
		//根据登录时是否有金额  来动态显示//隐藏手机充值
		if (hasFixedMoney) {
			// Hiding the radio matches the pager, which omits the mobile card page when the amount
			// is fixed.
			int mobileCardRadioId = ResourceIds.getIdId(activityContext,"kg_rechargetab_rb_mobilecard");
			((RadioButton) tabRadioGroup.findViewById(mobileCardRadioId)).setVisibility(View.GONE);
		}
		
		// Landscape with a fixed amount leaves three visible radios, and each gets 20dp of
		// vertical padding.
		if(hasFixedMoney && isLandscape){
			float scale = getResources().getDisplayMetrics().density;
			// The value is converted from dp to pixels; at density 2.0 this gives 40 pixels.
			int dpAsPixels = (int) (20 * scale);
			
			int alipayRadioId = ResourceIds.getIdId(activityContext, "kg_rechargetab_rb_alipay");
			int bankcardRadioId = ResourceIds.getIdId(activityContext, "kg_rechargetab_rb_bankcard");
			int kubiRadioId = ResourceIds.getIdId(activityContext, "kg_rechargetab_rb_kubi");
			tabRadioGroup.findViewById(alipayRadioId).setPadding(0, dpAsPixels, 0, dpAsPixels);
			tabRadioGroup.findViewById(bankcardRadioId).setPadding(0, dpAsPixels, 0, dpAsPixels);
			tabRadioGroup.findViewById(kubiRadioId).setPadding(0, dpAsPixels, 0, dpAsPixels);
		}
		
		
		// These views belong to the success layout that showRechargeSuccess fills in.
		modifyPswLayout = (LinearLayout) findViewById(ResourceIds.getIdId(
				activityContext, "kg_ll_modify_psw"));
		bindPhoneLayout = (LinearLayout) findViewById(ResourceIds.getIdId(
				activityContext, "kg_ll_bindphone"));
		userPswView = (TextView) findViewById(ResourceIds.getIdId(
										activityContext, "kg_tv_userpsw"));
		userNameView = (TextView) findViewById(ResourceIds.getIdId(
										activityContext, "kg_tv_username"));
		modifyPswTipsView = (TextView) findViewById(ResourceIds
										.getIdId(activityContext,
												"kg_tv_modify_psw_tips"));
		continueRechargeButton = (Button) findViewById(ResourceIds
										.getIdId(activityContext,
												"kg_btn_continue_to_recharge"));
		modifyPswButton = (Button) findViewById(ResourceIds
				.getIdId(activityContext, "kg_btn_modify_psw"));
		backToGameButton = (Button) findViewById(ResourceIds.getIdId(
				activityContext, "kg_btn_back_to_game"));
		modifyPswEdit = (EditText) findViewById(ResourceIds.getIdId(
				activityContext, "kg_et_modify_psw"));
		resultText = (TextView) findViewById(ResourceIds.getIdId(
										activityContext, "kg_tv_result"));
		modifyPswEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String psw = modifyPswEdit.getText().toString().trim();
				// The password is trimmed first; under six characters shows the tip and makes the
				// modify button unclickable.
				if(TextUtils.isEmpty(psw) || psw.length() < 6){
					modifyPswTipsView.setVisibility(View.VISIBLE);
					modifyPswButton.setClickable(false);
				}else{
					modifyPswButton.setClickable(true);
					modifyPswTipsView.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		// All three success buttons share clickListener, which tells them apart by view id.
		continueRechargeButton.setOnClickListener(clickListener);
		modifyPswButton.setOnClickListener(clickListener);
		backToGameButton.setOnClickListener(clickListener);
		
		waitingResultLayout = (LinearLayout)findViewById(ResourceIds.getIdId(this, "kg_waitting_result_layout"));
		checkResultButton = (Button) findViewById(ResourceIds.getIdId(this, "kg_btn_check_result"));
		// This manually re-runs the mobile card fragment's result query from the waiting layout.
		checkResultButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mobileCardFragment.startQuery();
			}
		});    
		quitButton =(Button)findViewById(ResourceIds.getIdId(this, "kg_btn_quit_kugou"));
		quitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToGame();
			}
		});
	}

	private void backToGame(){
		// Broadcasts the SDK's back-to-game action instead of only finishing this activity.
		Intent intent = new Intent("com.zaltatro.game.sdk.action_back_to_game");
		sendBroadcast(intent);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ids are resolved by name at click time, so each branch compares against the
				// current resource id.
				if(v.getId() == ResourceIds.getIdId(activityContext, "kg_btn_continue_to_recharge")){
					StatTasks.reportItemStatDefault(context, 9);
					Intent intent = new Intent(RechargeActivity.this, BindPhoneActivity.class);
					intent.putExtra("is_come_from_recharge", true);
			        RechargeActivity.this.startActivity(intent);
				}else if(v.getId() == ResourceIds.getIdId(activityContext, "kg_btn_modify_psw")){
					String psw = modifyPswEdit.getText().toString().trim();
					// Only emptiness is checked here; the six-character rule is enforced only
					// through the watcher's clickable state.
					if(TextUtils.isEmpty(psw)){
						modifyPswTipsView.setVisibility(View.VISIBLE);
					}else{
						// The new password travels as msg.obj to handleBackgroundMessage, which
						// passes it to modifyPassword.
						Message msg = Message.obtain();
						msg.obj = psw;
						msg.what = MSG_MODIFY_PSW;
						sendBackgroundMessage(msg);
					}
				}else{
					// The remaining button, backToGameButton, falls through to this branch.
					backToGame();
				}
			}
		};
	
	@Override
	protected int getHelpMenuType() {
		return HelpMenuPopupWindow.THREEITEMS;
	}

	/**
	 * Hides the tabs and success layout behind the loading view. viewPager exists only in
	 * portrait, so it is skipped in landscape.
	 */
	public void showLoading(String hintString) {
		loadingView.setVisibility(View.VISIBLE);
		loadingView.setText(hintString);
		tabRadioGroup.setVisibility(View.GONE);
		if(!isLandscape){
			viewPager.setVisibility(View.GONE);
		}
		successLayout.setVisibility(View.GONE);
	}

	/**
	 * Restores the tab form and hides both the loading and the success views.
	 */
	public void showRechargeForm() {
		tabRadioGroup.setVisibility(View.VISIBLE);
		if(!isLandscape){
			viewPager.setVisibility(View.VISIBLE);
		}
		
		
		
		successLayout.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
	}

	public void showRecharging() {
		showLoading("充值中，请稍候");
	}

	/**
	 * Shows the success layout with the amount text and stores the pay mode for the next visit.
	 * The back control is hidden from this point.
	 */
	public void showRechargeSuccess(String youxibi, int payMode) {
		// Clearing the flag restores the default back-button toast in onBackPressed.
		isWaitingResult = false;
		PayManager.saveLastPayMode(payMode); // remember current pay mode
		setBackVisibility(View.INVISIBLE);
		tabRadioGroup.setVisibility(View.GONE);
		if(!isLandscape){
			viewPager.setVisibility(View.GONE);
		}
		waitingResultLayout.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		successLayout.setVisibility(View.VISIBLE);
		resultText.setText("恭喜主人，成功充值" + youxibi + "!");
		User user = UserManager.getInstance().getCurrentUser();
		// A user flagged after the automatic registration first sees the account name and password
		// with the modify-password panel. The flag is then cleared, so it is shown only once.
		if(user != null && user.isNeedRemindModifyPsd()){
			userNameView.setText("星游账号：" + user.getNickName());
			userPswView.setText("密        码：" + user.getPassword());
			modifyPswLayout.setVisibility(View.VISIBLE);
			user.setNeedRemindModifyPsd(false);
		} else if (TextUtils.isEmpty(user.getBindPhoneNum())) {
			// A user without a bound phone is offered the bind-phone panel instead.
			bindPhoneLayout.setVisibility(View.VISIBLE);
			StatTasks.reportItemStatDefault(context, 8);
		} else {
			modifyPswLayout.setVisibility(View.GONE);
			// In the last branch, the bind-phone area keeps a 60dp height while invisible, so the
			// layout spacing is preserved.
			bindPhoneLayout.getLayoutParams().height = SdkCommonUtils.dpToPx(context,60);
			bindPhoneLayout.setVisibility(View.INVISIBLE);
			backToGameButton.setText("进入游戏");
		}
	}

	/**
	 * Switches to the waiting layout and starts the mobile card result query. The flag set at the
	 * end changes the back-button toast.
	 */
	public void showWaitingResult() {
		setBackVisibility(View.INVISIBLE);
		tabRadioGroup.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		if(!isLandscape){
			viewPager.setVisibility(View.GONE);
		}
		waitingResultLayout.setVisibility(View.VISIBLE);
		if(mobileCardFragment != null) {
			mobileCardFragment.startQuery();
		}
		isWaitingResult = true;
		
	}
	
	//账号注册
	@Override
	public void handleBackgroundMessage(Message msg) {
		// The base class handles its own codes first; this switch reacts only to this activity's
		// two background codes.
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
		case MSG_CHECK_REGISTER:
			// One message object is shared with the callback, which writes what and obj into it
			// before it is posted.
			final Message tempMsg = new Message();
			int merchantId = SdkCore.getMerchantId();
		    long appId = SdkCore.getAppId();
		    int gameId = SdkCore.getGameId();
		    int serverId = SdkCore.getServerId();
		    String appKey = SdkCore.getAppKey();
		    int channelId = SdkCore.getChannelId();
		    // Account and password are left empty, so the current guest user's name is passed only
		    // as the referrer name.
		    String regAccount = "";
		    String pwd = "";
		    String deviceId = SdkCommonUtils.getMachineSn(this);
		    int packageIcon = 0;
		    String meid = "";
		    long androidId = 0L;
			User user = UserManager.getInstance().getCurrentUser();
			// This re-checks the user on the background thread, since the user may have changed or
			// registered since onCreate.
			if (user == null || user.isRegistered()) {
				tempMsg.what = MSG_REGISTER_FAILED;
				tempMsg.obj = "请先登录后再进入充值界面";
				sendUiMessage(tempMsg);
			} else {
				String refrerName  = user.getUserName();
				UserManager.getInstance().register(merchantId, appId,regAccount, refrerName,pwd , gameId, serverId, appKey, deviceId,
                        packageIcon, meid, androidId, channelId, 3,new RegisterCallback() {
							@Override
							public void onSuccess(User user) {
								// Only online-type games persist the new user's bundle.
								if(SdkCore.getGameType() == BaseSDKConfig.GAME_TYPE_ONLINE){
									SdkCommonUtils.saveUserBundle(user);
								}
								tempMsg.what = MSG_REGISTER_SUCCESS;
								tempMsg.obj = user;
							}

							@Override
							public void onFailed(String errorMsg, String errorCode) {
								tempMsg.what = MSG_REGISTER_FAILED;
								tempMsg.obj = errorMsg;
							}

							@Override
							public void onRecommendRegisterName(
									ArrayList<String> nameArray) {
								
							}
						});
				// Posts whatever the callback wrote once register returns; handleUiMessage then
				// builds the tabs or opens registration.
				sendUiMessage(tempMsg);
			}
			break;
		case MSG_MODIFY_PSW:
			modifyPassword((String)msg.obj);
			break;
		default:
			break;
		}
	}

	/**
	 * Used in landscape, where there is no pager to ask for the current page; indexes above 2 give
	 * the kubi fragment.
	 */
	private Fragment getCurrentFragment() {
		if(currentTabIndex == 0)
			return alipayFragment;
		else if(currentTabIndex == 1)
			return bankcardFragment;
		else if(currentTabIndex == 2)
			return mobileCardFragment;
		else 
			return kubiFragment;
	}
	
	/**
	 * Any UI message closes the registration progress dialog before dispatch, and nothing is
	 * handled once the activity is finishing.
	 */
	@Override
	public void handleUiMessage(Message msg){
		if(isFinishing()) return;
		
		// hide loading dialog
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// The dialog is dismissed before the base handler and the switch run, so no branch leaves
		// it showing.
		super.handleUiMessage(msg);
		
		switch(msg.what){
		case MSG_MODIFY_FAILED:
			ToastHelper.showToast("修改密码失败");
			break;
		case MSG_MODIFY_SUCCESS:
			Intent intent = new Intent("com.zaltatro.game.sdk.action_back_to_game");
			sendBroadcast(intent);
			ToastHelper.showToast("密码修改成功");
			break;
		case MSG_REGISTER_SUCCESS:
			// Flags the new user so that the next success screen reminds them to change the
			// generated password. The tabs skipped in onCreate are built now.
			UserManager.getInstance().getCurrentUser().setNeedRemindModifyPsd(true);
			initTabs();
			break;
		// A failed registration sends the user to the phone registration screen and closes this
		// one.
		case MSG_REGISTER_FAILED:
			goToRegister();
			break;
		}
	}
	
	
	private boolean isWaitingResult = false;  // 是否正在等待充值结果
	/**
	 * Back is swallowed with a toast while the current fragment is a ValidatedPasswordFragment
	 * reporting isValid(). The toast depends on whether a result is awaited.
	 */
	@Override
	public void onBackPressed() {
		Fragment paymentFragment;
		// Landscape uses the tracked index, and portrait asks the adapter for the pager's current
		// page.
		if(isLandscape)
			paymentFragment = getCurrentFragment();
		else 
			paymentFragment = pagerAdapter.getItem(viewPager.getCurrentItem());
		if (paymentFragment instanceof ValidatedPasswordFragment
				&& ((ValidatedPasswordFragment) paymentFragment).isValid()) {
			if(isWaitingResult){
				ToastHelper.showToast("正在查询充值结果...");
			}else{
				ToastHelper.showToast("正在充值，请稍后");
			}
		} else {
			super.onBackPressed();
		}

	}
	
	private void modifyPassword(String newPsw){
		User user = UserManager.getInstance().getCurrentUser();
		// The account is the nickname, and the old password comes from the stored user.
		String regAccount  = user.getNickName();
		String oldPsw = user.getPassword();
		String pwd  = newPsw;
		int merchantId = SdkCore.getMerchantId();
		long appId = SdkCore.getAppId();
		String appKey = SdkCore.getAppKey();
		// The callback's two outcomes are posted as MSG_MODIFY_FAILED and MSG_MODIFY_SUCCESS for
		// handleUiMessage.
		UserManager.getInstance().modifyPassword(merchantId, appId,regAccount, oldPsw,pwd , appKey, new ErrorCallback() {
			
			@Override
			public void onError(String errorMsg) {
				sendEmptyUiMessage(MSG_MODIFY_FAILED);
			}
			@Override
			public void onCancel() {
				sendEmptyUiMessage(MSG_MODIFY_SUCCESS);
			}
		});
	}
	
	/**
	 * Builds the launch intent; a num of zero or less leaves the screen without a fixed amount.
	 */
	public static Intent newIntent(Context context, int num) {
		Intent intent = new Intent(context, RechargeActivity.class);
		intent.putExtra("fixed_money_num", num);
		return intent;
	}

	// 充值界面提示信息配置
	@Override
	protected void onDialogItemShow(ConfirmDialog dialog, int index) {
		// Only dialog item 2 is customised, and its text depends on the current tab.
		if (index == 2) {
			// Tab 2 shows the mobile card tips only without a fixed amount; with one, tab 2 is
			// kubi in portrait and falls through to the last branch.
			if (currentTabIndex == 2 && !hasFixedMoney) {
				// 手机充值的提示信息  
				String recharge_phone_tips = "1、请主人选择正确的充值卡金额，以免造成充值失败或卡内资金损失。\n"
						+ "2、支持中国移动、联通、电信发行的全国通用手机话费充值卡哦~";
				dialog.setMessage(recharge_phone_tips);
			} else if (currentTabIndex == 0 ||  currentTabIndex == 1) {   
				// 支付宝和银联的提示信息   
				String normal_recharge_tips = activityContext.getResources()
						.getString(
								ResourceIds.getStringId(activityContext,
										"kg_recharge_tips"));
				// Tabs 0 and 1 share tips loaded from a string resource.
				dialog.setMessage(normal_recharge_tips);
			} else {
				// 酷币充值的提示信息   
				String kubi_recharge_tips = "1、主人可以登陆网站：pay.xingyou.example，充值星游酷币，更方便快捷。\n"
						+ "2、充值方式：登陆网站后，请选择“进入充值”—“充值星游酷币” 充值成功即可在手机上直接使用酷币兑换游戏币。";
				dialog.setMessage(kubi_recharge_tips);
			}
		}
	}

}

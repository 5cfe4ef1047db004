/*
 * Lets the current user spend their kubi balance on game coins. The amount comes from a six-option
 * grid, a free-entry field, or a fixed amount passed to newInstance. Network work is posted as
 * background messages for the rate lookup, balance query and order submit. The PayManager
 * callbacks turn the replies into UI messages that update the texts and switch the host
 * RechargeActivity between its form, progress and success views. payMoney is the shared current
 * amount: grid clicks, the text field and the fixed amount write it, and rate lookups, validation,
 * the confirm dialog and the order read it.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.ui.MoneyGridAdapter;
import com.zaltatro.game.sdk.api.common.ActivityOrientation;
import com.zaltatro.game.sdk.api.common.IEventCode;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.callback.CodeResultCallback;
import com.zaltatro.game.sdk.callback.RequestCallback;
import com.zaltatro.game.sdk.callback.ResultCallback;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.PlatformEventDispatcher;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.entity.KubiChargeParams;
import com.zaltatro.game.sdk.entity.PayRequest;
import com.zaltatro.game.sdk.stat.StatTasks;
import com.zaltatro.game.sdk.ui.activity.KubiRechargeActivity;
import com.zaltatro.game.sdk.ui.activity.NoKubiRechargeActivity;
import com.zaltatro.game.sdk.ui.activity.NotEnoughKubiRechargeActivity;
import com.zaltatro.game.sdk.ui.activity.RechargeActivity;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;
import com.zaltatro.game.sdk.utils.NetworkUtil;
import com.zaltatro.game.sdk.utils.ResourceIds;

/**
 * @description：酷币充值
 */
public class RechargeKubiFragment extends ValidatedPasswordFragment {
	private GridView moneyGrid;
	private MoneyGridAdapter moneyAdapter;
	private RechargeActivity activity;
	private EditText customNumEdit;
	private LinearLayout otherMoneyLayout;
	/**
	 * Request codes that onActivityResult uses to tell the two top-up screens apart.
	 */
	private final int kubiRechargeRequestCode = 10000;
	private final int noKubiRechargeRequestCode = 9999;
	
	/**
	 * Codes 1 to 3 are handled in handleBackgroundMessage and start network work.
	 */
	private final int msgLoadRatio = 1;
	private final int msgQueryBalance = 2;
	private final int msgSubmitRecharge = 3;
	
	/**
	 * Codes 4 to 11 are handled in handleUiMessage and only touch views and the host activity.
	 */
	private final int msgShowQuerying = 4;
	private final int msgBalanceLoaded = 5;
	private final int msgBalanceFailed = 6;
	private final int msgRatioLoaded = 7;
	private final int msgRatioFailed = 8;
	private final int msgOrderSuccess = 9;
	private final int msgOrderFailed = 10;
	private final int msgShowLoading = 11;
	/**
	 * 当前获取汇率时的金额
	 */
	private int pendingMoney;
	private View noKubiLayout;
	private View rechargeContent;
	private TextView balanceText;
	private Button summitButton;
	private final int[] moneyOptions = { 10, 20, 30, 50, 100, 200 };
	private int payMoney = 10;
	/**
	 * Clamped to at least 0 whenever it is read from the current user. A value parsed from a
	 * balance reply is stored as it arrives.
	 */
	private float kubiBalance = 0;
	private TextView currencyNumText;
	private TextView noKubiTipsText;
	private String ratioText;
	/**
	 * Set when an order submit starts and cleared by the pay callbacks and by every UI message.
	 * isValid returns it.
	 */
	private boolean loading = false;
	
	/**
	 * -1 means no fixed amount, so the grid and the free-entry field are used. Any other value
	 * switches updateSummitLayout into fixed-amount mode.
	 */
	private int fixedMoneyNum= -1;
	private TextView exchangeRatioText;
	private TextView contentTipsText;
	public int getFixedMoneyNum() {
		return fixedMoneyNum;
	}

	/**
	 * payMoney is only overwritten for a positive amount. For example, newInstance(50) makes
	 * payMoney 50, while newInstance(0) leaves it at its default of 10 here.
	 */
	public void setFixedMoneyNum(int fixedMoneyNum) {
		this.fixedMoneyNum = fixedMoneyNum;
		if(fixedMoneyNum > 0) {
			this.payMoney = fixedMoneyNum;
		}
	}
	/**
	 * 支付固定金额
	 * @param moneyNum
	 */
	public static RechargeKubiFragment newInstance(int moneyNum) {
		RechargeKubiFragment fragment = new RechargeKubiFragment();
		fragment.setFixedMoneyNum(moneyNum);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a RechargeActivity, or this cast throws ClassCastException. The field
		// is used by every view lookup and screen switch below.
		activity = (RechargeActivity) getActivity();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		User user = UserManager.getInstance().getCurrentUser();
		// Requires a logged-in current user, since getKubiNum is called on it directly. The
		// balance must be set before initViews, because updateSummitLayout decides visibility from
		// it.
		kubiBalance = user.getKubiNum();
		if(kubiBalance < 0) kubiBalance = 0;
		initViews();
		updateBalanceView();
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		// The landscape layout replaces the portrait one by resource name, so both layouts must
		// define the same view ids that initViews looks up.
		int layoutId = ResourceIds.getLayoutId(getActivity(), "kg_fragment_recharge_kubi");
		// 0 为横屏
		if(SdkCore.getActivityOrientation() == ActivityOrientation.LANDSCAPE) {
			layoutId = ResourceIds.getLayoutId(getActivity(), "kg_fragment_recharge_kubi_land");
		}
		View view = inflater.inflate(layoutId, null);
        return view;
    }
	
	private void initViews() {
		// Assigns every view field the listeners and updateSummitLayout rely on. It ends with
		// updateSummitLayout and the first rate lookup, so those run only after all fields are
		// set.
		int contentTipsId = ResourceIds.getIdId(activity, "kg_common_tips_bar_content_text");
		contentTipsText = (TextView)findChildView(contentTipsId);
		contentTipsText.setText(Html.fromHtml("<font color=#ff666666>当前账号：</font>"+
                "<font color=#fd9526>" + UserManager.getInstance().getDisplayName() + "</font>"));
		exchangeRatioText = (TextView)findChildView(ResourceIds.getIdId(activity, "kg_common_tips_bar_exchange_ratio"));
		exchangeRatioText.setText(PayManager.getChargeRatioText(0));
		LinearLayout moneyLayout = (LinearLayout)findChildView(ResourceIds.getIdId(activity, "kg_common_tips_bar_money_layout"));
		moneyLayout.setVisibility(View.VISIBLE);
		int moneyNumId = ResourceIds.getIdId(activity, "kg_common_tips_bar_other_info");
		balanceText = (TextView) findChildView(moneyNumId);
		balanceText.setVisibility(View.VISIBLE);
		currencyNumText = (TextView) findChildView(ResourceIds.getIdId(activity, "kg_tv_currency_num"));
		moneyGrid = (GridView) findChildView(ResourceIds.getIdId(activity, "kg_gridview"));
		
		moneyAdapter = new MoneyGridAdapter(activity, moneyOptions,
				1);
		// Starts with the first option (10) selected. updateSummitLayout later replaces payMoney
		// when a fixed amount is set.
		moneyAdapter.setSelectedPosition(0);
		payMoney = moneyOptions[0];
		this.ratioText = PayManager.getConvertedAmount(0, payMoney);
		moneyGrid.setAdapter(moneyAdapter);
		// 横屏时一行显示全部金额
		if(SdkCore.getActivityOrientation() == ActivityOrientation.LANDSCAPE) {
			// Six columns fit all six moneyOptions on a single row.
			moneyGrid.setNumColumns(6);
		}
		moneyGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Entries whose amount is 0 ignore clicks.
				if (moneyAdapter.getMoney(position) != 0) {
					if (!NetworkUtil.isNetworkAvailable(activity)) {
						showToast("请检查您的网络连接");
						return;
					}
					// Clearing the field fires its TextWatcher, which resets the grid selection.
					// Doing it before onMoneySelected keeps the new selection from being wiped.
					// The empty text leaves payMoney unchanged until it is set from the grid just
					// below.
					customNumEdit.setText("");
					customNumEdit.clearFocus();
					otherMoneyLayout.setVisibility(View.GONE);
					moneyAdapter.onMoneySelected(parent, view, position, id);
					moneyAdapter.notifyDataSetChanged();
					payMoney = moneyAdapter.getMoney(position);
					refreshRatio();
				}
			}
		});
		otherMoneyLayout = (LinearLayout) findChildView(ResourceIds.getIdId(
				activity, "kg_layout_other_money"));
		TextView tvOtherNumTip = (TextView) findChildView(ResourceIds.getIdId(activity, "kg_pay_other_num_text"));
		tvOtherNumTip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打开输入框，关闭其他选项。
				moneyAdapter.setSelectedPosition(-1);
				moneyAdapter.notifyDataSetChanged();
				otherMoneyLayout.setVisibility(View.VISIBLE);
				// Taking focus runs the focus listener below, which shows the soft keyboard and
				// the highlighted background.
				customNumEdit.requestFocus();
			}
		});
		customNumEdit = (EditText) findChildView(ResourceIds.getIdId(activity,
				"kg_et_custom_num"));
		customNumEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// 输入自定义金额时取消选中的金额选项
				if (moneyAdapter.getSelectedPosition() != -1) {
					moneyAdapter.setSelectedPosition(-1);
					moneyAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String value = s.toString().trim();
				// Empty input leaves payMoney at its previous value. Non-numeric or out-of-range
				// text counts as 0.
				if (!TextUtils.isEmpty(value)) {
					try {
						payMoney = Integer.valueOf(value);
					} catch (NumberFormatException e) {
						payMoney = 0;
					}
					refreshRatio();
				}
			}
		});
		// Shows the keyboard and the orange background while the field has focus. Losing focus
		// hides the keyboard and restores the plain background.
		customNumEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					customNumEdit
							.setBackgroundResource(ResourceIds.getDrawableId(
									activity, "kg_sp_orange_bg"));
					InputMethodManager im = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					im.showSoftInput(customNumEdit, 0);
				} else {
					InputMethodManager im = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(
							customNumEdit.getWindowToken(), 0);
					customNumEdit
							.setBackgroundResource(ResourceIds.getDrawableId(
									activity, "kg_sp_bg"));
				}
			}
		});
		summitButton = (Button) findChildView(ResourceIds.getIdId(activity,
				"kg_btn_summit"));
		summitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stat report runs when the dialog opens, before the user confirms.
				if (checkInput()) {
					showConfirmDialog();
					StatTasks.reportItemStatWithUser(activity, 13, 4);
				}
			}
		});
		noKubiLayout = findChildView(ResourceIds.getIdId(activity,
				"kg_linearlayout_no_kubi"));
		rechargeContent = (LinearLayout) findChildView(ResourceIds.getIdId(activity,
				"kg_layout_recharge_content"));
		noKubiTipsText = (TextView) findChildView(ResourceIds.getIdId(activity,
				"kg_no_kubi_tips"));
		Button rechargeKubiBtn = (Button) findChildView(ResourceIds.getIdId(
				activity, "kg_btn_recharge_kubi"));
		// With no currency name the top-up entry is hidden entirely. Otherwise the button shows
		// that name.
		if(TextUtils.isEmpty(PayManager.getCurrencyName())) {
			RelativeLayout rechargeKubiLayout = (RelativeLayout)findChildView(ResourceIds.getIdId(activity, "kg_layout_kubi_recharge"));
			rechargeKubiLayout.setVisibility(View.GONE);
		} else {
			rechargeKubiBtn.setText(PayManager.getCurrencyName());
		}
		rechargeKubiBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, KubiRechargeActivity.class);
				startActivityForResult(intent, kubiRechargeRequestCode);
			}
		});
		
		Button rechargeNoKubiBtn = (Button) findChildView(ResourceIds.getIdId(
				activity, "kg_btn_recharge_no_kubi"));
		rechargeNoKubiBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, NoKubiRechargeActivity.class);
				// In fixed-amount mode the shortfall screen is opened instead and given the order
				// amount as order_value.
				if(getFixedMoneyNum() != -1) {
					intent.setClass(activity, NotEnoughKubiRechargeActivity.class);
					intent.putExtra("order_value", getFixedMoneyNum());
				}
				startActivityForResult(intent, noKubiRechargeRequestCode);
			}
		});
		// Runs before the rate lookup so that payMoney already holds any fixed amount. An empty
		// cached rate posts a background lookup, and otherwise the cached text is shown right
		// away.
		updateSummitLayout();
		String ratioString = PayManager.getConvertedAmount(0, payMoney);
		if (TextUtils.isEmpty(ratioString)) {
			sendEmptyBackgroundMessage(msgLoadRatio);
		} else {
			ratioText = ratioString;
			showGameCoinRatio(ratioText);
		}
	}
	
	/**
	 * Chooses between the pay form and the top-up prompt. In fixed mode it shows the amount to pay
	 * and hides the grid content. Otherwise it shows the grid content when the balance covers
	 * payMoney. The last check overrides both branches.
	 */
	private void updateSummitLayout() {
		RelativeLayout summitLayout = (RelativeLayout)findChildView(ResourceIds.getIdId(activity, "kg_rl_summit"));
		if(getFixedMoneyNum() != -1) {
			TextView fixedMoneyNumtTextView = (TextView) findChildView(ResourceIds.getIdId(activity, "kg_common_tips_bar_money_num"));
			fixedMoneyNumtTextView.setVisibility(View.VISIBLE);
			fixedMoneyNumtTextView.setText(Html.fromHtml("<font color=#666666>支付：</font>"+
	                "<font color=#fd9526>" + getFixedMoneyNum() + "酷币</font>"));
			if(kubiBalance >= getFixedMoneyNum()) {
				summitLayout.setVisibility(View.VISIBLE);
			} else {
				summitLayout.setVisibility(View.GONE);
			}
			rechargeContent.setVisibility(View.GONE);
			// 1 为竖屏
			if (SdkCore.getActivityOrientation() == ActivityOrientation.PORTRAIT) {
				// 40 dp converted to pixels. At a density of 2.0 this is 80 px of top padding.
				int paddingTop = (int)(40*getResources().getDisplayMetrics().density);
				currencyNumText.setPadding(0, paddingTop, 0, 0);
			}
			payMoney = getFixedMoneyNum();
		}else {
			if (kubiBalance >= payMoney) {
				rechargeContent.setVisibility(View.VISIBLE);
				summitLayout.setVisibility(View.VISIBLE);
			}
		}
		// && binds tighter than ||, so the payMoney test only applies when no positive fixed
		// amount is set. With fixed -1, balance 5 and payMoney 10, the prompt shows. With fixed 30
		// and balance 50, the pay button shows. With fixed 30 and balance 20, the prompt shows.
		if (kubiBalance <= 0 || kubiBalance < getFixedMoneyNum() || kubiBalance < payMoney&&getFixedMoneyNum()<=0) {
			rechargeContent.setVisibility(View.GONE);
			noKubiLayout.setVisibility(View.VISIBLE);
			summitLayout.setVisibility(View.GONE);
			int padding = (int)(20*getResources().getDisplayMetrics().density);
			noKubiLayout.setPadding(0, padding, 0, 0);
		}else {
			noKubiLayout.setVisibility(View.GONE);
			summitLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Reports the failed order as a cancellation with fixed zero values and code -8000. An empty
	 * user name is used when nobody is logged in.
	 */
	private void reportError(String errormsg) {
		User user = UserManager.getInstance().getCurrentUser();
	    String userName = user == null ? "" : user.getNickName();
		StatTasks.reportRechargeCancel(activity, userName, 0, "0", 0,-8000, errormsg);
	}

	/**
	 * The checks run in this order, so the first failing rule picks the toast. With balance 25 and
	 * payMoney 30 the second message shows. With balance 25 and payMoney 0 the third one shows.
	 */
	private boolean checkInput() {
		if (kubiBalance <= 0) {
			showToast("当前酷币余额不足");
		} else if (payMoney > kubiBalance) {
			showToast("请输入小于酷币余额的有效金额");
		} else if (payMoney <= 0) {
			showToast("请输入有效的金额");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 刷新并显示金额对应的游戏币
	 */
	private void refreshRatio() {
		// An empty string from the cache means no known conversion for this amount, so the rate is
		// fetched through requestExchangeRatio on the background thread.
		String ratioString = PayManager.getConvertedAmount(0, payMoney);
		// Same lookup-or-fetch step as at the end of initViews, run again after each change of
		// amount.
		if (TextUtils.isEmpty(ratioString)) {
			sendEmptyBackgroundMessage(msgLoadRatio);
		} else {
			ratioText = ratioString;
			showGameCoinRatio(ratioText);
		}
	}

	/**
	 * 显示账户信息
	 */
	private void updateBalanceView() {
		// The top-up hint text is only set when the balance is empty or below payMoney. The
		// balance line is rewritten every time. A float balance prints with a decimal, so 25 shows
		// as 25.0酷币.
		if (kubiBalance <= 0 || kubiBalance < payMoney) {
			noKubiTipsText.setText("主人也可以登录网站：pay.portal.example，充值乐游酷币，更方便快捷。\n充值方式：登陆网站后，请选择\"进入充值\" -- \"充值乐游酷币\", 充值成功即可在手机上直接使用酷币兑换游戏币");
		}
		balanceText.setText(Html
                .fromHtml("<font color=#666666>酷币余额："
                		+ "</font><font color=#FE8E35>"
                        + kubiBalance + "酷币</font>"));	
	}

	/**
	 * 显示金额对应的游戏币数量
	 */
	private void showGameCoinRatio(String str) {
		currencyNumText.setText(Html
				.fromHtml("<font color=#666666>可获得游戏币："
						+ "</font><font color=#FE8E35>" + str + "</font>"));
	}
	
	private void showQueryingText() {
		currencyNumText.setText("正在查询可获得游戏币");
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch(msg.what) {
			// The querying text goes to the UI thread before the request is made, so it shows
			// while the rate is being fetched.
			case msgLoadRatio:
				sendEmptyUiMessage(msgShowQuerying);
				requestExchangeRatio();
				break;
			case msgQueryBalance:
				queryKubiBalance();
				break;
			case msgSubmitRecharge:
				// The flag is set on the background thread before the order is sent. The progress
				// view is requested from the UI thread.
				loading = true;
				sendEmptyUiMessage(msgShowLoading);
				submitRecharge();
				break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		// Every UI message clears the loading flag, whatever its code.
		loading = false;
		switch(msg.what) {
			case msgShowQuerying:
				showQueryingText();
				break;
			case msgBalanceLoaded:
				activity.showRechargeForm();
				if(msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
					// The balance reply is parsed as a float and only the balance line is
					// refreshed. updateSummitLayout is not run here.
					kubiBalance = Float.valueOf(msg.obj.toString());
					updateBalanceView();
				}
				break;
			case msgBalanceFailed:
				activity.showRechargeForm();
				if(msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
					// The balance is reset to 0 only when the failure carries a non-empty message.
					kubiBalance = 0f;
					updateBalanceView();
					showToast("获取酷币余额失败");
				}
				break;
			case msgRatioLoaded:
				if(msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
					showGameCoinRatio(msg.obj.toString());
					// Only a successful rate reply updates ratioText, which the confirm dialog and
					// the success screen display.
					this.ratioText = msg.obj.toString();
				}
				break;
			case msgRatioFailed:
				if(msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
					// A failed rate reply puts its message text where the coin amount would go,
					// and ratioText keeps its previous value.
					showGameCoinRatio(msg.obj.toString());
				}
				break;
			case msgOrderSuccess:
				// Shows the success screen with the last known coin text. It then raises
				// RECHARGE_SUCCESS with the order id from submitRecharge and stores the remaining
				// balance from the reply on the current user. Parse errors are caught so the
				// broadcast still goes out.
				activity.showRechargeSuccess(ratioText, 3);
				Bundle chargeData = new Bundle();
				chargeData.putString("orderid", orderId);
				PlatformEventDispatcher.dispatchEvent(IEventCode.RECHARGE_SUCCESS, chargeData);
				if(msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
					try {
						UserManager.getInstance().getCurrentUser().setKubiNum(Float.valueOf(msg.obj.toString()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Intent intent = new Intent("com.zaltatro.game.sdk.action_kubi_recharge_success");
				activity.sendBroadcast(intent);
				break;
			case msgOrderFailed:
				activity.showRechargeForm();
				if(msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
					showFailedDialog(msg.obj.toString());
				}
				reportError(msg.obj.toString());
				break;
			case msgShowLoading:
				activity.showRecharging();
				break;
		}
	}
	
	/**
	 * Single-button dialog: the cancel button is hidden and OK only dismisses it.
	 */
	private void showFailedDialog(String tips) {
		final ConfirmDialog failedDialog = new ConfirmDialog(activity);
		failedDialog.setMessage(TextUtils.isEmpty(tips) ? ""
				: tips);
		failedDialog.setCancelVisibility(View.GONE);
		failedDialog.setOkClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				failedDialog.dismiss();
			}
		});
		failedDialog.show();
	}

	/**
	 * The summary uses payMoney and ratioText as they stand when the dialog opens. Confirming
	 * posts the submit to the background thread.
	 */
	private void showConfirmDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.setMessagePadding(30);
		dialog.setMessage("兑换类型：乐游酷币兑换"+"\n充值酷币："+payMoney+"酷币"+"\n您将获得："+ratioText);
		dialog.setOkClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				sendEmptyBackgroundMessage(msgSubmitRecharge);
			}
		});
		dialog.show();
	}
	
	@Override
	public boolean isValid() {
		return loading;
	}
	
	/**
	 * Builds the rate request for the current payMoney with the kubi flag and the SDK's app
	 * credentials. The result arrives in ratioCallback.
	 */
	private void requestExchangeRatio() {
		// Records the amount this rate request is for, so ratioCallback can drop replies for an
		// amount the user has since changed.
		this.pendingMoney = payMoney;
		KubiChargeParams params = new KubiChargeParams();
		params.setMoney(payMoney);
		params.setKubi(true);
		params.setGameId(SdkCore.getGameId());
		params.setAppId(SdkCore.getAppId());
		params.setMerchantId(SdkCore.getMerchantId());
		params.setAppKey(SdkCore.getAppKey());
		PayManager.exchangeCoins(params,
				ratioCallback);
	}

	/**
	 * Forwards a reply only when the current payMoney still equals the amount of the last request.
	 * For example, a request is made for 10, then the user picks 20, which has a cached rate, so
	 * no new request is made. The reply for 10 then arrives with pendingMoney 10 against payMoney
	 * 20 and is dropped.
	 */
	ResultCallback ratioCallback = new ResultCallback() {
		
		@Override
		public void onResultSuccess(String gameMoney) {
			if (pendingMoney == payMoney) {
				Message msg = new Message();
				msg.what = msgRatioLoaded;
				msg.obj = gameMoney;
				sendUiMessage(msg);
			}
		}

		@Override
		public void onResultFailed(String message) {
			if (pendingMoney == payMoney) {
				Message msg = new Message();
				msg.what = msgRatioFailed;
				msg.obj = message;
				sendUiMessage(msg);
			}
		}
	};
	
	/**
	 * Skips the query when no user is logged in. Without a stored password the token is sent with
	 * source flag 1, and otherwise the password is sent with flag 0.
	 */
	private void queryKubiBalance() {
		User user = UserManager.getInstance().getCurrentUser();
		if (user != null) {
			String password = user.getPassword();
			if (TextUtils.isEmpty(password)) {
				PayManager.queryKubiBalance(SdkCore.getMerchantId(), SdkCore
								.getAppId(), SdkCore.getAppKey(), user
								.getNickName(), user.getKugouToken(), 1,
								user.getKugouTokenAppId(), balanceCallback);
			} else {
				PayManager.queryKubiBalance(SdkCore.getMerchantId(), SdkCore
						.getAppId(), SdkCore.getAppKey(), user
						.getNickName(), user.getPassword(), 0,
						user.getKugouTokenAppId(), balanceCallback);
			}
		}
	}

	/**
	 * Passes the balance or the error text on to the UI thread, where handleUiMessage refreshes
	 * the view.
	 */
	CodeResultCallback balanceCallback = new CodeResultCallback() {
		public void onSuccess(String KubiNum) {
			Message msg = new Message();
			msg.what = msgBalanceLoaded;
			msg.obj = KubiNum;
			sendUiMessage(msg);
		};

		public void onFailed(String errorMessage) {
			Message msg = new Message();
			msg.what = msgBalanceFailed;
			msg.obj = errorMessage;
			sendUiMessage(msg);
		};
	};
	
	/**
	 * Clears loading at once on the callback's thread and hands the remaining balance or the error
	 * text to the UI thread.
	 */
	RequestCallback payCallback = new RequestCallback() {
		@Override
		public void onRequestSuccess(String leftKubi) {
			loading = false;
			Message msg = new Message();
			msg.what = msgOrderSuccess;
			msg.obj = leftKubi;
			sendUiMessage(msg);
		}

		@Override
		public void onRequestFailed(String errormsg) {
			loading = false;
			Message msg = new Message();
			msg.what = msgOrderFailed;
			msg.obj = errormsg;
			sendUiMessage(msg);
		}
	};
	
	/**
	 * Regenerated on each submit and read when the success event is dispatched.
	 */
	String orderId = "";
	/**
	 * Builds the order from payMoney, the SDK's server, role and extension values, and the user's
	 * name. Credentials follow the same token-or-password rule as the balance query. Nothing is
	 * sent when no user is logged in.
	 */
	private void submitRecharge() {
		User user = UserManager.getInstance().getCurrentUser();
		if (user != null) {
			orderId = SdkCore.getNewOrderId();
			PayRequest mParams = new PayRequest();
			mParams.setServerId(SdkCore.getServerId());
			mParams.setMoney(payMoney);
			mParams.setGameId(SdkCore.getGameId());
			mParams.setAppId(SdkCore.getAppId());
			mParams.setUserName(user.getNickName());
			mParams.setOutOrderId(orderId);
			mParams.setMerchantId(SdkCore.getMerchantId());
			mParams.setAppKey(SdkCore.getAppKey());
			mParams.setRole(SdkCore.getRoleName());
			mParams.setExtension1(SdkCore.getExtension1());
			mParams.setExtension2(SdkCore.getExtension2());
			if(TextUtils.isEmpty(user.getPassword())) {
				mParams.setSource(1);
				mParams.setPassword(user.getKugouToken());
			}else {
				mParams.setSource(0);
				mParams.setPassword(user.getPassword());
			}
			mParams.setKugouTokenAppId(user.getKugouTokenAppId());
			PayManager.payByKubi(mParams, payCallback);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the top-up screen returns, the balance is re-read from the current user, clamped
		// at 0, and both the balance line and the form visibility are recomputed, whatever the
		// result code.
		if (requestCode == kubiRechargeRequestCode) {
			User user = UserManager.getInstance().getCurrentUser();
			kubiBalance = user.getKubiNum();
			if(kubiBalance < 0) kubiBalance = 0;
			updateBalanceView();
			updateSummitLayout();
		} else if (requestCode == noKubiRechargeRequestCode) {
			// Only result code 9998 is acted on: the success screen shows the youxibi string from
			// the returned extras.
			if (resultCode == 9998) {
				activity.showRechargeSuccess(data.getExtras().getString("youxibi"), 3);
			}
		}
	}
}

/*
 * Collects a recharge amount in whole yuan and shows the game coins it converts to. The amount is
 * either fixed by the fixedNum argument, picked from a six-option grid, or typed in, and it is
 * paid through a pay screen for charge type 34. A background handler requests the exchange rate
 * and submits the order, while the UI handler shows loading, the converted amount or a rate error.
 * ratioCallback carries the rate reply from the background side to the UI side. selectedAmount is
 * the state these steps share, and both server requests send it times 100. onActivityResult ends
 * the flow and clears paying, which isValid reports.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.ui.MoneyGridAdapter;
import com.zaltatro.game.sdk.api.common.IEventCode;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.callback.ResultCallback;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.PlatformEventDispatcher;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.entity.CardChargeInfo;
import com.zaltatro.game.sdk.entity.KubiChargeParams;
import com.zaltatro.game.sdk.stat.StatTasks;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;
import com.zaltatro.game.sdk.ui.activity.RechargeActivity;
import com.zaltatro.game.sdk.utils.NetworkUtil;
import com.zaltatro.game.sdk.utils.ResourceIds;

public class UnionPayFragment extends ValidatedPasswordFragment implements
		AdapterView.OnItemClickListener {
	/**
	 * -1 means no fixed amount. Any value above 0 hides the grid and locks the amount.
	 */
	private int fixedNum = -1;
	protected TextView currencyNumText;
	protected TextView tipsContent;
	protected TextView moneyNumText;
	private GridView moneyGridView;
	private EditText customNumInput;
	protected TextView otherNumText;
	private LinearLayout rechargeContentLayout;
	private LinearLayout otherMoneyLayout;
	private RechargeActivity rechargeActivity;
	private MoneyGridAdapter moneyAdapter;
	/**
	 * Whole yuan. 0 means no amount, which isAmountValid rejects. Requests send it times 100, so
	 * 50 becomes 5000.
	 */
	private int selectedAmount;
	/**
	 * True from the moment the pay request is handled until onActivityResult, and returned by
	 * isValid.
	 */
	private boolean paying;
	private Button submitButton;
	protected TextView exchangeRatioText;
	/**
	 * The last conversion text shown, passed to the success screen by onPaySuccess.
	 */
	private String exchangeTip;
    private final int payRequestCode = 100;

    /**
     * msgRequestPay and msgRequestRatio go to handleBackgroundMessage, and the other three go to
     * handleUiMessage.
     */
    private final int msgSubmit = 4;
    private final int msgRequestPay = 3;
    private final int msgRequestRatio = 1;
    private final int msgRatioLoaded = 7;
    private final int msgRatioError = 8;
    
	/** GridVew数据集 **/
    private int[] moneyOptions = {10, 20, 30, 50, 100, 200};
    
    /**
     * Both outcomes are forwarded to the UI handler with the text in obj, so views are only
     * updated inside handleUiMessage.
     */
    ResultCallback ratioCallback = new ResultCallback() {

		@Override
		public void onResultSuccess(String str) {
			Message msg = new Message();
			msg.what = msgRatioLoaded;
			msg.obj = str;
			sendUiMessage(msg);
		}

		@Override
		public void onResultFailed(String str) {
			Message msg = new Message();
			msg.what = msgRatioError;
			msg.obj = str;
			sendUiMessage(msg);
		}
	};

	/**
	 * Stays empty until submitOrder assigns a fresh id. It is then used in cancel stats and in the
	 * success event.
	 */
	private String orderId = "";
    
    /**
     * A non-positive amount gives the normal selectable form, and a positive one fixes the price.
     */
    public static UnionPayFragment newInstance(int amount) {
        Bundle args = new Bundle();
        args.putInt("fixedNum", amount);

        UnionPayFragment instance = new UnionPayFragment();
        instance.setArguments(args);

        return instance;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The hosting activity must be a RechargeActivity, or this cast throws ClassCastException.
        rechargeActivity =  (RechargeActivity) getActivity();
		// This needs the arguments bundle that newInstance sets. A missing key falls back to -1.
		fixedNum = getArguments().getInt("fixedNum", -1);
	}

	@Override
	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container, Bundle savedInstanceState) {
		int id;

		id = ResourceIds.getLayoutId(rechargeActivity,
				"kg_recharge_by_union_fragment");
		// Landscape uses its own layout, and every other orientation uses the default one.
		if (SdkCore.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			id = ResourceIds.getLayoutId(rechargeActivity,
					"kg_recharge_by_union_fragment_land");
		}
		View view = inflater.inflate(id, null);
		initViews(view);

		return view;
	}
	
	private void initViews(View view) {
		int id;

		currencyNumText = (TextView) view.findViewById(ResourceIds.getIdId(rechargeActivity,
				"kg_tv_currency_num"));

		id = ResourceIds.getIdId(rechargeActivity,
				"kg_common_tips_bar_content_text");
		// These tip-bar views are looked up only when their names resolve to a non-zero id.
		// Otherwise the fields stay null.
		if (id != 0) {
			tipsContent = (TextView) view
					.findViewById(id);
		}
		id = ResourceIds.getIdId(rechargeActivity,
				"kg_common_tips_bar_money_num");
		if (id != 0) {
			moneyNumText = (TextView) view.findViewById(id);
		}
		id = ResourceIds.getIdId(rechargeActivity,
				"kg_common_tips_bar_exchange_ratio");
		if (id != 0) {
			exchangeRatioText = (TextView) view.findViewById(id);
		}
		customNumInput = (EditText) view
				.findViewById(ResourceIds.getIdId(rechargeActivity, "kg_et_custom_num"));
		submitButton = (Button) view.findViewById(ResourceIds.getIdId(rechargeActivity,
				"kg_btn_summit"));
		submitButton.setText("去银联支付");
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a positive amount starts a payment. The request is handed to the background
				// handler, and a stat item is reported with codes 13 and 2.
				if (isAmountValid()) {
					sendEmptyBackgroundMessage(msgRequestPay);
					StatTasks.reportItemStatWithUser(rechargeActivity,
							13, 2);
				}
			}
		});
		otherNumText = (TextView) view
				.findViewById(ResourceIds.getIdId(rechargeActivity, "kg_pay_other_num_text"));
		rechargeContentLayout = (LinearLayout) view
				.findViewById(ResourceIds.getIdId(rechargeActivity, "kg_layout_recharge_content"));
		otherMoneyLayout = (LinearLayout) view
				.findViewById(ResourceIds.getIdId(rechargeActivity, "kg_layout_other_money"));

		tipsContent
				.setText(Html
						.fromHtml("<font color=#ff666666>当前账号：</font><font color=#fd9526>"
								+ UserManager.getInstance().getDisplayName()
								+ "</font>"));
		exchangeRatioText
				.setText(PayManager.getChargeRatioText(34));
		moneyGridView = (GridView) view.findViewById(ResourceIds.getIdId(rechargeActivity,
				"kg_gridview"));
		moneyAdapter = new MoneyGridAdapter(rechargeActivity, moneyOptions, 0);
		moneyGridView.setAdapter(moneyAdapter);

		// With a fixed amount the grid content is hidden, the price bar is shown, and the coin
		// text gets 40dp of top padding in pixels (density 2 gives 80px). No grid, input or
		// other-amount listeners are attached in this branch.
		if (fixedNum > 0) {
			LinearLayout layout = (LinearLayout) view
					.findViewById(ResourceIds.getIdId(rechargeActivity,
							"kg_common_tips_bar_money_layout"));
			layout.setVisibility(View.VISIBLE);
			moneyNumText.setVisibility(View.VISIBLE);
			moneyNumText.setText(Html
					.fromHtml("<font color=#666666>支付：</font><font color=#fd9526>"
							+ fixedNum + "元</font>"));
			rechargeContentLayout.setVisibility(View.GONE);
			selectedAmount = fixedNum;
			currencyNumText.setPadding(0, (int) (40 * getResources()
					.getDisplayMetrics().density), 0, 0);
			refreshExchangeRatio();
		} else {
			// Preselects the first option (10 yuan) and fetches its conversion straight away.
			moneyAdapter.setSelectedPosition(0);
			selectedAmount = moneyOptions[0];
			refreshExchangeRatio();
			if (SdkCore.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				// In landscape the six options fit in one row.
				moneyGridView.setNumColumns(6);
			}
			moneyGridView.setOnItemClickListener(this);
			otherNumText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					otherMoneyLayout.setVisibility(View.VISIBLE);
					customNumInput.requestFocus();
					// Choosing another amount clears the grid selection and sets the amount to 0
					// until something is typed. This only happens when an option was actually
					// selected.
					if (moneyAdapter.getSelectedPosition() != -1) {
						moneyAdapter.setSelectedPosition(-1);
						moneyAdapter.notifyDataSetChanged();
						selectedAmount = 0;
						setCurrencyText("请输入有效金额");
					}
				}
			});
			customNumInput.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String value = s.toString().trim();
					if (!TextUtils.isEmpty(value)) {
						// Typed text is read as whole yuan and replaces any grid choice; a number
						// too large for an int counts as no amount. Clearing the field leaves the
						// previous amount in selectedAmount.
						try {
							selectedAmount = Integer.valueOf(value);
							refreshExchangeRatio();
						} catch (NumberFormatException e) {
							selectedAmount = 0;
							setCurrencyText("请输入有效金额");
						}
					}else{
						setCurrencyText("请输入有效金额");
					}
				}
			});

			customNumInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// The keyboard follows focus. When onItemClick clears focus, this branch hides
					// the keyboard again.
					if (hasFocus) {
						InputMethodManager im = (InputMethodManager) rechargeActivity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						im.showSoftInput(customNumInput, 0);
					} else {
						InputMethodManager imm = (InputMethodManager) rechargeActivity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
			});
		}
	}
	/**
	 * @return true if amount of money is valid
	 */
	private boolean isAmountValid() {
		// Only the lower bound is checked: 0 and negatives are rejected, with no upper limit here.
		if (selectedAmount <= 0) {
			showToast("请输入有效的金额");
			return false;
		}

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Grid entries worth 0 are ignored. When offline, the previous selection stays and only a
		// toast is shown.
		if (moneyAdapter.getMoney(position) == 0) {
			return;
		} else if (NetworkUtil.isNetworkAvailable(rechargeActivity)) {
			// Clearing the input fires afterTextChanged with empty text, which writes the prompt.
			// The refreshExchangeRatio below runs afterward and overwrites it, so these steps must
			// stay in this order.
			customNumInput.setText("");
			customNumInput.clearFocus();
			otherMoneyLayout.setVisibility(View.INVISIBLE);
			moneyAdapter.onMoneySelected(parent, view, position, id);
			moneyAdapter.notifyDataSetChanged();
			selectedAmount = moneyAdapter.getMoney(position);
			refreshExchangeRatio();
		} else {
			showToast("请检查您的网络连接");
			return;
		}
	}
	
	/**
	 * Uses a conversion that PayManager can give for the amount right away. Otherwise it shows the
	 * requesting text and asks the background handler to fetch it, and the reply returns through
	 * ratioCallback as msgRatioLoaded.
	 */
	private void refreshExchangeRatio() {
		String ratioTip = PayManager.getConvertedAmount(
				34, selectedAmount);
		if (!TextUtils.isEmpty(ratioTip)) {
			showExchangeTip(ratioTip);
			exchangeTip = ratioTip;
		} else {
			setCurrencyResId(ResourceIds.getStringId(rechargeActivity,
					"kg_requesting_exchange"));
			sendEmptyBackgroundMessage(msgRequestRatio);
		}
	}
	
    private void requestExchangeRate() {
        KubiChargeParams requestParams = new KubiChargeParams();
        requestParams.setChargeType(34);
        // The amount is sent in hundredths of a yuan: 30 becomes 3000.
        requestParams.setMoney(selectedAmount * 100);
        requestParams.setGameId(SdkCore.getGameId());
        requestParams.setAppId(SdkCore.getAppId());
        requestParams.setMerchantId(SdkCore.getMerchantId());
        requestParams.setAppKey(SdkCore.getAppKey());
        PayManager
                .exchangeCoins(requestParams,
                        ratioCallback);
    }

    private void setCurrencyText(String money) {
        currencyNumText.setText(money);
    }

    private void setCurrencyResId(int resid) {
        currencyNumText.setText(resid);
    }

	private void showExchangeTip(String money) {
		// Made visible explicitly, so the tip shows even if the view was hidden before.
		currencyNumText.setVisibility(View.VISIBLE);
		currencyNumText.setText(Html
				.fromHtml("<font color=#666666>可获得游戏币：</font><font color=#FE8E35>" + money
						+ "</font>"));
	}
	
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch(msg.what){
		case msgSubmit:
			// Posted from the background handler just before submitOrder, so the recharging screen
			// appears while the pay screen launches.
			showRechargingLoading(); 
			break;
		case msgRatioLoaded:
			// An empty or null reply leaves both the previous text and exchangeTip unchanged.
			if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
				exchangeTip = msg.obj.toString();
				showExchangeTip(exchangeTip);
			}
			break;
		case msgRatioError:
			// On a rate error the grid selection and its amount are cleared (a typed or fixed
			// amount stays, as it stays shown). The server message, when present, replaces the
			// coin text.
			if (moneyAdapter != null) {
				if (moneyAdapter.getSelectedPosition() != -1) {
					selectedAmount = 0;
				}
				moneyAdapter.setSelectedPosition(-1);
				moneyAdapter.notifyDataSetInvalidated();
			}
			if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
				setCurrencyText(msg.obj.toString());
			}
			break;
		}
	}

	private void showRechargingLoading() {
		rechargeActivity.showRecharging();
	}

    private void reportPayRecord(int recordtype, int errorcode,
			String errormsg) {
		User user = UserManager.getInstance().getCurrentUser();
		// With no signed-in user the stat is sent with an empty user name.
		String userName = user == null ? "" : user.getNickName();
		StatTasks.reportRechargeCancel(rechargeActivity, userName,
				34, orderId, recordtype, errorcode, errormsg);
	}

    private void showFailedDialog(String tips){
    	// No dialog is built once the fragment is detached.
    	if(!isDetached()){
	        final ConfirmDialog failedDialog = new ConfirmDialog(getActivity());
	        failedDialog.setOkBackground(ResourceIds.getDrawableId(rechargeActivity,
														"kg_selector_bottom_single_filleted_corner_retangle"));
	        failedDialog.setMessageGravity(Gravity.CENTER);
	        failedDialog.setMessage(TextUtils.isEmpty(tips) ? "" : tips);
	        failedDialog.setCancelVisibility(View.GONE);
	        failedDialog.setOkClickListener(new View.OnClickListener() {
	
	            @Override
	            public void onClick(View v) {
	                failedDialog.dismiss();
	            }
	        });
	        failedDialog.show();
    	}
	}

	private void onPaySuccess(){
		rechargeActivity.showRechargeSuccess(exchangeTip,1);
	}
	
	private void onPayFailed() {
		// The form comes back for failure, cancellation and empty or non-OK results alike.
		rechargeActivity.showRechargeForm();
	}
	
    public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch(msg.what){
		case msgRequestRatio:
			requestExchangeRate();
			break;
		case msgRequestPay:
			// Set before launching, so isValid already reports true while the pay screen is open.
			paying = true;
			sendEmptyUiMessage(msgSubmit);
			submitOrder("");
			break;
		}
	}
    
    private void submitOrder(String cardType) {
        CardChargeInfo requestParams = new CardChargeInfo();
        // Each submission gets a new order id, which is later used in cancel stats and in the
        // success event.
        orderId = SdkCore.getNewOrderId();
        User user = UserManager.getInstance().getCurrentUser();
        requestParams.setUserName(user.getNickName());
        requestParams.setChargeType(34);
        requestParams.setServerId(SdkCore.getServerId());
        requestParams.setMoney(selectedAmount * 100);
        requestParams.setDirectCharge(1);
        requestParams.setGameId(SdkCore.getGameId());
        requestParams.setAppId(SdkCore.getAppId());
        requestParams.setOutOrderId(orderId);
        requestParams.setMerchantId(SdkCore.getMerchantId());
        requestParams.setAppKey(SdkCore.getAppKey());
        requestParams.setChannelId(SdkCore.getChannelId());
        requestParams.setRole(SdkCore.getRoleName());
        requestParams.setExtension1(SdkCore.getExtension1());
        requestParams.setExtension2(SdkCore.getExtension2());
        // The only caller passes an empty string, so the card type is always empty here.
        requestParams.setCardType(cardType);
        // The pay screen's answer returns to onActivityResult under payRequestCode.
        PayManager.startPayActivityFromFragment(this, payRequestCode, requestParams);
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		paying = false;
		// paying is already reset above, so a cancelled or empty result (the pay screen backed
		// out of) still ends the in-flight state and shows the tabs again, without any dialog.
		if (data == null || resultCode != rechargeActivity.RESULT_OK) {
			onPayFailed();
			return;
		}
		
		switch (requestCode) {
            case payRequestCode: {
            	// A missing pay_result reads as 0, which matches no case and so leaves the screen
            	// unchanged.
            	int payResult = data.getExtras().getInt("pay_result", 0);
            	String resultDescription = data.getStringExtra("result_description");
                switch (payResult) {
                    case 1: //充值成功
	           		 	onPaySuccess();
	    	        	Bundle chargeData = new Bundle();
	    	        	chargeData.putString("orderid", orderId);
	    	        	// On success, other listeners get the order id through the
	    	        	// RECHARGE_SUCCESS event.
	    	        	PlatformEventDispatcher.dispatchEvent(IEventCode.RECHARGE_SUCCESS, chargeData);
                        break;
                    case 2://充值失败
                    	onPayFailed();
        				if (!TextUtils.isEmpty(resultDescription)) {
        					showFailedDialog(resultDescription);
        				}
        				// Failure is recorded with type 1 and code -10000, and cancellation
        				// further down with type 0 and code 0.
        				reportPayRecord(1,
        						-10000,
        						"银联支付错误");
                        break;
                    case 3:
                    	onPayFailed();
        				if (!TextUtils.isEmpty(resultDescription)) {
        					showFailedDialog(resultDescription);
        				}
        				reportPayRecord(0,
        						0,
        						"取消银联支付");
                    // Case 3 has no break, but this default does nothing, so the result is the
                    // same.
                    default:
                        break;
                }
                break;
            }
        }
	}
	
	@Override
	public boolean isValid() {
		return paying;
	}
}

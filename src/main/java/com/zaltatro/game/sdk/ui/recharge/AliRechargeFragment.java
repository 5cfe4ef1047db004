/*
 * Shows a recharge form where the player picks a preset amount or types one, previews the game
 * currency it buys, and starts a payment through PayManager.payByAliPay. Rate lookups and payment
 * submission are posted as background messages to handleBackgroundMessage, and their callbacks
 * post results back as UI messages to handleUiMessage. selectedAmount is the shared state: grid
 * clicks, the custom input watcher, the fixed amount and the rate-error path write it, and the
 * rate request and the payment read it. A positive fixedNum argument hides the choosing area and
 * uses that amount as is. The paying flag, returned by isValid, is true from submission until
 * either payment callback fires.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.ui.MoneyGridAdapter;
import com.zaltatro.game.sdk.api.common.ActivityOrientation;
import com.zaltatro.game.sdk.api.common.IEventCode;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.callback.ActionCallback;
import com.zaltatro.game.sdk.callback.ResultCallback;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.PlatformEventDispatcher;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.entity.DirectChargeInfo;
import com.zaltatro.game.sdk.entity.KubiChargeParams;
import com.zaltatro.game.sdk.stat.StatTasks;
import com.zaltatro.game.sdk.ui.activity.RechargeActivity;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;
import com.zaltatro.game.sdk.utils.NetworkUtil;
import com.zaltatro.game.sdk.utils.ResourceIds;

public class AliRechargeFragment extends ValidatedPasswordFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Stores fixedNum in the arguments bundle, so it is kept when the platform recreates the
	 * fragment; onCreate reads it back with -1 as default, and any value above zero switches the
	 * form into fixed-amount mode.
	 */
	public static AliRechargeFragment newInstance(int fixedNum) {
		Bundle bundle = new Bundle();
		bundle.putInt("fixedNum", fixedNum);
		AliRechargeFragment f = new AliRechargeFragment();
		f.setArguments(bundle);
		return f;
	}

	protected TextView accountText;
	protected TextView moneyNumText;
	protected TextView exchangeRateText;
	protected TextView currencyNumText;
	protected TextView otherNumText;
	private LinearLayout otherMoneyLayout;
	private LinearLayout contentLayout;
	private GridView moneyGridView;
	private MoneyGridAdapter moneyAdapter;
	private EditText customNumInput;
	private Button submitButton;
	private String exchangeTip;
	/**
	 * Whole-unit amount chosen by the grid, typed in, or fixed; zero or less means no valid amount
	 * and makes isAmountValid refuse submission.
	 */
	private int selectedAmount;
	private int fixedNum = -1;
	/**
	 * Codes 1 and 3 are handled in handleBackgroundMessage; the others are handled in
	 * handleUiMessage.
	 */
	private final int MSG_REQUEST_RATIO = 1;
	private final int MSG_SUBMIT = 3;
	private final int MSG_SHOW_DIALOG = 4;
	private final int MSG_RATIO_LOADED = 7;
	private final int MSG_RATIO_ERROR = 8;
	private final int MSG_PAY_SUCCESS = 9;
	private final int MSG_PAY_FAILED = 10;
	/**
	 * Set while handling MSG_SUBMIT and cleared by either actionCallback method.
	 */
	private boolean paying;
	/**
	 * Preset grid amounts; without a fixed amount, position 0 (10) is preselected.
	 */
	private int[] moneyOptions = new int[] { 10, 20, 30, 50, 100, 200 };
	private RechargeActivity rechargeActivity;

	/**
	 * Receives the reply to requestExchangeRate and forwards it as a UI message, so the currency
	 * text is updated in handleUiMessage rather than inside the callback.
	 */
	ResultCallback resultCallback = new ResultCallback() {
		@Override
		public void onResultSuccess(String gameMoney) {
			Message msg = new Message();
			msg.what = MSG_RATIO_LOADED;
			msg.obj = gameMoney;
			sendUiMessage(msg);
		}

		@Override
		public void onResultFailed(String errmsg) {
			Message msg = new Message();
			msg.what = MSG_RATIO_ERROR;
			msg.obj = errmsg;
			sendUiMessage(msg);
		}
	};
	/**
	 * Outcome of payByAliPay. Both paths clear paying before posting, so isValid turns false
	 * before the UI message is handled. On failure the error text and status code travel in the
	 * message's data bundle under the keys handleUiMessage reads.
	 */
	ActionCallback actionCallback = new ActionCallback() {

		@Override
		public void onAction() {
			paying = false;
			Message msg = new Message();
			msg.what = MSG_PAY_SUCCESS;
			sendUiMessage(msg);
		}

		@Override
		public void onActionDetail(String errMsg, String detailMsg) {
			paying = false;
			Message msg = new Message();
			msg.what = MSG_PAY_FAILED;
			Bundle b = new Bundle();
			b.putString("errorMsg", errMsg);
			b.putString("statusCode", detailMsg);
			msg.setData(b);
			sendUiMessage(msg);
		}
	};
	/**
	 * Replaced on each submit; the success event and the failure report both send this same id.
	 */
	private String orderId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a RechargeActivity, or this cast fails; the field is used for every
		// resource lookup and for the loading, success and form screens.
		rechargeActivity = (RechargeActivity) getActivity();
		Bundle b = getArguments();
		// Arguments are read without a null check, so the fragment has to be built through
		// newInstance.
		fixedNum = b.getInt("fixedNum", -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int layoutID = ResourceIds.getLayoutId(rechargeActivity,
				"kg_recharge_by_ali_fragment");
		// Landscape swaps in its own layout; initViews looks up the same ids in either one.
		if (SdkCore.getActivityOrientation() == ActivityOrientation.LANDSCAPE){
			layoutID = ResourceIds.getLayoutId(rechargeActivity,
					"kg_recharge_by_ali_fragment_land");
		}
		View view = inflater.inflate(layoutID, null);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		currencyNumText = (TextView) view.findViewById(ResourceIds.getIdId(
				rechargeActivity, "kg_tv_currency_num"));
		int accountTextId = ResourceIds.getIdId(rechargeActivity,
				"kg_common_tips_bar_content_text");
		if (accountTextId != 0) {
			accountText = (TextView) view.findViewById(accountTextId);
		}
		int moneyNumId = ResourceIds.getIdId(rechargeActivity,
				"kg_common_tips_bar_money_num");
		if (moneyNumId != 0) {
			moneyNumText = (TextView) view.findViewById(moneyNumId);
		}
		int ratioId = ResourceIds.getIdId(rechargeActivity,
				"kg_common_tips_bar_exchange_ratio");
		if (ratioId != 0) {
			exchangeRateText = (TextView) view.findViewById(ratioId);
		}
		customNumInput = (EditText) view.findViewById(ResourceIds.getIdId(
				rechargeActivity, "kg_et_custom_num"));
		submitButton = (Button) view.findViewById(ResourceIds.getIdId(rechargeActivity, "kg_btn_summit"));
		submitButton.setText("去支付宝支付");
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submission stops here when no positive amount is chosen; otherwise the work
				// moves to handleBackgroundMessage through MSG_SUBMIT.
				if (isAmountValid()) {
					StatTasks.reportItemStatWithUser(rechargeActivity, 13, 1);
					sendEmptyBackgroundMessage(MSG_SUBMIT);
				}
			}
		});
		otherNumText = (TextView) view.findViewById(ResourceIds.getIdId(
				rechargeActivity, "kg_pay_other_num_text"));
		contentLayout = (LinearLayout) view.findViewById(ResourceIds.getIdId(
				rechargeActivity, "kg_layout_recharge_content"));
		otherMoneyLayout = (LinearLayout) view.findViewById(ResourceIds.getIdId(
				rechargeActivity, "kg_layout_other_money"));
		accountText.setText(Html
				.fromHtml("<font color=#ff666666>当前账号：</font>"
						+ "<font color=#fd9526>" + UserManager.getInstance().getDisplayName() + "</font>"));

		exchangeRateText.setText(PayManager
				.getChargeRatioText(29));
		moneyGridView = (GridView) view.findViewById(ResourceIds.getIdId(
				rechargeActivity, "kg_gridview"));
		moneyAdapter = new MoneyGridAdapter(rechargeActivity, moneyOptions, 0);
		moneyGridView.setAdapter(moneyAdapter);
		// Fixed mode shows the amount row, hides contentLayout and attaches no grid or input
		// listeners, so selectedAmount stays at fixedNum.
		if (fixedNum > 0) {
			LinearLayout moneyNumLayout = (LinearLayout) view.findViewById(ResourceIds
					.getIdId(rechargeActivity, "kg_common_tips_bar_money_layout"));
			moneyNumLayout.setVisibility(View.VISIBLE);
			moneyNumText.setVisibility(View.VISIBLE);
			moneyNumText.setText(Html.fromHtml("<font color=#666666>支付：</font>"
					+ "<font color=#fd9526>" + fixedNum + "元</font>"));
			contentLayout.setVisibility(View.GONE);
			selectedAmount = fixedNum;
			// 40 dp converted to pixels; at density 3.0 this is 120 px of top padding.
			currencyNumText.setPadding(
							0,
							(int) (40 * getResources().getDisplayMetrics().density),
							0, 0);
			refreshExchangeRatio();
		} else {
			if (SdkCore.getActivityOrientation() == ActivityOrientation.LANDSCAPE) {
				// Six columns fit all six moneyOptions in one row.
				moneyGridView.setNumColumns(6);
			}
			// Highlight and amount are kept in step: position 0 is highlighted and selectedAmount
			// set to moneyOptions[0], which is 10, before the first rate lookup.
			moneyAdapter.setSelectedPosition(0);
			selectedAmount = moneyOptions[0];
			refreshExchangeRatio();
			moneyGridView.setOnItemClickListener(this);

			otherNumText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Switching to a custom amount drops the grid selection and zeroes
					// selectedAmount, so submit is refused until a number is typed; with nothing
					// selected the current amount is left alone.
					otherMoneyLayout.setVisibility(View.VISIBLE);
					customNumInput.requestFocus();
					int position = moneyAdapter.getSelectedPosition();
					if (position != -1) {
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
					String num = s.toString().trim();
					if (!TextUtils.isEmpty(num)) {
						// Text that is not a whole number or that overflows int, e.g.
						// "99999999999", counts as no amount.
						try {
							selectedAmount = Integer.valueOf(num);
							refreshExchangeRatio();
						} catch (NumberFormatException e) {
							selectedAmount = 0;
							setCurrencyText("请输入有效金额");
						}
					} else {
						setCurrencyText("请输入有效金额");
					}

				}
			});

			customNumInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							// The keyboard follows focus; the clearFocus in onItemClick lands in
							// the else branch and hides it.
							if (hasFocus) {
								InputMethodManager m = (InputMethodManager) rechargeActivity
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								m.showSoftInput(customNumInput, 0);
							} else {
								InputMethodManager m = (InputMethodManager) getActivity()
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								m.hideSoftInputFromWindow(v.getWindowToken(), 0);
							}
						}
					});
		}
	}

	private boolean isAmountValid() {
		// Example: a grid pick of 20 passes, while after the "other" click or after typing "abc"
		// the amount is 0 and a toast is shown instead.
		if (selectedAmount <= 0) {
			showToast("请输入有效的金额");
			return false;
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int money = moneyAdapter.getMoney(position);
		// A money value of 0 is ignored, and a missing network stops the click before any
		// selection state changes.
		if (money != 0) {
			if (!NetworkUtil.isNetworkAvailable(rechargeActivity)) {
				showToast("请检查您的网络连接");
				return;
			}
			// Clearing the input fires the text watcher, which writes a prompt into
			// currencyNumText; refreshExchangeRatio runs last so its text replaces that prompt.
			customNumInput.setText("");
			customNumInput.clearFocus();
			otherMoneyLayout.setVisibility(View.INVISIBLE);
			moneyAdapter.onMoneySelected(parent, view, position, id);
			moneyAdapter.notifyDataSetChanged();
			selectedAmount = moneyAdapter.getMoney(position);
			refreshExchangeRatio();
		}
	}

	/**
	 * Uses the conversion PayManager already gives for charge type 29 and the amount; if that is
	 * empty, it shows a requesting string and posts MSG_REQUEST_RATIO, whose reply arrives later
	 * as MSG_RATIO_LOADED or MSG_RATIO_ERROR.
	 */
	private void refreshExchangeRatio() {
		String money = PayManager.getConvertedAmount(
				29, selectedAmount);
		if (!TextUtils.isEmpty(money)) {
			showExchangeTip(money);
			// Kept for onPaySuccess, which passes the last shown value to the success screen.
			exchangeTip = money;
		} else {
			int id = ResourceIds.getStringId(rechargeActivity,
					"kg_requesting_exchange");
			setCurrencyResId(id);
			sendEmptyBackgroundMessage(MSG_REQUEST_RATIO);
		}
	}

	private void requestExchangeRate() {
		KubiChargeParams chargeParams = new KubiChargeParams();
		chargeParams.setChargeType(29);
		// The amount is multiplied by 100 here and in submitPayRequest, so 50 becomes 5000.
		chargeParams.setMoney(selectedAmount * 100);
		chargeParams.setGameId(SdkCore.getGameId());
		chargeParams.setAppId(SdkCore.getAppId());
		chargeParams.setMerchantId(SdkCore.getMerchantId());
		chargeParams.setAppKey(SdkCore.getAppKey());
		PayManager.exchangeCoins(chargeParams, resultCallback);
	}

	private void setCurrencyText(String amount) {
		currencyNumText.setText(amount);
	}

	private void setCurrencyResId(int resId) {
		currencyNumText.setText(resId);
	}

	private void showExchangeTip(String money) {
		currencyNumText.setVisibility(View.VISIBLE);
		currencyNumText.setText(Html
				.fromHtml("<font color=#666666>可获得游戏币：</font><font color=#FE8E35>"
						+ money + "</font>"));
	}

	@Override
	public void handleUiMessage(Message msg) {
		// Base handling runs first, then the codes this class posts.
		super.handleUiMessage(msg);
		switch (msg.what) {
		case MSG_SHOW_DIALOG:
			showRechargingLoading();
			break;
		case MSG_RATIO_LOADED:
			// An empty result leaves the requesting text in place.
			if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
				showExchangeTip(msg.obj.toString());
				exchangeTip = msg.obj.toString();
			}
			break;
		// A failed rate lookup clears the grid highlight and its amount, so submit asks for an
		// amount; a typed or fixed amount stays, as it stays shown.
		case MSG_RATIO_ERROR:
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
		case MSG_PAY_SUCCESS:
			onPaySuccess();
			// Carries the orderId set in submitPayRequest.
			Bundle result = new Bundle();
			result.putString("orderid", orderId);
			PlatformEventDispatcher.dispatchEvent(IEventCode.RECHARGE_SUCCESS, result);
			break;
		case MSG_PAY_FAILED:
			onPayFailed();
			Bundle bData=msg.getData();
			if(bData!=null){
				String errorMsg=bData.getString("errorMsg");
				if(!TextUtils.isEmpty(errorMsg)){
					showFailedDialog(errorMsg);
				}
				String statusCode=bData.getString("statusCode");
				// A missing or non-numeric status code falls back to 4000: null gives error code
				// 4000 and record type 1, while exactly "6001" gives error code 6001 and record
				// type 0.
				int errorcode=4000;
				try {
					errorcode=Integer.valueOf(statusCode);
				} catch (Exception e) {
					
				}
				
				int recordtype="6001".equals(statusCode)?0:1;
				reportPayRecord(recordtype,errorcode,errorMsg);
			}
			break;
		}
	}

	private void showRechargingLoading() {
		this.rechargeActivity.showRecharging();
	}
	
	private void reportPayRecord(int recordtype,int errorcode,String errormsg){
		User user = UserManager.getInstance().getCurrentUser();
		// A null current user is reported with an empty name rather than failing.
		String userName= user == null ? "" : user.getNickName();
		StatTasks.reportRechargeCancel(rechargeActivity,userName,29,orderId,recordtype,errorcode,errormsg);
	}
	
	private void showFailedDialog(String tips){
		// No dialog is built once the fragment is detached; its single button dismisses it.
		if(!isDetached()){
			final ConfirmDialog failedDialog=new ConfirmDialog(getActivity());
			failedDialog.setOkBackground(ResourceIds.getDrawableId(rechargeActivity, "kg_selector_bottom_single_filleted_corner_retangle"));
			failedDialog.setMessage(TextUtils.isEmpty(tips)?"":tips);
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

	private void onPaySuccess() {
		rechargeActivity.showRechargeSuccess(exchangeTip, 0);
	}
	
	private void onPayFailed(){
		rechargeActivity.showRechargeForm();
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
		case MSG_REQUEST_RATIO:
			requestExchangeRate();
			break;
		case MSG_SUBMIT:
			// paying is set before the loading screen is requested and before the request goes
			// out, so isValid already reports true while payByAliPay runs.
			paying = true;
			sendEmptyUiMessage(MSG_SHOW_DIALOG);
			submitPayRequest();
			break;
		}
	}

	private void submitPayRequest() {
		DirectChargeInfo info = new DirectChargeInfo();
		// Each submit makes a fresh order id and overwrites the previous one.
		orderId = SdkCore.getNewOrderId();
		User user = UserManager.getInstance().getCurrentUser();
		info.setUserName(user.getNickName());
		info.setChargeType(29);
		info.setServerId(SdkCore.getServerId());
		info.setMoney(selectedAmount * 100);
		info.setDirectCharge(1);
		info.setGameId(SdkCore.getGameId());
		info.setAppId(SdkCore.getAppId());
		info.setOutOrderId(orderId);
		info.setMerchantId(SdkCore.getMerchantId());
        info.setAppKey(SdkCore.getAppKey());
		info.setChannelId(SdkCore.getChannelId());
		info.setRole(SdkCore.getRoleName());
		info.setExtension1(SdkCore.getExtension1());
		info.setExtension2(SdkCore.getExtension2());
		PayManager.payByAliPay(getActivity(), info, actionCallback);
	}

	@Override
	public boolean isValid() {
		return paying;
	}

}

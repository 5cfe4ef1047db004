/*
 * Lets the user top up game currency by entering an amount in whole units and choosing Alipay
 * (index 0, charge type 29) or bank card (index 1, charge type 34). Clicks and text edits post
 * background messages, and handleBackgroundMessage calls PayManager. Results return as UI messages
 * from the callbacks, or through onActivityResult for the bank card pay activity. On success the
 * screen returns result code 9998 with the last displayed coin amount and dispatches
 * RECHARGE_SUCCESS with the order id. Failures show a dialog and are reported through StatTasks.
 * amount, paymentTypeIndex, orderId and gameCoinAmount carry state along this path.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.IEventCode;
import com.zaltatro.game.sdk.api.common.ActivityOrientation;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.callback.ResultCallback;
import com.zaltatro.game.sdk.callback.ActionCallback;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.PlatformEventDispatcher;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.entity.CardChargeInfo;
import com.zaltatro.game.sdk.entity.DirectChargeInfo;
import com.zaltatro.game.sdk.entity.KubiChargeParams;
import com.zaltatro.game.sdk.stat.StatTasks;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;
import com.zaltatro.game.sdk.ui.dialog.RechargeSelectDialog;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceIds;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.ArrayList;

public class NoKubiRechargeActivity extends BaseCommonTitleFragmentActivity {

	/**
	 * Request code for the bank card pay activity, matched in onActivityResult.
	 */
	private final int requestCodePay = 100;
	/**
	 * Handler message codes; the Alipay start uses the literal 1001 instead of a field.
	 */
	private final int msgRechargeSuccess = 1002;
	private final int msgRechargeFailed = 1003;
	private final int msgShowLoading = 1004;
	private final int msgBankRecharge = 1005;
	private final int msgQueryGameMoney = 1006;
	private final int msgGameMoneyLoaded = 1007;
	private final int msgGameMoneyError = 1008;

	/**
	 * 0 is Alipay and 1 is bank card, matching the dialog's option positions; getChargeType and
	 * requestGameMoney map these to charge types 29 and 34.
	 */
	int paymentTypeIndex = 0;
	/**
	 * Amount in whole units, refreshed on every text change and again in validateAmount. It is
	 * sent to PayManager multiplied by 100, so 50 becomes 5000.
	 */
	int amount = 0;
	int rechargeMode = 0;
	boolean isPaying = false;
	private TextView rechargeTypeView;
	boolean canSubmit = true;
	EditText customAmountInput;
	private TextView gainedGoldView;
	private TextView resultView;
	private TextView ratioView;
	private LoadingView loadingView;
	/**
	 * Hands the conversion result to the UI thread: success carries the coin string in obj,
	 * failure carries the error text in obj.
	 */
	ResultCallback gameMoneyCallback = new ResultCallback() {

		@Override
		public void onResultSuccess(String result) {
			Message msg = new Message();
			msg.what = msgGameMoneyLoaded;
			msg.obj = result;
			sendUiMessage(msg);
		}

		@Override
		public void onResultFailed(String error) {
			Message msg = new Message();
			msg.what = msgGameMoneyError;
			msg.obj = error;
			sendUiMessage(msg);
		}

	};
	/**
	 * Replaced with a fresh id each time a payment starts; read by the success event and by
	 * reportRecharge.
	 */
	private String orderId = "";
	/**
	 * Last coin amount shown in gainedGoldView, whether it came straight from PayManager or from
	 * the server query. It is returned as the "youxibi" extra.
	 */
	String gameCoinAmount;

	/**
	 * Passed only to payByAliPay here. onAction posts success; onActionDetail posts failure with
	 * the message and status code in a bundle.
	 */
	ActionCallback rechargeCallback = new ActionCallback() {

		@Override
		public void onAction() {
			isPaying = false;
			Message msg = new Message();
			msg.what = msgRechargeSuccess;
			sendUiMessage(msg);
		}

		@Override
		public void onActionDetail(String outInfo, String resultCode) {
			isPaying = false;
			Message msg = new Message();
			msg.what = msgRechargeFailed;
			Bundle bundle = new Bundle();
			bundle.putString("errorMsg", outInfo);
			bundle.putString("statusCode", resultCode);
			msg.setData(bundle);
			sendUiMessage(msg);
		}

	};
	LinearLayout successLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId;
		// Compares against ActivityOrientation.LANDSCAPE; every other value gets the portrait
		// layout.
		int screenOrientation = SdkCore.getActivityOrientation();
		// There is no zero-id check before setContentView here.
		if (screenOrientation == ActivityOrientation.LANDSCAPE) {
			// 横屏界面
			layoutId = ResourceIds.getLayoutId(this,
					"kg_no_kubi_recharge_home_activity_land");
		} else {
			// 竖屏
			layoutId = ResourceIds.getLayoutId(this,
					"kg_no_kubi_recharge_home_activity");
		}
		setContentView(layoutId);
		initViews();
	}

	private void initViews() {
		setTitleText("游戏充值");
		loadingView = (LoadingView) findViewById(ResourceIds.getIdId(this,
				"kg_loadingView"));

		TextView userNameTextView = (TextView) findViewById(ResourceIds
				.getIdId(this, "kg_account_info"));
		// Html.fromHtml renders the label in grey and the account name in orange.
		userNameTextView.setText(Html.fromHtml("<font color=#ff666666>当前账号："
				+ "</font><font color=#fd9526>"
				+ UserManager.getInstance().getDisplayName() + "</font>"));

		TextView kubiTextView = (TextView) findViewById(ResourceIds.getIdId(
				this, "kg_kubi_info"));
		kubiTextView
				.setText(Html.fromHtml("<font color=#666666>酷币余额："
						+ "</font><font color=#FE8E35>"
						+ UserManager.getInstance().getCurrentUser()
								.getKubiNum() + "酷币</font>"));

		TextView gameTextView = (TextView) findViewById(ResourceIds.getIdId(
				this, "kg_game_info"));
		gameTextView.setText("<" + SdkCommonUtils.getAppName(this) + ">游戏订单");

		ratioView = (TextView) findViewById(ResourceIds.getIdId(this,
				"kg_ratio_info"));
		// The initial ratio text uses type 29, matching the default index 0.
		ratioView.setText(PayManager
				.getChargeRatioText(29));

		rechargeTypeView = (TextView) findViewById(ResourceIds.getIdId(this,
				"kg_kubi_recharge_type"));
		rechargeTypeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPaymentTypeDialog();
			}
		});
		customAmountInput = (EditText) findViewById(ResourceIds.getIdId(this,
				"kg_et_custom_num"));
		customAmountInput.addTextChangedListener(new TextWatcher() {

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
				// Runs on every edit and recomputes both amount and the coin preview, so the
				// preview follows the field.
				if (TextUtils.isEmpty(customAmountInput.getText().toString()
						.trim())) {
					amount = 0;
				} else {
					// Input too large for an int counts as 0, as an empty field does.
					try {
						amount = Integer.parseInt(customAmountInput.getText()
								.toString().trim());
					} catch (NumberFormatException e) {
						amount = 0;
					}
				}
				updateGainedGold();
			}
		});
		gainedGoldView = (TextView) findViewById(ResourceIds.getIdId(this,
				"kg_tv_recharge_can_get_gold"));

		Button summitButton = (Button) findViewById(ResourceIds.getIdId(this,
				"kg_btn_summit"));
		summitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submitRecharge();
			}
		});

		resultView = (TextView) findViewById(ResourceIds.getIdId(this,
				"kg_tv_result"));
		Button finishBtn = (Button) findViewById(ResourceIds.getIdId(this,
				"kg_btn_back_to_game"));
		finishBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				backToGame();
				finish();
			}
		});

		successLayout = (LinearLayout) findViewById(ResourceIds.getIdId(this,
				"kg_layout_recharge_success"));
		// Fills the preview for the starting amount of 0 before any input.
		updateGainedGold();
	}

	private void backToGame() {
		// 发送返回游戏的广播
		Intent intent = new Intent("com.zaltatro.game.sdk.action_back_to_game");
		sendBroadcast(intent);
	}

	/**
	 * Hides loading, returns result 9998 with the current gameCoinAmount, and closes the screen.
	 * Callers dispatch the success event after this call.
	 */
	private void finishWithGameCoins() {
		hideLoading();
		Intent intent = new Intent();
		intent.putExtra("youxibi", gameCoinAmount);
		setResult(9998, intent);
		finish();
	}

	private int getChargeType() {
		// Default 29; only index 1 gives 34.
		int chargeType = 29;
		if (paymentTypeIndex == 1) {
			chargeType = 34;
		}
		return chargeType;
	}

	private void updateGainedGold() {
		// When PayManager returns an empty string for this type and amount, the conversion is
		// requested from the server in the background and shown later by msgGameMoneyLoaded. A
		// non-empty value is fetched again and shown at once.
		String exchangeRate = PayManager.getConvertedAmount(getChargeType(),
				amount);
		if (TextUtils.isEmpty(exchangeRate)) {
			sendEmptyBackgroundMessage(msgQueryGameMoney);
		} else {
			gameCoinAmount = PayManager.getConvertedAmount(getChargeType(),
					amount);
			gainedGoldView.setText(Html
					.fromHtml("<font color=#ff666666>可获得游戏币数："
							+ "</font><font color=#fd9526>" + gameCoinAmount
							+ "</font>"));
		}
	}

	private void submitRecharge() {
		// Empty input or input too large for an int fails with one toast; zero or a negative
		// number shows the same toast twice, once here and once in validateAmount.
		if (validateAmount() == false) {
			showToast("请输入正确金额");
		} else {
			// Index 0 starts Alipay through 1001 and index 1 starts the bank card flow; the
			// two-option dialog produces no other index.
			if (paymentTypeIndex == 0) {
				sendEmptyBackgroundMessage(1001);
			} else if (paymentTypeIndex == 1) {
				sendEmptyBackgroundMessage(msgBankRecharge);
			}
		}
	}

	/**
	 * Also stores the parsed value in amount, so the charge uses what is in the field at submit
	 * time; zero fails.
	 */
	private boolean validateAmount() {
		boolean result = false;
		if (!TextUtils.isEmpty(customAmountInput.getText().toString().trim())) {
			try {
				// Input is trimmed first, so " 12 " parses to 12; "0" or "-5" parse but then fail
				// the check.
				amount = Integer.parseInt(customAmountInput.getText().toString()
						.trim());
			} catch (NumberFormatException e) {
				return false;
			}
			if (amount <= 0) {
				showToast("请输入正确金额");
			} else {
				result = true;
			}
		}
		return result;
	}

	private void showPaymentTypeDialog() {
		RechargeSelectDialog dialog = new RechargeSelectDialog(this);
		// The order of the options fixes positions 0 and 1, which paymentTypeIndex and
		// getChargeType rely on.
		ArrayList<String> options = new ArrayList<String>();
		dialog.setSelectedIndex(paymentTypeIndex);
		dialog.setTitleText("请选择充值方式");
		options.add("支付宝");
		options.add("银行卡");
		dialog.addOptions(options);
		dialog.setOnOptionSelectListener(new RechargeSelectDialog.OnOptionSelectListener() {

			@Override
			public void onOptionSelected(String text, int position) {
				// The ratio text, the label and the gained amount follow the new type.
				paymentTypeIndex = position;
				if (paymentTypeIndex == 0) {
					ratioView
							.setText(PayManager
									.getChargeRatioText(29));
				} else {
					ratioView
							.setText(PayManager
									.getChargeRatioText(34));
				}
				rechargeTypeView.setText(text);
				updateGainedGold();
			}
		});
		dialog.show();
	}

	private void requestGameMoney() {
		int chargeType = 29;
		if (paymentTypeIndex == 1) {
			chargeType = 34;
		}
		KubiChargeParams params = new KubiChargeParams();
		params.setChargeType(chargeType);
		// Asks the server to convert the current amount; at startup amount is 0, so 0 is sent.
		params.setMoney(amount * 100);
		params.setGameId(SdkCore.getGameId());
		params.setAppId(SdkCore.getAppId());
		params.setMerchantId(SdkCore.getMerchantId());
		params.setAppKey(SdkCore.getAppKey());
		PayManager.exchangeCoins(params, gameMoneyCallback);
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		case 1001:
			// Loading is shown through a UI message before the payment call, rather than by
			// touching views here.
			sendEmptyUiMessage(msgShowLoading);
			startDefaultRecharge();
			break;
		case msgBankRecharge:
			sendEmptyUiMessage(msgShowLoading);
			// The card type is passed as an empty string.
			startBankRecharge("");
			break;
		case msgQueryGameMoney:
			// The only route to requestGameMoney, triggered by updateGainedGold.
			requestGameMoney();
			break;
		default:
			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {

		case msgRechargeSuccess:
			// The result is set and the screen finished before the event is dispatched; orderId is
			// the one set by startDefaultRecharge.
			finishWithGameCoins();
			Bundle chargeData = new Bundle();
			chargeData.putString("orderid", orderId);
			PlatformEventDispatcher.dispatchEvent(IEventCode.RECHARGE_SUCCESS, chargeData);
			break;
		case msgRechargeFailed:
			hideLoading();
			Bundle bundle = msg.getData();
			if (bundle != null) {
				String errorMsg = bundle.getString("errorMsg");
				if (!TextUtils.isEmpty(errorMsg)) {
					showFailedDialog(errorMsg);
				}

				String statusCode = bundle.getString("statusCode");
				// Defaults to 4000 when the status code is null or not numeric; Integer.valueOf
				// throws NumberFormatException in both cases and the catch swallows it.
				int rStatusCode = 4000;
				try {
					rStatusCode = Integer.valueOf(statusCode);
				} catch (Exception e) {
				}
				int recordtype = 1;
				// "6001" is recorded as type 0 and anything else as 1. Charge type 29 is reported
				// because only the Alipay callback posts this message.
				if ("6001".equals(statusCode)) {
					recordtype = 0;
				} else {
					recordtype = 1;
				}
				reportRecharge(recordtype, rStatusCode, errorMsg, 29);
			}
			break;
		case msgShowLoading:
			hideSoftInput(this);
			showLoading();
			break;
		case msgGameMoneyLoaded:
			// A null or empty result leaves the previous preview and gameCoinAmount unchanged.
			if (msg.obj != null
					&& !TextUtils.isEmpty(msg.obj.toString())) {
				gameCoinAmount = msg.obj.toString();
				gainedGoldView.setText(Html
						.fromHtml("<font color=#ff666666>可获得游戏币数："
								+ "</font><font color=#fd9526>"
								+ gameCoinAmount + "</font>"));
			}
			break;
		case msgGameMoneyError:
			// 弹出错误提示
			if (msg.obj != null
					&& !TextUtils.isEmpty(msg.obj.toString())) {
				showToast(msg.obj.toString());
			}
			break;
		default:
			break;
		}
	}

	private void showLoading() {
		loadingView.setText("充值中，请稍候!");
		loadingView.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	private void showFailedDialog(String tips) {
		final ConfirmDialog failedDialog = new ConfirmDialog(this);
		failedDialog
				.setOkBackground(ResourceIds
						.getDrawableId(this,
								"kg_selector_bottom_single_filleted_corner_retangle"));
		// A null or empty tip shows an empty message; the dialog has only an OK button, which
		// dismisses it.
		failedDialog.setMessage(TextUtils.isEmpty(tips) ? "" : tips);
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
	 * The nickname is empty when there is no current user; the report uses the current orderId.
	 */
	private void reportRecharge(int status, int code, String msg, int chargeType) {
		String nickname = "";
		User user = UserManager.getInstance().getCurrentUser();
		if (user != null) {
			nickname = user.getNickName();
		}
		StatTasks.reportRechargeCancel(this, nickname, chargeType, orderId,
				status, code, msg);
	}

	private void startDefaultRecharge() {
		DirectChargeInfo chargeParams = new DirectChargeInfo();
		// The new order id is stored before paying so that later success events and reports refer
		// to this attempt.
		orderId = SdkCore.getNewOrderId();
		User userData = UserManager.getInstance().getCurrentUser();
		chargeParams.setUserName(userData.getNickName());
		chargeParams.setChargeType(29);
		chargeParams.setServerId(SdkCore.getServerId());
		chargeParams.setMoney(amount * 100);
		// The direct-charge flag is 1 here and 0 in startBankRecharge.
		chargeParams.setDirectCharge(1);
		chargeParams.setGameId(SdkCore.getGameId());
		chargeParams.setAppId(SdkCore.getAppId());
		chargeParams.setOutOrderId(orderId);
		chargeParams.setMerchantId(SdkCore.getMerchantId());
		chargeParams.setAppKey(SdkCore.getAppKey());
		chargeParams.setChannelId(SdkCore.getChannelId());
		chargeParams.setRole(SdkCore.getRoleName());
		chargeParams.setExtension1(SdkCore.getExtension1());
		chargeParams.setExtension2(SdkCore.getExtension2());
		PayManager.payByAliPay(this, chargeParams, rechargeCallback);
	}

	private void startBankRecharge(String cardType) {
		isPaying = true;
		CardChargeInfo chargeParams = new CardChargeInfo();
		orderId = SdkCore.getNewOrderId();
		User userData = UserManager.getInstance().getCurrentUser();
		chargeParams.setUserName(userData.getNickName());
		chargeParams.setChargeType(34);
		chargeParams.setServerId(SdkCore.getServerId());
		chargeParams.setMoney(amount * 100);
		chargeParams.setDirectCharge(0);
		chargeParams.setGameId(SdkCore.getGameId());
		chargeParams.setAppId(SdkCore.getAppId());
		chargeParams.setOutOrderId(orderId);
		chargeParams.setMerchantId(SdkCore.getMerchantId());
		chargeParams.setAppKey(SdkCore.getAppKey());
		chargeParams.setChannelId(SdkCore.getChannelId());
		chargeParams.setRole(SdkCore.getRoleName());
		chargeParams.setExtension1(SdkCore.getExtension1());
		chargeParams.setExtension2(SdkCore.getExtension2());
		chargeParams.setCardType(cardType);
		// The outcome comes back in onActivityResult with requestCodePay.
		PayManager.startPayActivity(this, requestCodePay, chargeParams);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		isPaying = false;
		// A cancelled or empty result (the pay screen backed out of)
		// only hides the loading view.
		if (data == null || resultCode != RESULT_OK) {
			hideLoading();
			return;
		}
		switch (requestCode) {
		case requestCodePay:
			Bundle b = data.getExtras();
			// pay_result 1 is success. 2 is reported as status 1, code -10000, and 3 as status 0,
			// code 0, both with charge type 34. A missing key reads 0, and like any other value it
			// changes nothing.
			int payCode = b.getInt("pay_result", 0);
			String resultDescription = data.getStringExtra("result_description");
			switch (payCode) {
			case 1:
				finishWithGameCoins();
				Bundle bundle = new Bundle();
				bundle.putString("orderid", orderId);
				PlatformEventDispatcher.dispatchEvent(IEventCode.RECHARGE_SUCCESS, bundle);
				break;
			case 2:
				hideLoading();
				if (!TextUtils.isEmpty(resultDescription)) {
					showFailedDialog(resultDescription);
				}
				reportRecharge(1, -10000, "银联支付错误", 34);
				break;
			case 3:
				hideLoading();
				if (!TextUtils.isEmpty(resultDescription)) {
					showFailedDialog(resultDescription);
				}
				reportRecharge(0, 0, "取消银联支付", 34);
				break;
			}
			break;
		default:
			// Any other request code closes the screen as cancelled.
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	@Override
	protected void onBackClicked() {
		// While the success panel is visible, both the title-bar back and the system back send the
		// back-to-game broadcast and close the screen, instead of running the default handling.
		if (successLayout.getVisibility() == View.VISIBLE) {
			backToGame();
			finish();
			return;
		}
		super.onBackClicked();
	}

	@Override
	public void onBackPressed() {
		if (successLayout.getVisibility() == View.VISIBLE) {
			backToGame();
			finish();
			return;
		}
		super.onBackPressed();
	}

}

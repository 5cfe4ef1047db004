/*
 * Lets a signed-in player pay with a prepaid phone card. The player picks one of three operators
 * and a denomination, enters the card number and password, and confirms; the order then goes out
 * through PayManager and its result is polled. Work runs on two message routes from the base
 * class: handleBackgroundMessage sends the ratio lookup, the payment and the result query, and
 * handleUiMessage applies their replies to views, the host RechargeActivity and an optional
 * MobileCardListener. The PayManager callbacks touch no views; they only post UI messages. An
 * accepted order stores orderId, and startQuery then polls under a countdown until success,
 * failure or timeout.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.ActivityOrientation;
import com.zaltatro.game.sdk.api.common.IEventCode;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.callback.ChoiceCallback;
import com.zaltatro.game.sdk.callback.LifecycleCallback;
import com.zaltatro.game.sdk.callback.ResultCallback;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.PlatformEventDispatcher;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.entity.ChargeOrder;
import com.zaltatro.game.sdk.entity.KubiChargeParams;
import com.zaltatro.game.sdk.entity.PhoneCardChargeInfo;
import com.zaltatro.game.sdk.stat.StatTasks;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;
import com.zaltatro.game.sdk.ui.dialog.MobileConfirmDialog;
import com.zaltatro.game.sdk.ui.dialog.RechargeSelectDialog;
import com.zaltatro.game.sdk.ui.activity.RechargeActivity;
import com.zaltatro.game.sdk.utils.ResourceIds;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The card number and password fields both accept only strings of eight or more digits. The
 * selection state below (operatorIndex, denominationIndex, selectedAmount) is shared by the
 * dialogs, the ratio request and the submitted order.
 */
public class MobileCardFragment extends ValidatedPasswordFragment implements
		View.OnClickListener {

	/**
	 * Set in onCreate by casting the host activity, so the fragment must be attached to a
	 * RechargeActivity. It is used for resource lookups and to switch the host between its form,
	 * loading, waiting and success views.
	 */
	private RechargeActivity rechargeActivity;

	private TextView accountText;

	private Button ratioButton;
	private Button platformButton;
	private Button valueButton;
	private Button submitButton;

	private TextView errorTipsText;
	private TextView canGetGoldText;

	private EditText cardNumberInput;
	private EditText passwordInput;

	/**
	 * Holds the last non-empty ratio reply text. It is handed to the host's success view when
	 * payment succeeds, and it stays null if no ratio has loaded.
	 */
	private String exchangeRatio;

	/**
	 * True from MSG_SUBMIT until the order reply, accepted or rejected, is handled.
	 */
	private boolean isWaitingResult;

	/**
	 * Holds the id of the accepted order. queryResult sends it, and MSG_PAY_SUCCESS dispatches it
	 * with the success event.
	 */
	private String orderId;

	private final int MSG_NONE = 0;
	private final int MSG_INIT_RATIO = 1;
	/**
	 * Shares the value 1 with MSG_INIT_RATIO, so either name reaches requestExchangeRatio in
	 * handleBackgroundMessage.
	 */
	private final int MSG_LOAD_RATIO = 1;
	private final int MSG_SUBMIT = 2;
	private final int MSG_SHOW_LOADING = 3;
	private final int MSG_RATIO_LOADED = 4;
	private final int MSG_RATIO_ERROR = 5;
	private final int MSG_ORDER_SUCCESS = 6;
	private final int MSG_ORDER_FAILED = 7;
	private final int MSG_QUERY_RESULT = 8;
	private final int MSG_START_COUNTDOWN = 9;
	private final int MSG_PAY_SUCCESS = 10;
	private final int MSG_RESET_TIMER = 11;
	private final int MSG_PAY_FAILED = 12;
	private final int MSG_COUNTDOWN_TICK = 13;

	private final int MAX_MONEY = 10000;

	/**
	 * Indexed by operatorIndex - 1.
	 */
	private String[] operatorNames = new String[] { "中国移动", "中国联通", "中国电信" };

	/**
	 * Operator 1 offers every denomination; unicomDenominations and telecomDenominations belong to
	 * operators 2 and 3. denominationIndex indexes into whichever array matches operatorIndex, so it
	 * must be reset when the operator changes.
	 */
	private int[] denominationsAll = new int[] { 10, 20, 30, 50, 100, 200, 300,
			500 };
	private int[] unicomDenominations = new int[] { 20, 30, 50, 100, 200, 300, 500 };
	private int[] telecomDenominations = new int[] { 20, 30, 50, 100 };

	/**
	 * One-based operator choice from 1 to 3. It is also sent as the card type string, so 2 is sent
	 * as "2".
	 */
	private int operatorIndex = 1;

	private int denominationIndex = 0;

	/**
	 * requestedAmount is the amount of the latest ratio request, or -1 after a ratio error.
	 * selectedAmount is the chosen denomination in whole units. Both start at 10, the first entry
	 * of denominationsAll.
	 */
	private int requestedAmount = 10;
	private int selectedAmount = 10;

	/** 轮询 */
	private boolean isPolling = false;
	/**
	 * Countdown length in seconds shown while polling; it is restored to 180 when the countdown
	 * runs out or a query fails.
	 */
	private int remainingSeconds = 180;

	/**
	 * Optional receiver of the busy state and status text during polling. Every use checks it for
	 * null, so without a listener polling still runs but shows no status.
	 */
	MobileCardListener listener = null;

	public void setListener(MobileCardListener listener) {
		this.listener = listener;
	}

	/**
	 * Creates the fragment with no arguments, so all state starts from the field defaults.
	 */
	public static MobileCardFragment newInstance() {
		MobileCardFragment fragment = new MobileCardFragment();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rechargeActivity = (RechargeActivity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initViews needs both the inflated layout and rechargeActivity, so it runs here rather
		// than in onCreate. The first ratio request, for the default amount of 10, follows once
		// the views exist to show its reply.
		initViews();

		sendEmptyBackgroundMessage(MSG_INIT_RATIO);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int resId = ResourceIds.getLayoutId(getActivity(),
				"kg_fragment_rechange_mobile_card");
		// Landscape uses its own layout; every other orientation keeps the portrait layout.
		if (SdkCore.getActivityOrientation() == ActivityOrientation.LANDSCAPE) {
			resId = ResourceIds.getLayoutId(getActivity(),
					"kg_fragment_rechange_mobile_card_land");
		}
		return inflater.inflate(resId, null);
	}

	private void initViews() {
		accountText = (TextView) findChildView(ResourceIds.getIdId(rechargeActivity,
				"kg_tv_recharge_account"));
		accountText.setText(UserManager.getInstance().getDisplayName());

		ratioButton = (Button) findChildView(ResourceIds.getIdId(rechargeActivity,
				"kg_btn_recharge_ratio"));
		ratioButton.setOnClickListener(this);

		platformButton = (Button) findChildView(ResourceIds.getIdId(rechargeActivity,
				"kg_btn_recharge_platform"));
		platformButton.setOnClickListener(this);

		valueButton = (Button) findChildView(ResourceIds.getIdId(rechargeActivity,
				"kg_btn_recharge_value"));
		valueButton.setOnClickListener(this);

		submitButton = (Button) findChildView(ResourceIds.getIdId(rechargeActivity,
				"kg_btn_recharge_submit"));
		submitButton.setOnClickListener(this);

		errorTipsText = (TextView) findChildView(ResourceIds.getIdId(rechargeActivity,
				"kg_tv_recharge_mobile_error_tips"));
		canGetGoldText = (TextView) findChildView(ResourceIds.getIdId(rechargeActivity,
				"kg_tv_recharge_can_get_gold"));

		cardNumberInput = (EditText) findChildView(ResourceIds.getIdId(rechargeActivity,
				"kg_et_recharge_mobile_sn_code"));
		cardNumberInput
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							cardNumberInput
									.setBackgroundResource(ResourceIds
											.getDrawableId(rechargeActivity,
													"kg_sp_orange_bg"));
						} else {
							cardNumberInput.setBackgroundResource(ResourceIds
									.getDrawableId(rechargeActivity,
											"kg_sp_bg"));
						}
						// setBackgroundResource takes on the drawable's padding, so the 12 dp left
						// inset is set again after each swap. At density 2.0 that inset is 24 px.
						cardNumberInput.setPadding(
								(int) (12 * getActivity().getResources()
										.getDisplayMetrics().density), 0, 0, 0);
					}
				});

		passwordInput = (EditText) findChildView(ResourceIds.getIdId(rechargeActivity,
				"kg_et_recharge_mobile_passwd"));
		passwordInput
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							passwordInput
									.setBackgroundResource(ResourceIds
											.getDrawableId(rechargeActivity,
													"kg_sp_orange_bg"));
						} else {
							passwordInput.setBackgroundResource(ResourceIds
									.getDrawableId(rechargeActivity,
											"kg_sp_bg"));
						}
						// The 12 dp left inset is reapplied here in the same way as for the card
						// number field.
						passwordInput.setPadding(
								(int) (12 * getActivity().getResources()
										.getDisplayMetrics().density), 0, 0, 0);
					}
				});
	}

	private void showWaitingResult() {
		rechargeActivity.showWaitingResult();
	}

	/**
	 * Starts result polling 100 ms later through MSG_START_COUNTDOWN. orderId should already hold
	 * the accepted order by then.
	 */
	public void startQuery() {
		sendEmptyUiMessageDelayed(MSG_START_COUNTDOWN, 100);
	}

	/**
	 * onBegin posts MSG_PAY_SUCCESS, onFinish posts MSG_RESET_TIMER to schedule the next query,
	 * and onProgressUpdate posts MSG_PAY_FAILED with its text.
	 */
	LifecycleCallback lifecycleCallback = new LifecycleCallback() {

		@Override
		public void onBegin() {
			Message msg = new Message();
			msg.what = MSG_PAY_SUCCESS;
			sendUiMessage(msg);
		}

		@Override
		public void onFinish() {
			Message msg = new Message();
			msg.what = MSG_RESET_TIMER;
			sendUiMessage(msg);
		}

		@Override
		public void onProgressUpdate(String errorMsg) {
			Message msg = new Message();
			msg.what = MSG_PAY_FAILED;
			msg.obj = errorMsg;
			sendUiMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		if (v == ratioButton) {
			showRatioDialog();
		} else if (v == platformButton) {
			showOptionDialog(0);
		} else if (v == valueButton) {
			showOptionDialog(1);
		} else if (v == submitButton) {
			// The confirm dialog opens only when both fields pass. The stat report is sent before
			// the dialog, whether or not the dialog is then confirmed.
			if (validateInputs()) {
				StatTasks.reportItemStatWithUser(rechargeActivity, 13, 3);
				showConfirmDialog();
			}
		}
	}

	private boolean validateInputs() {
		// Evaluation stops at the first failure: a bad card number sets its tip and the password
		// is never checked, so only one tip shows at a time.
		return checkCardNumber() && checkPassword();
	}

	private boolean checkCardNumber() {
		String cardNumber = cardNumberInput.getText().toString();

		boolean result = isValidCardNumber(cardNumber);
		if (result)
			;
		else {
			errorTipsText.setText("充值卡号格式不正确");
		}

		return result;
	}

	private boolean checkPassword() {
		String password = passwordInput.getText().toString();

		boolean result = isValidPassword(password);
		if (result)
			;
		else {
			errorTipsText.setText("密码格式不正确");
		}

		return result;
	}

	private boolean isValidCardNumber(String cardNumber) {
		boolean result = false;

		if (!TextUtils.isEmpty(cardNumber)) {
			// The whole string must be eight or more digits: "1234567" fails and "12345678"
			// passes. Empty input returns false without any matching.
			Pattern pattern = Pattern.compile("^\\d{8,}$");
			if (null != pattern) {
				Matcher matcher = pattern.matcher(cardNumber);
				result = matcher.find();
			}
		}

		return result;
	}

	/**
	 * Applies the same eight-or-more-digit rule as the card number.
	 */
	private boolean isValidPassword(String cardNumber) {
		boolean result = false;

		if (!TextUtils.isEmpty(cardNumber)) {
			Pattern pattern = Pattern.compile("^\\d{8,}$");
			if (null != pattern) {
				Matcher matcher = pattern.matcher(cardNumber);
				result = matcher.find();
			}
		}

		return result;
	}

	private void showRatioDialog() {
		ConfirmDialog dialog = new ConfirmDialog(getActivity());
		dialog.hideButtons();
		dialog.setTitleText("兑换比例");
		dialog.setMessageGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		dialog.setMessage("面值≤50元，10元=80元宝" + "\n" + "面值>50元，10元=85元宝");
		dialog.show();
	}

	/**
	 * Amounts up to 50 earn 8 per unit; amounts above 50 earn 8.5 per unit, truncated to an int.
	 * So 30 gives 240元宝 and 100 gives 850元宝, in line with the ratio dialog text.
	 */
	private String getRewardText() {
		return selectedAmount <= 50 ? (selectedAmount * 8) + "元宝"
				: (int) (selectedAmount * 8.5) + "元宝";
	}

	private void showConfirmDialog() {
		final MobileConfirmDialog dialog = new MobileConfirmDialog(
				getActivity());
		// The dialog receives the one-based operatorIndex and this locally computed reward text,
		// not the server's ratio reply.
		dialog.setRechargeInfo(operatorIndex, selectedAmount, getRewardText());
		dialog.setOkClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// The order is sent from the background route after the dialog closes. MSG_SUBMIT
				// shows the loading view, sets isWaitingResult and calls submitPayment.
				sendEmptyBackgroundMessage(MSG_SUBMIT);
			}
		});
		dialog.show();
	}

	/**
	 * @param what
	 *            0 运营商 1 面值
	 */
	private void showOptionDialog(final int what) {
		final RechargeSelectDialog dialog = new RechargeSelectDialog(
				rechargeActivity);
		ArrayList<String> options = new ArrayList<String>();

		if (what == 0) {
			// Dialog indices are zero-based while operatorIndex starts at 1.
			dialog.setSelectedIndex(operatorIndex - 1);
			dialog.setTitleText("请选择运营商");

			options.add(operatorNames[0]);
			options.add(operatorNames[1]);
			options.add(operatorNames[2]);
		} else {
			dialog.setSelectedIndex(denominationIndex);
			dialog.setTitleText("请选择面值");

			fillOptions(options, operatorIndex);
		}

		dialog.addOptions(options);
		dialog.setOnOptionSelectListener(new RechargeSelectDialog.OnOptionSelectListener() {

			@Override
			public void onOptionSelected(String option, int index) {
				if (what == 0) {
					// Reselecting the current operator keeps the chosen denomination. A new
					// operator resets denominationIndex to 0 and selectedAmount to that operator's
					// first value, because the old index may not exist in a shorter array. For
					// example, index 5 (300) has no entry among the four values of
					// telecomDenominations, and switching to operator 3 sets 20.
					if (MobileCardFragment.this.operatorIndex != index + 1) {
						MobileCardFragment.this.operatorIndex = index + 1;
						platformButton.setText(option);

						denominationIndex = 0;

						if (operatorIndex == 1) {
							valueButton.setText(denominationsAll[0] + "元");
							selectedAmount = denominationsAll[0];
						} else if (operatorIndex == 2) {
							valueButton.setText(unicomDenominations[0] + "元");
							selectedAmount = unicomDenominations[0];
						} else {
							valueButton.setText(telecomDenominations[0] + "元");
							selectedAmount = telecomDenominations[0];
						}
					}
				} else {
					// index comes from the list fillOptions built for the current operator, so it
					// indexes that same array: operator 2 with index 3 selects 100.
					denominationIndex = index;
					valueButton.setText(option);

					if (operatorIndex == 1) {
						selectedAmount = denominationsAll[index];
					} else if (operatorIndex == 2) {
						selectedAmount = unicomDenominations[index];
					} else {
						selectedAmount = telecomDenominations[index];
					}
				}

				// Every selection requests the ratio again for the current selectedAmount, even
				// when the operator was left unchanged.
				sendEmptyBackgroundMessage(MSG_INIT_RATIO);
			}
		});

		dialog.show();
	}

	/**
	 * Chooses the array from the operatorIndex field. A value outside 1 to 3 adds no options.
	 */
	private void fillOptions(ArrayList<String> options, int type) {
		if (operatorIndex == 1) {
			addOptionValues(denominationsAll, options);
		} else if (operatorIndex == 2) {
			addOptionValues(unicomDenominations, options);
		} else if (operatorIndex == 3) {
			addOptionValues(telecomDenominations, options);
		}
	}

	private void addOptionValues(int[] values, ArrayList<String> options) {
		for (int i = 0; i < values.length; i++) {
			options.add(values[i] + "元");
		}
	}

	/**
	 * Charge type 28 matches the ratio request and the card payment, and the reply comes back
	 * through lifecycleCallback. getCurrentUser is dereferenced directly, so a signed-in user is
	 * required.
	 */
	private synchronized void queryResult() {
		ChargeOrder requestParams = new ChargeOrder();
		requestParams.setMerchantId(SdkCore.getMerchantId());
		requestParams.setUserName(UserManager.getInstance().getCurrentUser().getNickName());
		requestParams.setAppId(SdkCore.getAppId());
		requestParams.setChargeType(28);
		requestParams.setGameId(SdkCore.getGameId());
		requestParams.setOrderId(orderId);

		PayManager.queryPayResult(requestParams, lifecycleCallback);
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);

		switch (msg.what) {
		case MSG_INIT_RATIO:
			requestExchangeRatio();
			break;
		case MSG_SUBMIT:
			// The loading view is posted and isWaitingResult is set before the order request goes
			// out, so isValid already reports true while the order is pending.
			sendEmptyUiMessage(MSG_SHOW_LOADING);
			isWaitingResult = true;
			submitPayment();
			break;
		case MSG_QUERY_RESULT:
			queryResult();
			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);

		switch (msg.what) {
		case MSG_SHOW_LOADING:
			rechargeActivity.showRecharging();
			break;
		case MSG_RATIO_LOADED:
			// A null or empty reply leaves the previous ratio text and exchangeRatio unchanged.
			if (null != msg.obj && !TextUtils.isEmpty(msg.obj.toString())) {
				canGetGoldText.setText(msg.obj.toString());
				exchangeRatio = msg.obj.toString();
			}
			break;
		case MSG_RATIO_ERROR:
			// Marks the request as failed; a later ratio reply for it is then dropped because
			// requestedAmount no longer matches. The chosen denomination stays for the order.
			requestedAmount = -1;
			if (null != msg.obj && !TextUtils.isEmpty(msg.obj.toString())) {
				canGetGoldText.setText("获取兑换比例出错");
			}
			break;
		case MSG_ORDER_SUCCESS:
			// isWaitingResult clears on any accept reply. orderId and the waiting view change only
			// when the id is non-empty.
			isWaitingResult = false;
			if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
				if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
					orderId = msg.obj.toString();

					showWaitingResult();
				}
			}
			break;
		case MSG_ORDER_FAILED:
			isWaitingResult = false;
			// Returns the host to the form, shows the reject text and reports it as a cancelled
			// recharge.
			rechargeActivity.showRechargeForm();

			errorTipsText.setText(msg.obj.toString());
			reportFailure(msg.obj.toString());
			break;
		case MSG_START_COUNTDOWN:
			// The first tick runs at once and the first query 10 s later. After that,
			// MSG_RESET_TIMER re-arms a query after each reply.
			isPolling = true;
			sendEmptyUiMessage(MSG_COUNTDOWN_TICK);
			sendEmptyBackgroundMessageDelayed(MSG_QUERY_RESULT, 10000);

			if (listener != null) {
				listener.setBusy(true);
			}
			break;
		case MSG_PAY_SUCCESS:
			isPolling = false;
			removeUiMessage(MSG_COUNTDOWN_TICK);

			// The success event carries the order id under the key "orderid". The host's success
			// view receives the last ratio text along with the constant 2.
			Bundle data = new Bundle();
			data.putString("orderid", orderId);
			PlatformEventDispatcher.dispatchEvent(IEventCode.RECHARGE_SUCCESS, data);

			rechargeActivity.showRechargeSuccess(exchangeRatio, 2);
			break;
		case MSG_RESET_TIMER:
			// A reply that comes after polling ended (time up or a failure shown) re-arms nothing.
			if (!isPolling) {
				break;
			}
			// Removing the pending query first keeps at most one queued, so a repeated reply
			// cannot speed up the polling.
			removeBackgroundMessage(MSG_QUERY_RESULT);

			sendEmptyBackgroundMessageDelayed(MSG_QUERY_RESULT, 10000);
			break;
		case MSG_PAY_FAILED:
			isPolling = false;
			removeUiMessage(MSG_COUNTDOWN_TICK);
			// Resetting the countdown makes a later startQuery count from 180 again. The listener
			// text then offers a new check.
			remainingSeconds = 180;

			if (listener != null) {
				listener.setMessage("查看本次游戏充值结果");
				listener.setBusy(false);
			}

			if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
				showToast(msg.obj.toString());
			}
			break;
		case MSG_COUNTDOWN_TICK:
			if (listener != null) {
				listener.setMessage("(" + remainingSeconds + ")正在查询充值结果，请稍后…");
			}

			// Counts down from the shown value: 180 is displayed first, then 179, one step per
			// second. Once 0 has been displayed, the count resets to 180, polling stops, the
			// queued query is removed and the listener offers a retry. A full run is 181 ticks.
			if (remainingSeconds > 0) {
				remainingSeconds--;

				sendEmptyUiMessageDelayed(MSG_COUNTDOWN_TICK, 1000);
			} else {
				remainingSeconds = 180;

				isPolling = false;

				showToast("由于网络延时，未能及时查询到结果");

				removeBackgroundMessage(MSG_QUERY_RESULT);

				if (listener != null) {
					listener.setMessage("重新查询");
					listener.setBusy(false);
				}
			}
			break;
		}
	}

	private void reportFailure(final String errormsg) {
		User user = UserManager.getInstance().getCurrentUser();
		// A null current user is reported with an empty account name; the other arguments are
		// fixed values.
		String ac = user == null ? "" : user.getNickName();

		StatTasks.reportRechargeCancel(rechargeActivity, ac, 28, "0", 0,
				-9000, errormsg);
	}

	private void requestExchangeRatio() {
		// Records the amount this request is for before sending it. Both callbacks compare the
		// fields at reply time, so a reply is forwarded only while requestedAmount still equals
		// selectedAmount. After MSG_RATIO_ERROR sets -1, no reply passes until the next request.
		requestedAmount = selectedAmount;

		KubiChargeParams params = new KubiChargeParams();
		params.setChargeType(28);
		// Money is sent in hundredths of the denomination, so 50 becomes 5000.
		params.setMoney(selectedAmount * 100);
		params.setServerId(SdkCore.getServerId());
		params.setMerchantId(SdkCore.getMerchantId());
		params.setGameId(SdkCore.getGameId());
		params.setAppId(SdkCore.getAppId());

		/** create result callback */
		ResultCallback callback = new ResultCallback() {

			@Override
			public void onResultSuccess(String goods) {
				if (requestedAmount == selectedAmount) {
					Message msg = new Message();
					msg.what = MSG_RATIO_LOADED;
					msg.obj = goods;
					sendUiMessage(msg);
				}
			}

			@Override
			public void onResultFailed(final String errorMsg) {
				if (requestedAmount == selectedAmount) {
					Message msg = new Message();
					msg.what = MSG_RATIO_ERROR;
					msg.obj = errorMsg;
					sendUiMessage(msg);
				}
			}
		};
		PayManager.exchangeCoins(params, callback);
	}

	/**
	 * Accepted orders post MSG_ORDER_SUCCESS with the new id at once. Rejections post
	 * MSG_ORDER_FAILED 1 s later, so the loading view stays up at least that long before the form
	 * returns.
	 */
	ChoiceCallback choiceCallback = new ChoiceCallback() {

		@Override
		public void onAccept(String newOrderId) {
			Message msg = new Message();
			msg.what = MSG_ORDER_SUCCESS;
			msg.obj = newOrderId;
			sendUiMessage(msg);
		}

		@Override
		public void onReject(String errorMsg) {
			Message msg = new Message();
			msg.what = MSG_ORDER_FAILED;
			msg.obj = errorMsg;
			sendUiMessageDelayed(msg, 1000);
		}
	};

	private void submitPayment() {
		PhoneCardChargeInfo params = new PhoneCardChargeInfo();

		// Requires a signed-in user, since getNickName is called directly. The card number and
		// password are read from the fields at send time, after validation and confirmation, and
		// operatorIndex is sent as the card type.
		User user = UserManager.getInstance().getCurrentUser();
		params.setUserName(user.getNickName());
		params.setChargeType(28);
		params.setChannelId(SdkCore.getChannelId());
		// Uses the same hundredths conversion as the ratio request: 100 is sent as 10000.
		params.setMoney(selectedAmount * 100);
		params.setDirectCharge(1);
		params.setServerId(SdkCore.getServerId());
		params.setMerchantId(SdkCore.getMerchantId());
		params.setSdkVersion(SdkCore.getSdkVersionCode());
		params.setGameId(SdkCore.getGameId());
		params.setAppId(SdkCore.getAppId());
		params.setRoleId(SdkCore.getRoleId());
		params.setRole(SdkCore.getRoleName());
		params.setPhoneCardId(cardNumberInput.getText().toString());
		params.setPhoneCardPwd(passwordInput.getText().toString());
		params.setPhoneCardType(String.valueOf(operatorIndex));
		params.setDeviceId(SdkCommonUtils.getMachineSn(rechargeActivity));
		params.setPhoneModel(SdkCommonUtils.getPhoneModel());

		PayManager.payByMobile(params, choiceCallback);
	}

	@Override
	public boolean isValid() {
		return isWaitingResult || isPolling;
	}

	/**
	 * Implemented by the host to show polling progress. setBusy(true) comes at poll start, and
	 * setBusy(false) comes with a retry or result-check text when polling stops on failure or
	 * timeout.
	 */
	public static interface MobileCardListener {
		public void setBusy(boolean busying);

		public void setMessage(String message);
	}
}

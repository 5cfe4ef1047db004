/*
 * Runs a screen where the current user buys kubi through five channels: channel 0 (labelled 支付宝),
 * bank card (1), and three phone-card types (2 to 4). The type and face-value dialogs, the
 * custom-amount field and the submit path all share the fields channelType, valueIndex and
 * rechargeValue, and updateCanGetText redraws the expected credit after each change. Submit
 * validates input and posts a background message; handleBackgroundMessage queues the loading view
 * and starts one of three requests. Their results return through payCallback, cardPayCallback or
 * onActivityResult and are shown via UI messages handled in handleUiMessage.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.ActivityOrientation;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.callback.ActionCallback;
import com.zaltatro.game.sdk.callback.ChoiceCallback;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.entity.CardChargeInfo;
import com.zaltatro.game.sdk.entity.DirectChargeInfo;
import com.zaltatro.game.sdk.entity.PhoneCardChargeInfo;
import com.zaltatro.game.sdk.stat.StatTasks;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;
import com.zaltatro.game.sdk.ui.dialog.MobileConfirmDialog;
import com.zaltatro.game.sdk.ui.dialog.RechargeSelectDialog;
import com.zaltatro.game.sdk.ui.dialog.RechargeSelectDialog.OnOptionSelectListener;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KubiRechargeActivity extends BaseCommonTitleFragmentActivity {

	/**
	 * Request code for startPayActivity. onActivityResult treats it specially, and any other
	 * request code that returns RESULT_OK with data finishes this screen.
	 */
	private final int payRequestCode = 100;
	
	
	/**
	 * Codes 1000 (type changed) and 1001 (channel 0 order) are used as bare literals. Codes go
	 * either to handleUiMessage or to handleBackgroundMessage, depending on how they are posted.
	 */
	private final int MSG_RECHARGE_SUCCESS = 1002; //充值成功
    private final int MSG_RECHARGE_FAILED = 1003; //充值失败
    private final int MSG_SHOW_LOADING = 1004; // 显示loading动画
    private final int MSG_SEND_CARD = 1005;
    private final int MSG_RECHARGE_CONFIRMED = 1006;
    private final int MSG_ORDER_ID = 1007;
    private final int MSG_ORDER_ERROR = 1008;
    
	
	private TextView typeView,tipView,ratioInfoView;
	private TextView canGetView;
	RelativeLayout cardLayout,notCardLayout,ratioLayout;
	private Button valueButton;
	private ImageView arrowView;
	
	private EditText cardNumberInput;
	private EditText cardPasswordInput;
	private LoadingView loadingView;
	
	/**
	 * Equals the index picked in showTypeDialog, so the option order there must match these codes;
	 * values above 1 mean a phone-card channel.
	 */
	int channelType = 0; //通道0:支付宝，1:银行卡，2:移动卡，3:联通卡，4:电信卡
	/**
	 * Amount in yuan. The request builders multiply it by 100, so 50 becomes 5000. It is written
	 * by both selectors, the custom-amount watcher and checkCustomNum.
	 */
	int rechargeValue = 0;
	/**
	 * Position in the face-value table of the current channel; it is reset to 0 whenever the
	 * channel changes.
	 */
	int valueIndex = 0;
	boolean isPaying = false;
	
	/**
	 * Toggled by a click on the ratio title; it drives both the arrow icon and the visibility of
	 * the ratio text.
	 */
	boolean ratioVisible = true;
	
	/**
	 * Channel 2 reads mobileValues and channel 3 reads unicomValues; every other channel falls
	 * back to defaultValues in the selection handlers.
	 */
	private int mobileValues[] = new int[]{10, 20, 30, 50, 100, 200, 300, 500};
	private int unicomValues[] =  new int[]{20, 30, 50, 100, 200, 300, 500};
	private int defaultValues[] =  new int[]{20, 30, 50, 100};
	
	EditText customNumInput;
	private TextView remainView,resultView,accountView;
	LinearLayout successLayout;
	
	 /**
	  * Set by sendOrderRequest and sendCardRecharge before each request, so reportRecharge can
	  * attach it to failure reports.
	  */
	 private String orderNo= "";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layout;
		//横屏时使用横屏布局
		if (SdkCore.getActivityOrientation() == ActivityOrientation.LANDSCAPE) {
			layout = ResourceIds.getLayoutId(this,  "kg_kubi_recharge_home_activity_land");
		} else {
			layout = ResourceIds.getLayoutId(this,  "kg_kubi_recharge_home_activity");
		}
		// The layout must be set before initViews, because every findViewById there looks up ids
		// in it.
		setContentView(layout);
		initViews();
		// Reports item 16 when the screen is entered.
		StatTasks.reportItemStatDefault(this, 16); //统计：进入充值界面
	}
	
	/**
	 * Looks up and wires every widget, fills the account and balance labels from UserManager's
	 * current user, then draws the initial expected credit.
	 */
	private void initViews() {
		setTitleText("充值酷币");
		loadingView = (LoadingView)this.findViewById(ResourceIds.getIdId(this, "kg_loadingView"));
		//账号
		final TextView userNameTextView = (TextView)findViewById(ResourceIds.getIdId(this, "kg_account_info"));
		userNameTextView.setText(Html.fromHtml("<font color=#ff666666>当前账号：</font>" + "<font color=#fd9526>" + UserManager.getInstance().getDisplayName() + "</font>"));
		//酷币
		final TextView kubiTextView = (TextView)findViewById(ResourceIds.getIdId(this, "kg_kubi_info"));
		kubiTextView.setText(Html.fromHtml("<font color=#666666>酷币余额：</font>" + "<font color=#fd9526>" + UserManager.getInstance().getCurrentUser().getKubiNum()
                + "酷币</font>"));
		//优惠信息
		final TextView kubiYouhuiTextView = (TextView)findViewById(ResourceIds.getIdId(this, "kg_btn_recharge_kubi"));
		kubiYouhuiTextView.setText(PayManager.getCurrencyName());
		
		
		typeView = (TextView)findViewById(ResourceIds.getIdId(this, "kg_kubi_recharge_type"));
		typeView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showTypeDialog();
			}
		});
		customNumInput = (EditText) findViewById(ResourceIds.getIdId(this, "kg_et_custom_num"));
		customNumInput.addTextChangedListener(new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void afterTextChanged(Editable s) {
				// An empty field counts as 0, and so does non-digit text or a number too large for
				// an int.
				if (TextUtils.isEmpty(customNumInput.getText().toString().trim())) {
					rechargeValue = 0;
				} else {
					try {
						rechargeValue = Integer.parseInt(customNumInput.getText().toString().trim());
					} catch (NumberFormatException e) {
						rechargeValue = 0;
					}
				}
				// Redraws the credit text on each edit, including when the field is cleared.
				updateCanGetText();
			}
		});
		canGetView = (TextView)findViewById(ResourceIds.getIdId(this, "kg_tv_recharge_can_get_gold"));
		cardLayout = (RelativeLayout)findViewById(ResourceIds.getIdId(this, "kg_layout_recharge_card"));
		notCardLayout = (RelativeLayout)findViewById(ResourceIds.getIdId(this, "kg_layout_recharge_not_card"));
		ratioLayout = (RelativeLayout)findViewById(ResourceIds.getIdId(this, "kg_layout_recharge_ratio"));
		
		tipView = (TextView)findViewById(ResourceIds.getIdId(this, "kg_tv_kubi_recharge_tip2"));
		cardNumberInput = (EditText)findViewById(ResourceIds.getIdId(this, "kg_et_recharge_mobile_sn_code"));
		// tipView also shows validation errors, so focusing or editing either card field replaces
		// any error with the face-value reminder.
		cardNumberInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					tipView.setText("一定要选择正确的充值卡金额哟");
				}
			}
		});
		cardNumberInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
				tipView.setText("一定要选择正确的充值卡金额哟");
			}
		});
		
		cardPasswordInput = (EditText)findViewById(ResourceIds.getIdId(this, "kg_et_recharge_mobile_passwd"));
		cardPasswordInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					tipView.setText("一定要选择正确的充值卡金额哟");
				}
			}
		});
		cardPasswordInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
				tipView.setText("一定要选择正确的充值卡金额哟");
			}
		});
		Button summitButton = (Button)findViewById(ResourceIds.getIdId(this, "kg_btn_summit"));
		summitButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onSubmit();
			}
		});
		Button ratioButton = (Button)findViewById(ResourceIds.getIdId(this, "kg_btn_recharge_ratio"));
		ratioButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showRatioDialog();
			}
		});
		valueButton = (Button)findViewById(ResourceIds.getIdId(this, "kg_btn_recharge_value"));
		valueButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showValueDialog();
			}
		});
		arrowView = (ImageView)findViewById(ResourceIds.getIdId(this, "kg_iv_arrow"));
		RelativeLayout rechargeRatioInfoLayout = (RelativeLayout)findViewById(ResourceIds.getIdId(this, "kg_rl_title"));
		ratioInfoView = (TextView)findViewById(ResourceIds.getIdId(this, "kg_tv_kubi_recharge_ratio_info"));
		ratioInfoView.setText(PayManager.getRatioDescription());
		// Each tap flips ratioVisible, then updates the arrow drawable and the visibility of the
		// ratio text to match.
		rechargeRatioInfoLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ratioVisible = !ratioVisible;
				arrowView.setImageResource(ResourceIds.getDrawableId(KubiRechargeActivity.this, !ratioVisible ? "kg_blue_arrow_down" : "kg_blue_arrow_up"));
				ratioInfoView.setVisibility(!ratioVisible ? View.GONE : View.VISIBLE);
			}
		});
		
		//结果页
		resultView = (TextView)findViewById(ResourceIds.getIdId(this, "kg_tv_result"));
		accountView = (TextView)findViewById(ResourceIds.getIdId(this, "kg_tv_account"));
		accountView.setText("当前账号：" + UserManager.getInstance().getDisplayName());
        remainView = (TextView)findViewById(ResourceIds.getIdId(this, "kg_tv_remain"));
		Button finishBtn = (Button)findViewById(ResourceIds.getIdId(this, "kg_btn_back_to_game"));
		finishBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Leaving from the result page always returns RESULT_CANCELED, even after a
				// successful recharge.
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		successLayout = (LinearLayout)findViewById(ResourceIds.getIdId(this, "kg_layout_recharge_success"));
		
		// At this point channelType is 0 and rechargeValue is 0, so the first text shows 0 kubi.
		updateCanGetText();
	}
	
	/**
	 * Computes the credited amount locally and adds it to the cached balance of the current user;
	 * no fresh balance is fetched. For example, channel 2 with 100 gives 100 * 0.85 = 85.0, plus
	 * any extra amount. Channels 0 and 1 credit the face value itself.
	 */
	private void showRechargeSuccess(){
		hideLoading();
		successLayout.setVisibility(View.VISIBLE);
		float rv = rechargeValue;
		if (channelType > 1) {
			if (rechargeValue > 50) {
				rv = rechargeValue * 0.85f;
			} else {
				rv = rechargeValue * 0.8f;
			}
		}
		rv += PayManager.getExtraAmount(rechargeValue);
		resultView.setText("恭喜主人，成功充值" + rv + "酷币");
		User user = UserManager.getInstance().getCurrentUser();
		// Updates only the in-memory User object, and the balance line below reads it back.
		user.setKubiNum(user.getKubiNum() + rv);
		remainView.setText("酷币余额：" + UserManager.getInstance().getCurrentUser().getKubiNum() + "酷币");
		// Reports item 14 for a successful recharge.
		StatTasks.reportItemStatDefault(this, 14); //统计：充值成功
    }
	
	
	/**
	 * Builds the "kubi you can get" line. When PayManager reports an extra amount, it appends that
	 * amount as a second, highlighted span. For channel 3 at 100 with an extra amount, the first
	 * span shows 85.0.
	 */
	private void updateCanGetText() {
		if (PayManager.getExtraAmount(rechargeValue) > 0) {
			// Card channels credit 0.8 or 0.85 of the face value, as below, and the bonus on top.
			String credited = channelType > 1 ? String.valueOf(rechargeValue * (rechargeValue <= 50 ? 0.8 : 0.85)) : String.valueOf(rechargeValue);
			canGetView.setText(Html.fromHtml("<font color=#ff666666>可获得酷币数：" + credited + "酷币</font>" + 
					"<font color=#fd9526>" + "+" + PayManager.getExtraAmount(rechargeValue) + "酷币</font>"));
		} else {
			canGetView.setText(Html.fromHtml("<font color=#ff666666>可获得酷币数：" + rechargeValue + "酷币</font>"));
			
			// This branch runs only when there is no bonus. The values here are doubles, so 30
			// shows as 24.0.
			if (channelType > 1 && rechargeValue <= 50) {
				canGetView.setText(Html.fromHtml("<font color=#ff666666>可获得酷币数：" + rechargeValue * 0.8 + "酷币</font>"));
			} else if (channelType > 1 && rechargeValue > 50) {
				canGetView.setText(Html.fromHtml("<font color=#ff666666>可获得酷币数：" + rechargeValue * 0.85 + "酷币</font>"));
			}
		}
	}
	
	/**
	 * Shows the fixed exchange-rate text in a dialog that has only an OK button.
	 */
	private void showRatioDialog() {
		ConfirmDialog	cd = new ConfirmDialog(this);
		cd.setCancelVisibility(View.GONE);
		cd.setTitleText("兑换比例");
		cd.setMessageGravity(Gravity.CENTER);
		cd.setMessage("面值≤50，10元=8.0 酷币\n面值>50，10元=8.5 酷币");
		cd.show();
	}
	
	/**
	 * Branches on channelType. Channels 0 and 1 need a valid typed amount and post 1001 or
	 * MSG_SEND_CARD. Card channels go through the card validators and a confirm dialog first.
	 */
	private void onSubmit() {
		if (channelType == 0) { //支付宝
			if (!checkCustomNum()) {
				showToast("请输入正确金额");
			} else {
				sendEmptyBackgroundMessage(1001);
			}
		} else if (channelType == 1) { //银行卡
			if (!checkCustomNum()) {
				showToast("请输入正确金额");
			} else {
				sendEmptyBackgroundMessage(MSG_SEND_CARD);
			}
		} else {
			// The validators already write their error into tipView, so this branch needs no
			// toast.
			if (!validateInputs()) { //充值卡校验
				
			} else {
				showConfirmDialog();
			}
		}
		
	}
	
	/**
	 * Returns true only for a positive int typed into the custom field. On that path it also
	 * stores the amount into rechargeValue.
	 */
	private boolean checkCustomNum() {
		boolean result = false;
		if (!TextUtils.isEmpty(customNumInput.getText().toString().trim())) {
			// The typed amount overwrites whatever face value the selectors set. Zero, negative
			// values and text that is no int amount are rejected.
			try {
				rechargeValue = Integer.parseInt(customNumInput.getText().toString().trim());
			} catch (NumberFormatException e) {
				return false;
			}
			if (rechargeValue <= 0) {
				showToast("请输入正确金额");
			} else {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Truncates the card credit to a whole number, for example 30 gives 24, 100 gives 85 and 10
	 * gives 8. It leaves out any extra amount and does not check the channel, because only the
	 * card confirm path calls it.
	 */
	private String getExpectedValueText() {
		String valueText;
		if (rechargeValue <= 50) {
			valueText = (int)(rechargeValue * 0.8) + "酷币";
		} else {
			valueText = (int)(rechargeValue * 0.85 ) + "酷币";
		}
		return valueText;
	}
	private void showConfirmDialog() {
		final MobileConfirmDialog dialog = new MobileConfirmDialog(this);
		// Subtracting 1 maps channels 2 to 4 onto 1 to 3.
		dialog.setRechargeInfo(channelType - 1, rechargeValue, getExpectedValueText());
		dialog.setOkClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog closes before the background message is posted, so the loading view
				// that follows is not hidden behind it.
				sendEmptyBackgroundMessage(MSG_RECHARGE_CONFIRMED);
			}
		});
		dialog.show();
	}
	
	/**
	 * Lists the channels in the order of the channelType codes. The chosen index becomes
	 * channelType, and rechargeValue resets to the first entry of that channel's table. For
	 * channels 0 and 1 this is defaultValues[0], 20, until a typed amount replaces it at submit.
	 */
	private void showTypeDialog() {
		final RechargeSelectDialog dialog = new RechargeSelectDialog(this);
		ArrayList<String> mOptions = new ArrayList<String>();
		dialog.setSelectedIndex(channelType);
		dialog.setTitleText("请选择充值方式");
		mOptions.add("支付宝");
		mOptions.add("银行卡");
		
		mOptions.add("移动话费卡");
		mOptions.add("联通话费卡");
		
		mOptions.add("电信话费卡");
		dialog.addOptions(mOptions);
		dialog.setOnOptionSelectListener(new OnOptionSelectListener() {
			public void onOptionSelected(String option, int index) {
				// The layout swap is sent as a UI message and done in handleUiMessage case 1000.
				Message msg = Message.obtain();
            	msg.what = 1000;
            	msg.obj = option;
            	msg.arg1 = index;
            	sendUiMessage(msg);
            	channelType = index;
            	valueIndex = 0;
            	if (channelType == 2) {
            		rechargeValue = mobileValues[0];
            	} else if (channelType == 3) {
            		rechargeValue = unicomValues[0];
            	} else {
            		rechargeValue = defaultValues[0];
            	}
            	valueButton.setText(rechargeValue + "元");
            	updateCanGetText();
			}
		});
		dialog.show();
	}
	
	/**
	 * Lists the face values of the current channel and maps the picked index back into the same
	 * table. The positions only line up because appendOptionsForType and this handler choose the
	 * table the same way for channels 2 to 4.
	 */
	private void showValueDialog() {
        final RechargeSelectDialog dialog = new RechargeSelectDialog(this);
        ArrayList<String> mOptions = new ArrayList<String>();
        dialog.setSelectedIndex(valueIndex);
        dialog.setTitleText("请选择面值");
        //面值选项
        appendOptionsForType(mOptions, channelType);
        dialog.addOptions(mOptions);
        dialog.setOnOptionSelectListener(new OnOptionSelectListener() {
            public void onOptionSelected(String option, int index) {
            	valueButton.setText(option);
            	valueIndex = index;
            	if (channelType == 2) {
            		rechargeValue = mobileValues[index];
            	} else if (channelType == 3) {
            		rechargeValue = unicomValues[index];
            	} else {
            		rechargeValue = defaultValues[index];
            	}
            	updateCanGetText();
            }
        });
        dialog.show();
	}
	
	/**
	 * The parameter shadows the field of the same name. Channels 0 and 1 add no options, so their
	 * list stays empty.
	 */
	private void appendOptionsForType(ArrayList<String> mOptions, int channelType) {
		if (channelType == 2) { //移动
			appendValueOptions(mobileValues, mOptions);
		} else if (channelType == 3) { //联通
			appendValueOptions(unicomValues, mOptions);
		} else if (channelType == 4) { //电信
			appendValueOptions(defaultValues, mOptions);
		}
	}
	
	private void appendValueOptions(int values[], ArrayList<String> mOptions) {
		for (int i = 0; i < values.length; i++) {
			mOptions.add(values[i] + "元");
		}
	}
	
	/**
	 * Receives the messages posted with sendEmptyBackgroundMessage from onSubmit and from the
	 * confirm dialog.
	 */
	@Override
	public void handleBackgroundMessage(Message msg) {
		// Each case sends MSG_SHOW_LOADING first, so the spinner is queued on the UI thread before
		// the request starts here.
		switch (msg.what) {
	    	case 1001:
	    		sendEmptyUiMessage(MSG_SHOW_LOADING);
	    		sendOrderRequest();
	    		break;
	    	case MSG_RECHARGE_CONFIRMED: //确认
	    		sendEmptyUiMessage(MSG_SHOW_LOADING);
	    		sendCardPayRequest();
	    		break;
	    	case MSG_SEND_CARD:
	    		sendEmptyUiMessage(MSG_SHOW_LOADING);
	    		sendCardRecharge("");
	    		break;
    		} 
	}
	
	
	/**
	 * Handles messages posted with sendUiMessage and its variants, including the forwarded results
	 * of both callbacks.
	 */
	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
	    	case 1000:
	    		typeView.setText(msg.obj.toString());
	    		// arg1 holds the picked channel index; above 1 the card fields and ratio block
	    		// show and the amount field hides.
	    		if (msg.arg1 > 1) {
	    			cardLayout.setVisibility(View.VISIBLE);
	    			notCardLayout.setVisibility(View.GONE);
	    			ratioLayout.setVisibility(View.VISIBLE);
	    		} else {
	    			cardLayout.setVisibility(View.GONE);
	    			notCardLayout.setVisibility(View.VISIBLE);
	    			ratioLayout.setVisibility(View.GONE);
	    		}
	    		break;
	    	case MSG_SHOW_LOADING:
	    		hideSoftInput(this);
	    		showLoading();
	    		break;
	    	 case MSG_RECHARGE_SUCCESS: //充值成功
	    		 hideLoading();
	    		 showRechargeSuccess();
	    		break;
	    	case MSG_RECHARGE_FAILED: //充值失败
	    		hideLoading();
	            Bundle bundle = msg.getData();
	            if (bundle != null) {
		            String errorMsg = bundle.getString("errorMsg");
		            if (!TextUtils.isEmpty(errorMsg)) {
		                showFailDialog(errorMsg);
		            }
		            
		            //统计
		            String statusCode = bundle.getString("statusCode");
		            // Falls back to 4000 when statusCode is null or not a number.
		            int errorCode = 4000;
		            try {
		            	errorCode = Integer.valueOf(statusCode);
		            } catch (Exception e) {}
		            // Status "6001" is recorded with type 0 and skips the failure stat; any other
		            // status is recorded with type 1.
		            int recordtype = "6001".equals(statusCode) ? 0 : 1;
		            // 29 matches the charge type that sendOrderRequest uses.
		            reportRecharge(recordtype, errorCode, errorMsg, 29);
		            if (recordtype == 1) {
		      			StatTasks.reportItemStatDefault(this, 15); //统计：充值失败
		      		}
	            }
	    		break;
	    	// Comes from cardPayCallback.onAccept. The order id and the yuan amount go to the
	    	// query screen under request code 10001, which onActivityResult checks for result
	    	// 10002.
	    	case MSG_ORDER_ID:
	    		hideLoading();
	    		isPaying = false;
                if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                	Intent intent = new Intent();
					intent.setClass(this, QueryKubiRechargeResultActivity.class);
					intent.putExtra("order_id", msg.obj.toString());
					intent.putExtra("order_value", rechargeValue);
					startActivityForResult(intent, 10001);
                }
	    		break;
	    	// Comes from cardPayCallback.onReject after a 1000 ms delay. The message is shown in
	    	// tipView and reported.
	    	case MSG_ORDER_ERROR:
	    		hideLoading();
	    		isPaying = false;
	    		tipView.setText(msg.obj.toString());
	    		reportError(msg.obj.toString());
	    		StatTasks.reportItemStatDefault(this, 15); //统计：充值失败
	    		break;
    	default:
    		break;
	    }
	}
	
	/**
	 * Reports with charge type 28, order "0", record type 0 and error code -9000.
	 */
	private void reportError(String errormsg) {
    	User user = UserManager.getInstance().getCurrentUser();
        StatTasks.reportRechargeCancel(this, user == null ? "" : user.getNickName(), 28, "0", 0, -9000, errormsg);
    }
	
	private void showLoading() {
		loadingView.setText("充值中，请稍候!");
		loadingView.setVisibility(View.VISIBLE);
	}
	
	private void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the message in a confirm dialog with its title view hidden; OK only dismisses it.
	 */
	private void showFailDialog(String tips) {
		final ConfirmDialog failedDialog = new ConfirmDialog(this);
        failedDialog.setOkBackground(ResourceIds.getDrawableId(this,
                "kg_selector_bottom_single_filleted_corner_retangle"));
        failedDialog.setMessage(TextUtils.isEmpty(tips) ? "" : tips);
        failedDialog.findViewById(ResourceIds.getIdId(this, "kg_tv_dialog_title")).setVisibility(View.GONE);
        failedDialog.setOkClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                failedDialog.dismiss();
            }
        });
        failedDialog.show();
    }
	
	/**
     * 统计上报
     */
	private void reportRecharge(int recordtype, int errorcode, String errormsg, int chargeType) {
        // Attaches whatever orderNo the last request stored, or "" if none has run yet.
        User user = UserManager.getInstance().getCurrentUser();
        StatTasks.reportRechargeCancel(this, user == null ? "" : user.getNickName(), chargeType, this.orderNo, recordtype, errorcode, errormsg);
    }
	
	/**
	 * Builds an order for charge type 29 with the amount in cents and a new order id, which is
	 * kept in orderNo. PayManager.payByAliPay reports back through payCallback.
	 */
	private void sendOrderRequest() {
		DirectChargeInfo info = new DirectChargeInfo();
		this.orderNo = SdkCore.getNewOrderId();
    	User user = UserManager.getInstance().getCurrentUser();
		info.setUserName(user.getNickName());
		info.setChargeType(29);
		info.setAppId(SdkCore.getAppId());
		info.setMoney(rechargeValue * 100);
		info.setStatus(0);
		info.setMerchantId(SdkCore.getMerchantId());
		info.setGameId(SdkCore.getGameId());
		info.setOutOrderId(orderNo);
		info.setServerId(SdkCore.getServerId());
		info.setChannelId(SdkCore.getChannelId());
		info.setRoleId(SdkCore.getRoleId());
        info.setRole(SdkCore.getRoleName());
		info.setExtension1(SdkCore.getExtension1());
		info.setSdkVersion(SdkCore.getSdkVersionCode());

		PayManager.payByAliPay(this, info, payCallback);
	}
	/**
	 * Builds a charge-type-34 order and opens the pay screen. Its result comes back to
	 * onActivityResult under payRequestCode. The only shown caller passes an empty card type.
	 */
	private void sendCardRecharge(String cardType) {
		isPaying = true;
		CardChargeInfo info = new CardChargeInfo();
		this.orderNo = SdkCore.getNewOrderId();
    	User user = UserManager.getInstance().getCurrentUser();
		info.setUserName(user.getNickName());
		info.setChargeType(34);
		info.setAppId(SdkCore.getAppId());
		info.setMoney(rechargeValue * 100);
		info.setStatus(0);
		info.setMerchantId(SdkCore.getMerchantId());
		info.setGameId(SdkCore.getGameId());
		info.setOutOrderId(orderNo);
		info.setServerId(SdkCore.getServerId());
		info.setChannelId(SdkCore.getChannelId());
		info.setRoleId(SdkCore.getRoleId());
        info.setRole(SdkCore.getRoleName());
		info.setExtension1(SdkCore.getExtension1());
		info.setSdkVersion(SdkCore.getSdkVersionCode());
		info.setCardType(cardType);
		PayManager.startPayActivity(this, payRequestCode, info);
	}
	
	/**
	 * Turns the pay result into UI messages. onActionDetail packs errorMsg and statusCode under
	 * the keys that case MSG_RECHARGE_FAILED reads.
	 */
	ActionCallback payCallback  = new ActionCallback() {
	    @Override
	 	public void onAction() {
	    	isPaying = false;
	 		Message msg = new Message();
	 		msg.what = MSG_RECHARGE_SUCCESS;
	 		sendUiMessage(msg);
	 	}
	 	
	 	@Override
		 public void onActionDetail(String errorMsg, String statusCode) {
	 	    isPaying = false;
	 		Message msg = new Message();
	 		msg.what = MSG_RECHARGE_FAILED;
	 		Bundle bundle = new Bundle();
	 		bundle.putString("errorMsg", errorMsg);
	 		bundle.putString("statusCode", statusCode);
	 		msg.setData(bundle);
	 		sendUiMessage(msg);
	 	}
    };
    
    /**
     * Forwards the phone-card response: an accepted order id goes to MSG_ORDER_ID, and a rejection
     * goes to MSG_ORDER_ERROR after a 1000 ms delay.
     */
    ChoiceCallback cardPayCallback = new ChoiceCallback() {
	 	@Override
		 public void onAccept(String orderId) {
	 	    Message msg = new Message();
	 		msg.what = MSG_ORDER_ID;
	 		msg.obj = orderId;
	 		sendUiMessage(msg);
	 	}

	 	@Override
	 	public void onReject(String errorMsg) {
	 	   Message msg = new Message();
	 	   msg.what = MSG_ORDER_ERROR;
	 	   msg.obj = errorMsg;
	 	   sendUiMessageDelayed(msg, 1000);
	 	}
    };
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// 10002 is not RESULT_OK, so after the success view this call still reaches the early
    	// return below, which hides the loading view.
    	if (10001 == requestCode && resultCode == 10002) {
    		showRechargeSuccess();
    	}
    	isPaying = false;
    	// A missing intent or any code other than RESULT_OK (the pay screen backed out of) hides
    	// the loading view and stops here. Only payRequestCode results reach the pay_result
    	// handling below.
    	if (data == null || resultCode != Activity.RESULT_OK) {
    		hideLoading();
            return;
        }
    	switch (requestCode) {
        	case payRequestCode:{
        		hideLoading();
        		Bundle bundle = data.getExtras();
        		// pay_result 1 shows success. 2 reports an error with record type 1 and code
        		// -10000. 3 reports a cancel with type 0. Any other value, or a missing key
        		// (default 0), only hides the loading view.
        		int payResult = bundle.getInt("pay_result", 0);
        		String resultDescription = data.getStringExtra("result_description");
        		switch (payResult) {
	        		case 1: {
	        			showRechargeSuccess();
	        			break;
	        		}
	        		case 2: {
	        			if (!TextUtils.isEmpty(resultDescription)) {
		        			showFailDialog(resultDescription);
		        		}
	        			reportRecharge(1, -10000, "银联支付错误", 34);
	        			StatTasks.reportItemStatDefault(this, 15); //统计：充值失败
	        			break;
	        		}
	        		case 3: {
	        			if (!TextUtils.isEmpty(resultDescription)) {
		        			showFailDialog(resultDescription);
		        		}
	        			reportRecharge(0, 0, "取消银联支付", 34);
	        			break;
	        		}
        		}
	            break;
        	}
        	default:{
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			}
        }
    }
    
    /**
     * The && stops at the first failing check, so tipView shows only the card-number error when
     * both fields are bad.
     */
    private boolean validateInputs() {
        return validateCardNumber() && validatePassword();
    }

    private boolean validateCardNumber() {
        String cardNumber = cardNumberInput.getText().toString();
        if (!isValidCardNumber(cardNumber)) {
        	tipView.setText("充值卡号格式不正确");
            return false;
        }
        return true;
    }
    
    private boolean validatePassword() {
        String password = cardPasswordInput.getText().toString();
        if (!isValidPassword(password)) {
        	tipView.setText("密码格式不正确");
            return false;
        }
        return true;
    }
    
    /**
     * Accepts only strings made entirely of digits with at least 8 of them; the anchors make
     * find() match the whole text. "12345678" passes, while "1234567" and "1234-5678" fail.
     * isValidPassword applies the same rule.
     */
    private boolean isValidCardNumber(String cardNumber) {
    	if (!TextUtils.isEmpty(cardNumber)) {
	   	    String regex = "^\\d{8,}$";
	   	    Pattern reg = Pattern.compile(regex);
	   	    if (reg != null) {
	   		    Matcher mat = reg.matcher(cardNumber);
	   		    return mat.find();
	   	    }
    	}	
   	    return false;
   	}
    
    private boolean isValidPassword(String password) {
    	if (!TextUtils.isEmpty(password)) {
	   	    String regex = "^\\d{8,}$";
	   	    Pattern reg = Pattern.compile(regex);
	   	    if (reg != null) {
	   		    Matcher mat = reg.matcher(password);
	   		    return mat.find();
	   	    }
    	}	
   	    return false;
   	}
    
    /**
     * Sends the card number, the password and the card type channelType - 1 as text ("1" to "3"),
     * with the amount in cents. This order id is not stored in orderNo. The result arrives at
     * cardPayCallback.
     */
    private void sendCardPayRequest() {
    	PhoneCardChargeInfo info = new PhoneCardChargeInfo();
    	User user = UserManager.getInstance().getCurrentUser();
		info.setUserName(user.getNickName());
		info.setChargeType(28);
		info.setAppId(SdkCore.getAppId());
		info.setMoney(rechargeValue * 100);
		info.setStatus(0);
		info.setMerchantId(SdkCore.getMerchantId());
		info.setGameId(SdkCore.getGameId());
		info.setOutOrderId(SdkCore.getNewOrderId());
		info.setServerId(SdkCore.getServerId());
		info.setChannelId(SdkCore.getChannelId());
		info.setRoleId(SdkCore.getRoleId());
        info.setRole(SdkCore.getRoleName());
        info.setPhoneCardId(cardNumberInput.getText().toString());
        info.setPhoneCardPwd(cardPasswordInput.getText().toString());
        info.setPhoneCardType(String.valueOf(channelType - 1));
		info.setExtension1(SdkCore.getExtension1());
		info.setSdkVersion(SdkCore.getSdkVersionCode());

		PayManager.payByMobile(info, cardPayCallback);
    }
}

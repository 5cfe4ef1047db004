/*
 * Shows a recharge screen for the part of an order that the user's kubi balance does not cover,
 * lets the user pay that remainder by Alipay or bank card, and reports the outcome. onCreate reads
 * the order amount, then initViews fills the labels and wires the clicks. The pay flow moves
 * between the background and UI message handlers, keyed by the int codes in the fields. Alipay
 * runs through PayManager.payByAliPay and payCallback, and the bank card runs through a separate
 * pay activity and onActivityResult. A successful pay on either path queues msgQueryOrder, whose
 * kubi request result, through kubiQueryCallback, either finishes the screen with result code 9998
 * or shows a failure. payType, rechargeAmount and orderId are the state shared along that path.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.IEventCode;
import com.zaltatro.game.sdk.api.common.ActivityOrientation;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.callback.ActionCallback;
import com.zaltatro.game.sdk.callback.ResultCallback;
import com.zaltatro.game.sdk.callback.RequestCallback;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.PlatformEventDispatcher;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.entity.CardChargeInfo;
import com.zaltatro.game.sdk.entity.DirectChargeInfo;
import com.zaltatro.game.sdk.entity.KubiChargeParams;
import com.zaltatro.game.sdk.entity.PayRequest;
import com.zaltatro.game.sdk.stat.StatTasks;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;
import com.zaltatro.game.sdk.ui.dialog.RechargeSelectDialog;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

public class NotEnoughKubiRechargeActivity extends BaseCommonTitleFragmentActivity {
    /**
     * Request code passed to PayManager.startPayActivity for the bank card path. onActivityResult
     * reads pay_result only under this code, and any other request code finishes the screen as
     * cancelled.
     */
    private final int payRequestCode =100;
    private TextView ratioTextView;
    private LoadingView loadingView;
    private TextView canGetGoldView;
    LinearLayout successLayout;
    /**
     * Game coin amount shown in canGetGoldView and returned under the "youxibi" extra by
     * finishWithGameCoins. It stays null until a converted amount is cached or msgGainInfoLoaded
     * arrives.
     */
    String gainedGameCoins;
    /**
     * Selected payment option: 0 for the first dialog option (Alipay, charge type 29) and 1 for
     * bank card (charge type 34). It is taken straight from the dialog index, so the option order
     * in showPayTypeDialog must keep matching it.
     */
    int payType=0;
    /**
     * Order amount in yuan from the "order_value" extra, or 0 when the extra is absent. It is
     * scaled by 100 for the exchange and pay requests, but queryOrderStatus sends it unscaled.
     */
    int rechargeAmount=0;
    private TextView rechargeTypeTextView;
    RelativeLayout rechargeInfoLayout;
    ImageView moreInfoArrow;
    private TextView resultTextView;
    /**
     * Set to a fresh id at the start of each pay attempt and used in the recorded results and in
     * the RECHARGE_SUCCESS event. It stays empty if a result is recorded before any pay starts.
     */
    private String orderId = "";
    /**
     * Message codes shared by the background and UI handlers. The Alipay start uses the literal
     * 1001, which has no named constant here, so new codes must avoid that value too.
     */
    private final int msgPaySubmitted = 1002;
    private final int msgPayFailed = 1003;
    private final int msgShowLoading = 1004;
    private final int msgBankPay = 1005;
    private final int msgRequestGainInfo = 1006;
    private final int msgGainInfoLoaded = 1007;
    private final int msgShowError = 1008;
    private final int msgRechargeSuccess = 1009;
    private final int msgRechargeFailed = 1010;
    private final int msgQueryOrder = 1011;
    int retryCount =0;
    boolean enabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout;
        // Landscape orientation picks the _land layout, so both layouts must contain every view id
        // that initViews looks up.
        if (SdkCore.getActivityOrientation() == ActivityOrientation.LANDSCAPE) {
            layout = ResourceIds.getLayoutId(this,
                    "kg_not_enough_kubi_recharge_home_activity_land");
        } else {
            layout = ResourceIds.getLayoutId(this,
                    "kg_not_enough_kubi_recharge_home_activity");
        }
        setContentView(layout);
        // Read before initViews, because the labels and refreshGainInfo use rechargeAmount.
        rechargeAmount= getIntent().getIntExtra("order_value", 0);
        initViews();
        // Item stat 16 is reported once per creation, after the views are set up.
        StatTasks.reportItemStatDefault(this, 16);

    }

    private void initViews() {
        setTitleText("游戏充值");

        // Shown by showLoading on msgShowLoading and hidden on every failure, cancel or finish
        // path.
        loadingView= ((LoadingView) this.findViewById(ResourceIds.getIdId(this, "kg_loadingView")));
        TextView userNameTextView = (TextView) this.findViewById(ResourceIds.getIdId(this, "kg_account_info"));
        userNameTextView.setText(Html.fromHtml("<font color=#ff666666>当前账号：</font><font color=#fd9526>" +UserManager.getInstance().getDisplayName() + "</font>"));

        TextView orderTextView = (TextView) this.findViewById(ResourceIds.getIdId(this, "kg_kubi_info"));
        orderTextView.setText(Html.fromHtml("<font color=#666666>支付金额：</font><font color=#f32525>" + rechargeAmount + "元</font>"));


        TextView orderInfoTextView = (TextView) this.findViewById(ResourceIds.getIdId(this, "kg_order_info"));
        orderInfoTextView.setText("支付" + rechargeAmount + "元");

        TextView gameTextView =  (TextView)this.findViewById(ResourceIds.getIdId(this, "kg_game_info"));
        gameTextView.setText("<"+SdkCommonUtils.getAppName(this)+">游戏订单");

        TextView kubiRemainTextView = (TextView) this.findViewById(ResourceIds.getIdId(this, "kg_kubi_remain_value"));
        // The balance is a float, so it prints with a fraction, such as 3.5 or 0.0.
        kubiRemainTextView.setText(Html.fromHtml("<font color=#666666>酷币余额</font><font color=#f32525>" + UserManager.getInstance().getCurrentUser().getKubiNum() + "</font><font color=#FE8E35>酷币</font>"));

        TextView kubiRechargeTextView = (TextView) this.findViewById(ResourceIds.getIdId(this, "kg_kubi_recharge_value"));
        kubiRechargeTextView.setText(Html.fromHtml("<font color=#666666>支付</font><font color=#f32525>" + UserManager.getInstance().getCurrentUser().getKubiNum() + "</font><font color=#666666>酷币</font>"));
        // With a zero or negative balance the kubi pay line is hidden, and only the remainder line
        // stays.
        if ( UserManager.getInstance().getCurrentUser().getKubiNum()<=0){
            kubiRechargeTextView.setVisibility(View.GONE);
        }
        TextView otherRechargeValueTextView = (TextView) this.findViewById(ResourceIds.getIdId(this, "kg_other_recharge_value"));
        // Shows the part not covered by the balance. An int minus a float gives a float, so an
        // order of 20 with a balance of 5 shows 15.0. The pay starts charge this same remainder,
        // times 100.
        otherRechargeValueTextView.setText(Html.fromHtml("<font color=#666666>支付</font><font color=#f32525>" +(rechargeAmount -UserManager.getInstance().getCurrentUser().getKubiNum()) + "</font><font color=#666666>元</font>"));



        rechargeInfoLayout = (RelativeLayout) this.findViewById(ResourceIds.getIdId(this, "kg_recharge_info_layout"));
        moreInfoArrow = (ImageView) this.findViewById(ResourceIds.getIdId(this, "kg_more_info_arrow"));

        RelativeLayout gameInfoLayout= (RelativeLayout) this.findViewById(ResourceIds.getIdId(this, "kg_game_info_layout"));
        // Tapping the game info row toggles the recharge details and swaps the arrow drawable to
        // match the new state.
        gameInfoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (rechargeInfoLayout.getVisibility() == View.VISIBLE) {
                    rechargeInfoLayout.setVisibility(View.GONE);
                    moreInfoArrow.setImageResource(ResourceIds.getDrawableId(NotEnoughKubiRechargeActivity.this, "kg_account_select"));
                } else {
                    rechargeInfoLayout.setVisibility(View.VISIBLE);
                    moreInfoArrow.setImageResource(ResourceIds.getDrawableId(NotEnoughKubiRechargeActivity.this, "kg_account_unselect"));
                }
            }
        });

        ratioTextView = (TextView)this.findViewById(ResourceIds.getIdId(this, "kg_ratio_info"));
        // Charge type 29 matches the default payType of 0. The dialog listener swaps it for 34
        // when bank card is chosen.
        ratioTextView.setText(PayManager.getChargeRatioText(29));

        rechargeTypeTextView = (TextView) this.findViewById(ResourceIds.getIdId(this, "kg_kubi_recharge_type"));
        rechargeTypeTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPayTypeDialog();
            }
        });

        // Filled either by refreshGainInfo from the cached conversion or later by
        // msgGainInfoLoaded.
        canGetGoldView= (TextView) this.findViewById(ResourceIds.getIdId(this, "kg_tv_recharge_can_get_gold"));


        // Submit starts the pay path for the current payType through submitRecharge.
        Button summitButton = (Button) this.findViewById(ResourceIds.getIdId(this, "kg_btn_summit"));
        summitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitRecharge();
            }
        });

        resultTextView = (TextView) this.findViewById(ResourceIds.getIdId(this, "kg_tv_result"));

        Button finishBtn = (Button)this.findViewById(ResourceIds.getIdId(this, "kg_btn_back_to_game"));
        // The back-to-game button broadcasts the return action before closing this screen.
        finishBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backToGame();
                finish();

            }
        });
        successLayout = (LinearLayout) this.findViewById(ResourceIds.getIdId(this, "kg_layout_recharge_success"));
        // Called last, so canGetGoldView is already found when a cached value is shown.
        refreshGainInfo();
    }

    /**
     * Broadcasts an action with no extras. The back-to-game button, onBackClicked and
     * onBackPressed call it before finish.
     */
    private void backToGame() {
        Intent intent = new Intent("com.zaltatro.game.sdk.action_back_to_game");
        sendBroadcast(intent);
    }

    /**
     * Ends the screen after a successful recharge with result code 9998 and gainedGameCoins as the
     * "youxibi" extra, so the caller reads the coin count from the result Intent. The loading view
     * is hidden first.
     */
    private void finishWithGameCoins() {
        hideLoading();
        Intent intent=new Intent();
        intent.putExtra("youxibi",gainedGameCoins);
        setResult(9998,intent);
        finish();

    }

    /**
     * Picks the charge type for the current payType and shows the cached conversion of
     * rechargeAmount. When nothing is cached it queues msgRequestGainInfo, so requestGainInfo
     * fetches the amount and msgGainInfoLoaded shows it later.
     */
    private void refreshGainInfo() {
        int chargeType = 29;
        if (payType==1){
            chargeType=34;
        }
        String oldValue = PayManager.getConvertedAmount(chargeType, rechargeAmount);
        if (TextUtils.isEmpty(oldValue)) {
            sendEmptyBackgroundMessage(msgRequestGainInfo);

        } else {
            gainedGameCoins = PayManager.getConvertedAmount(chargeType, rechargeAmount);
            canGetGoldView.setText(Html
                    .fromHtml("<font color=#ff666666>可获得游戏币数：</font><font color=#fd9526>"
                            + gainedGameCoins + "</font>"));
        }
    }

    /**
     * Queues the start message for the chosen path. A payType other than 0 or 1 does nothing.
     */
    private void submitRecharge() {
        if (payType==0){
            sendEmptyBackgroundMessage(1001);
        }else if (payType==1){
            sendEmptyBackgroundMessage(msgBankPay);
        }
    }



    /**
     * Builds a new dialog on each call with the current payType preselected. The chosen index
     * becomes payType, and the ratio text and type label are then updated to match.
     */
    private void showPayTypeDialog() {

        RechargeSelectDialog payTypeDialog = new RechargeSelectDialog(
                NotEnoughKubiRechargeActivity.this);
        ArrayList<String> options = new ArrayList<String>();

        payTypeDialog.setSelectedIndex(payType);
        payTypeDialog.setTitleText("请选择支付方式");
        options.add("支付宝");
        options.add("银行卡");
        payTypeDialog.addOptions(options);
        payTypeDialog.setOnOptionSelectListener(new RechargeSelectDialog.OnOptionSelectListener() {

            @Override
            public void onOptionSelected(String option, int index) {
                // The index is stored before refreshGainInfo runs, because that method reads
                // payType to choose charge type 34 or 29.
                payType = index;
                if (payType==0){
                    ratioTextView.setText(PayManager.getChargeRatioText(29));
                }else{
                    ratioTextView.setText(PayManager.getChargeRatioText(34));
                }
                // The game-coin figure follows the new pay type.
                rechargeTypeTextView.setText("其他支付方式：" + option);
                refreshGainInfo();


            }
        });
        payTypeDialog.show();
    }

    /**
     * Asks PayManager to convert the full order into game coins for the current charge type. Money
     * is sent in hundredths, so an order of 10 is sent as 1000.
     */
    private void requestGainInfo() {
        int type = 29;
        if (payType==1){
            type=34;
        }
        KubiChargeParams requestParams = new KubiChargeParams();
        requestParams.setChargeType(type);
        requestParams.setMoney(rechargeAmount*100);
        requestParams.setGameId(SdkCore.getGameId());
        requestParams.setAppId(SdkCore.getAppId());
        requestParams.setMerchantId(SdkCore.getMerchantId());
        requestParams.setAppKey(SdkCore.getAppKey());
        PayManager.exchangeCoins(requestParams, gainInfoCallback);
    }

    /**
     * Both outcomes are posted as UI messages: the amount as msgGainInfoLoaded and the error text
     * as msgShowError, which shows a toast only when the text is not empty.
     */
    ResultCallback gainInfoCallback = new ResultCallback() {

        @Override
        public void onResultSuccess(String gameMoney) {
            Message msg = new Message();
            msg.what = msgGainInfoLoaded;
            msg.obj = gameMoney;
            sendUiMessage(msg);
        }

        @Override
        public void onResultFailed(String errorMsg) {
            Message msg = new Message();
            msg.what = msgShowError;
            msg.obj = errorMsg;
            sendUiMessage(msg);
        }
    };



    @Override
    public void handleBackgroundMessage(Message msg) {
        // These codes start network or pay work. Each pay start posts msgShowLoading first, so the
        // loading view is requested before the pay request goes out.
        switch (msg.what) {
            case 1001:
                sendEmptyUiMessage(msgShowLoading);
                startAliPay();
                break;
            case msgBankPay:
                sendEmptyUiMessage(msgShowLoading);
                // The bank path is started with an empty card type.
                startBankPay("");
                break;
            case msgRequestGainInfo:
                requestGainInfo();
                break;
            case msgQueryOrder:
                queryOrderStatus();
                break;
            default:
                break;
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        switch (msg.what) {

            // An Alipay failure reported by payCallback. The status string is parsed as an int,
            // and 4000 is kept when it is missing or not numeric, so "abc" is recorded as 4000.
            // Status "6001" is recorded with type 0 and no item stat. Any other status is recorded
            // as type 1 and also reports item stat 15.
            case msgPayFailed:
                hideLoading();
                Bundle data = msg.getData();
                if (data != null) {
                    String errorMsg = data.getString("errorMsg");
                    // Empty error text shows no dialog, but the result is still recorded below.
                    if (!TextUtils.isEmpty(errorMsg)){
                        showFailedDialog(errorMsg);
                    }
                    String status = data.getString("statusCode");
                    int statusCode = 4000;
                    try{
                        statusCode = Integer.valueOf(status);
                    }catch (Exception e){

                    }
                    int recordtype;
                    if ("6001".equals(status)) {
                        recordtype = 0;
                    } else {
                        recordtype = 1;
                    }

                    // Charge type 29 is recorded because this message is posted only by the Alipay
                    // callback.
                    recordPayResult(recordtype,statusCode ,errorMsg , 29);
                    if (recordtype == 1){
                        StatTasks.reportItemStatDefault(this, 15);
                    }
                }

                break;
            case msgShowLoading:
                // The soft keyboard is hidden before the loading view covers the form.
                hideSoftInput(this);
                showLoading();
                break;
            case msgGainInfoLoaded:
                // A missing or empty amount leaves the previous figure on screen.
                if (msg.obj == null || TextUtils.isEmpty(msg.obj.toString())) {
                    break;
                }
                gainedGameCoins = msg.obj.toString();
                canGetGoldView.setText(Html
                        .fromHtml("<font color=#ff666666>可获得游戏币数：</font><font color=#fd9526>"
                                + gainedGameCoins + "</font>"));

                break;
            case msgShowError:
                if (msg.obj == null || TextUtils.isEmpty(msg.obj.toString())) {
                    break;
                }
                showToast(msg.obj.toString());
                break;

            // The Alipay call reported success, so the kubi request in queryOrderStatus is queued
            // on the background side.
            case msgPaySubmitted:
                sendEmptyBackgroundMessage(msgQueryOrder);
                break;
            // The event and the balance update come before the broadcast, and finishWithGameCoins
            // then hides the loading view and closes the screen last.
            case msgRechargeSuccess:
                Bundle chargeData = new Bundle();
                chargeData.putString("orderid", orderId);
                PlatformEventDispatcher.dispatchEvent(IEventCode.RECHARGE_SUCCESS, chargeData);
                // update the cached kubi balance
                if (msg.obj!=null&& !TextUtils.isEmpty(msg.obj.toString())){
                    try{
                        // The returned string is parsed as the new balance. A non-numeric value is
                        // printed and ignored, and the old balance is kept.
                        UserManager.getInstance().getCurrentUser().setKubiNum(Float.valueOf(msg.obj.toString()));

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                Intent intent = new Intent("com.zaltatro.game.sdk.action_kubi_recharge_success");
                sendBroadcast(intent);
                finishWithGameCoins();
                break;
            // Posted by kubiQueryCallback on failure. The dialog shows only for non-empty text,
            // and reportPayError records the failure with the fixed code -8000.
            case msgRechargeFailed:
                hideLoading();
                if (msg.obj !=null&&!TextUtils.isEmpty(msg.obj.toString())){
                    showFailedDialog(msg.obj.toString());
                }
                reportPayError(msg.obj.toString());

                break;
        }
    }

    /**
     * Records a failure with charge type 0, order "0" and code -8000 rather than the current
     * orderId. A missing user is reported with an empty name.
     */
    private void reportPayError(String errormsg) {
        User user = UserManager.getInstance().getCurrentUser();
        String username=user==null?"":user.getNickName();
        StatTasks.reportRechargeCancel(this, username,0, "0", 0,-8000,errormsg);
    }

    private void showLoading() {
        loadingView.setText("充值中，请稍候!");
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);

    }

    /**
     * A single-button dialog: the cancel button is hidden and OK only dismisses it. A null or
     * empty tip shows an empty message.
     */
    private void showFailedDialog(String tips) {
        final ConfirmDialog failedDialog = new ConfirmDialog(this);
        failedDialog.setOkBackground(ResourceIds.getDrawableId(this, "kg_selector_bottom_single_filleted_corner_retangle"));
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


    /**
     * Records a pay outcome with the current orderId. Callers pass recordtype 0 for a cancel or
     * status 6001 and 1 for a failure, together with the charge type of the path, 29 or 34.
     */
    private void recordPayResult(int recordtype, int errorcode,
                                 String errormsg,int chargeType) {
        User user = UserManager.getInstance().getCurrentUser();
        String username=user==null?"":user.getNickName();
        StatTasks.reportRechargeCancel(this, username,chargeType, orderId,
                recordtype, errorcode,errormsg);
    }

    /**
     * Callback for payByAliPay. onAction posts msgPaySubmitted, and onActionDetail packs the error
     * text and status code into the message Bundle under the keys that msgPayFailed reads.
     */
    ActionCallback payCallback = new ActionCallback() {

        @Override
        public void onAction() {
            Message msg = new Message();
            msg.what = msgPaySubmitted;
            sendUiMessage(msg);
        }

        @Override
        public void onActionDetail(String errorMsg, String statusCode) {
            Message msg = new Message();
            msg.what = msgPayFailed;
            Bundle data = new Bundle();
            data.putString("errorMsg", errorMsg);
            data.putString("statusCode", statusCode);
            msg.setData(data);
            sendUiMessage(msg);
        }
    };

     private void startAliPay() {
             // The balance is a float, so the difference keeps its fraction and is sent in
             // hundredths, rounded to a whole one. For example, an order of 10 with a balance of
             // 3.5 gives 6.5, and 650 is sent as the money value.
             int mOrderValue = Math.round((rechargeAmount -UserManager.getInstance()
                     .getCurrentUser().getKubiNum()) * 100);
            DirectChargeInfo requestParams = new DirectChargeInfo();
            // A new order id is created for each attempt and stored in orderId before the request,
            // so later records carry it.
            orderId = SdkCore.getNewOrderId();
            User user = UserManager.getInstance().getCurrentUser();

            requestParams.setUserName(user.getNickName());
            requestParams.setChargeType(29);
            requestParams.setServerId(SdkCore.getServerId());
            requestParams.setMoney(mOrderValue);
            requestParams.setDirectCharge(0);
            requestParams.setGameId(SdkCore.getGameId());
            requestParams.setAppId(SdkCore.getAppId());
            requestParams.setOutOrderId(orderId);
            requestParams.setMerchantId(SdkCore.getMerchantId());
            requestParams.setAppKey(SdkCore.getAppKey());
            requestParams.setChannelId(SdkCore.getChannelId());
            requestParams.setRole(SdkCore.getRoleName());
            requestParams.setExtension1(SdkCore.getExtension1());
            requestParams.setExtension2(SdkCore.getExtension2());

            // Results come back through payCallback, not through onActivityResult.
            PayManager.payByAliPay(NotEnoughKubiRechargeActivity.this, requestParams, payCallback);


    }

    /**
     * The cardType argument is set on the request as given. handleBackgroundMessage passes an
     * empty string.
     */
    private void startBankPay(String cardType) {
        // This is the same remainder as for the Alipay path. Whatever the balance does not cover
        // is charged to the bank card, in hundredths the same way.
        int mOrderValue = Math.round((rechargeAmount -UserManager.getInstance()
                .getCurrentUser().getKubiNum()) * 100);
        CardChargeInfo requestParams = new CardChargeInfo();
        orderId = SdkCore.getNewOrderId();
        User user = UserManager.getInstance().getCurrentUser();
        requestParams.setUserName(user.getNickName());
        requestParams.setChargeType(34);
        requestParams.setServerId(SdkCore.getServerId());
        // Both pay paths send the same scale for the same order.
        requestParams.setMoney(mOrderValue);
        requestParams.setDirectCharge(0);
        requestParams.setGameId(SdkCore.getGameId());
        requestParams.setAppId(SdkCore.getAppId());
        requestParams.setOutOrderId(orderId);
        requestParams.setMerchantId(SdkCore.getMerchantId());
        requestParams.setAppKey(SdkCore.getAppKey());
        requestParams.setChannelId(SdkCore.getChannelId());
        requestParams.setRole(SdkCore.getRoleName());
        requestParams.setExtension1(SdkCore.getExtension1());
        requestParams.setExtension2(SdkCore.getExtension2());
        requestParams.setCardType(cardType);
        // The pay screen's answer returns to onActivityResult under payRequestCode.
        PayManager.startPayActivity(NotEnoughKubiRechargeActivity.this, payRequestCode, requestParams);
    }





    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no data Intent (the pay screen backed out of) only hides the loading
        // view; nothing is recorded for it.
        if (data == null) {
            hideLoading();
            return;
        }
        // Only RESULT_OK results are acted on. Other result codes that come with data do nothing
        // here.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case payRequestCode: {
                    // pay_result 1 queues the kubi request, 2 records a failure with code -10000
                    // and item stat 15, and 3 records a cancel with type 0. All three use charge
                    // type 34, and any other value changes nothing.
                    int result = data.getExtras().getInt("pay_result", 0);
                    String description=data.getStringExtra("result_description");
                    switch (result) {
                        case 1:
                            sendEmptyBackgroundMessage(msgQueryOrder);
                            break;
                        case 2:
                            hideLoading();
                            if (!TextUtils.isEmpty(description)){
                                showFailedDialog(description);
                            }
                            recordPayResult(1, -10000, "银联支付错误",34);
                            StatTasks.reportItemStatDefault(NotEnoughKubiRechargeActivity.this, 15);
                            break;
                        case 3:
                            hideLoading();
                            if (!TextUtils.isEmpty(description)){
                                showFailedDialog(description);
                            }
                            recordPayResult(0, 0, "取消银联支付",34);
                            break;
                    }
                    break;
                }
                // Any other request code ends this screen as cancelled.
                default:
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    break;
            }
        }

    }

    /**
     * Sends a kubi pay request after an external pay succeeds. It carries the full rechargeAmount
     * unscaled, a fresh order id from SdkCore rather than orderId, and the user's credentials.
     * With no current user it returns and posts nothing.
     */
    private void queryOrderStatus() {
        User user = UserManager.getInstance().getCurrentUser();
        if (user ==null){
            return;
        }
        PayRequest requestParams = new PayRequest();
        requestParams.setServerId(SdkCore.getServerId());
        requestParams.setMoney(rechargeAmount);
        requestParams.setGameId(SdkCore.getGameId());
        requestParams.setAppId(SdkCore.getAppId());
        requestParams.setUserName(user.getNickName());
        requestParams.setOutOrderId(SdkCore.getNewOrderId());
        requestParams.setMerchantId(SdkCore.getMerchantId());
        requestParams.setAppKey(SdkCore.getAppKey());
        requestParams.setRole(SdkCore.getRoleName());
        requestParams.setExtension1(SdkCore.getExtension1());
        requestParams.setExtension2(SdkCore.getExtension2());

        // An empty password switches to source 1 and sends the stored token in the password field.
        // Otherwise the request uses source 0 with the password.
        if (TextUtils.isEmpty(user.getPassword())){
            requestParams.setSource(1);
            requestParams.setPassword(user.getKugouToken());
        }else{
            requestParams.setSource(0);
            requestParams.setPassword(user.getPassword());
        }
        requestParams.setKugouTokenAppId(user.getKugouTokenAppId());
        PayManager.payByKubi(requestParams, kubiQueryCallback);
    }


    /**
     * Success posts msgRechargeSuccess with the returned string, which handleUiMessage parses as
     * the new balance. Failure posts msgRechargeFailed with the error text.
     */
    RequestCallback kubiQueryCallback=new RequestCallback() {
        @Override
        public void onRequestSuccess(String receivedMoney) {
            Message msg=new Message();
            msg.what=msgRechargeSuccess;
            msg.obj=receivedMoney;
            sendUiMessage(msg);
        }

        @Override
        public void onRequestFailed(String error) {
            Message msg=new Message();
            msg.what=msgRechargeFailed;
            msg.obj=error;
            sendUiMessage(msg);
        }
    };

    @Override
    protected void onBackClicked() {
        // Once the success layout is visible, the title back action returns to the game by
        // broadcast instead of the base class's handling.
        if (successLayout.getVisibility() == View.VISIBLE) {
            backToGame();
            finish();
        } else {
            super.onBackClicked();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same rule as onBackClicked.
        if (successLayout.getVisibility() == View.VISIBLE) {
            backToGame();
            finish();
        } else {
            super.onBackPressed();
        }
    }
}

/*
 * Polls the payment service for the result of one recharge order and shows a countdown while it
 * waits. Starting a query posts a UI message that disables both buttons, starts a one-second
 * countdown tick and schedules a background request ten seconds later. The callback turns each
 * reply into a UI message: success dispatches a recharge-success event and finishes, a pending
 * reply schedules another request, and a failure re-enables the buttons. When the countdown
 * reaches zero, polling stops and the check button becomes a retry.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zaltatro.game.sdk.api.common.IEventCode;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.callback.LifecycleCallback;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.PlatformEventDispatcher;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.entity.ChargeOrder;
import com.zaltatro.game.sdk.utils.ResourceIds;

public class QueryKubiRechargeResultActivity extends BaseCommonTitleFragmentActivity {

    /**
     * Read from the launching intent and sent both in every query and in the success event bundle.
     */
    private String orderId;
    private int orderValue;
    private final int MSG_QUERY_REQUEST = 8;
    private final int MSG_START_QUERY = 9;
    private final int MSG_QUERY_SUCCESS = 10;
    private final int MSG_SHOW_CHECKED = 11;
    private final int MSG_QUERY_FAILED = 12;
    private final int MSG_COUNTDOWN_TICK = 13;
    /**
     * Used as the delay before every query request, the first one and each repeat after a pending
     * reply, so requests go out at most once per ten seconds.
     */
    private final int QUERY_TIMEOUT_MS = 10 * 1000;
    /**
     * True from the start message until success, failure or the end of the countdown; a pending
     * reply arriving after that does not schedule another request.
     */
    private boolean querying = false;
    /**
     * Seconds left in the polling window, shown on the check button and reset to 180 whenever a
     * query ends without success.
     */
    private int remainingSeconds = 180;

    private Button quitButton, checkResultButton;
    private ImageView stateImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.getLayoutId(this, "kg_kubi_recharge_query_card_result_activity"));
        orderId = getIntent().getStringExtra("order_id");
        orderValue = getIntent().getIntExtra("order_value", 0);
        initViews();
        // Querying begins as soon as the screen opens, with no user action.
        startQuery();
    }

    private void initViews() {
        checkResultButton = (Button)findViewById(ResourceIds.getIdId(this, "kg_btn_check_result"));
        checkResultButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                startQuery();
            }
        });
        quitButton = (Button)findViewById(ResourceIds.getIdId(this, "kg_btn_quit_kugou"));
        
        quitButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Quitting returns 10003, which callers can tell apart from the 10002 returned on
                // success.
                setResult(10003);
                finish();
            }
        });
        setTitleText("酷币充值");
        // The back control is hidden, so the quit button is the way to leave before a result.
        setBackVisibility(View.INVISIBLE);
        stateImage = (ImageView)findViewById(ResourceIds.getIdId(this, "kg_iv_check_state"));
    }

    public void startQuery() {
        // Called on creation and from the check button; the real setup happens when this message
        // reaches handleUiMessage.
        sendEmptyUiMessageDelayed(MSG_START_QUERY, 100);
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        switch (msg.what) {
            case MSG_QUERY_REQUEST:
                queryOrder();
                break;
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        switch (msg.what) {
            case MSG_START_QUERY:
                querying = true;
                sendEmptyUiMessage(MSG_COUNTDOWN_TICK);
                sendEmptyBackgroundMessageDelayed(MSG_QUERY_REQUEST, QUERY_TIMEOUT_MS);
                // Disabling the check button keeps a second tap from starting another countdown
                // and request chain while one is running.
                quitButton.setEnabled(false);
                checkResultButton.setEnabled(false);
                stateImage.setImageResource(ResourceIds.getDrawableId(this, "kg_img_checking"));
                break;
            case MSG_QUERY_SUCCESS:
                querying = false;
                stateImage.setImageResource(ResourceIds.getDrawableId(this, "kg_img_checked"));
                // Stopping the tick before finishing keeps it from updating the button after the
                // screen closes.
                removeUiMessages(MSG_COUNTDOWN_TICK);
                Bundle chargeData = new Bundle();
                chargeData.putString("orderid", orderId);
                PlatformEventDispatcher.dispatchEvent(IEventCode.RECHARGE_SUCCESS, chargeData);
                setResult(10002);
                finish();
                break;
            case MSG_SHOW_CHECKED:
                // result not yet available: query again after the timeout, unless the query has
                // already ended (time up or a failure shown)
                if (!querying) {
                    break;
                }
                stateImage.setImageResource(ResourceIds.getDrawableId(this, "kg_img_checked"));
                // Removing any queued request before posting the next one keeps at most one
                // request pending.
                removeBackgroundMessages(MSG_QUERY_REQUEST);
                sendEmptyBackgroundMessageDelayed(MSG_QUERY_REQUEST, QUERY_TIMEOUT_MS);
                break;
            case MSG_QUERY_FAILED:
                querying = false;
                removeUiMessages(MSG_COUNTDOWN_TICK);
                // As when time is up, a retry starts a fresh full 180-second window.
                remainingSeconds = 180;
                checkResultButton.setText("查看本次游戏充值结果");
                quitButton.setEnabled(true);
                checkResultButton.setEnabled(true);
                // A toast is shown only when the reply carries non-empty text.
                if(msg.obj!=null&&!TextUtils.isEmpty(msg.obj.toString())){
                    showToast(msg.obj.toString());
                }
                stateImage.setImageResource(ResourceIds.getDrawableId(this, "kg_img_checked"));
                break;
            case MSG_COUNTDOWN_TICK:
                checkResultButton.setText("("+remainingSeconds + ")正在查询充值结果，请稍后…");
                // From 180 the tick shows 180, 179 … 0 at one-second steps; the tick showing 0
                // takes the else branch, about 180 seconds after the start.
                if(remainingSeconds>0){
                    remainingSeconds--;
                    sendEmptyUiMessageDelayed(MSG_COUNTDOWN_TICK, 1000);
                }else{
                    remainingSeconds = 180;
                    querying = false;
                    showToast("由于网络延时，未能及时查询到结果");
                    // Dropping the pending request ensures no query runs after time is up.
                    removeBackgroundMessages(MSG_QUERY_REQUEST);
                    checkResultButton.setText("重新查询");
                    quitButton.setEnabled(true);
                    checkResultButton.setEnabled(true);
                }
                break;
        }
    }

    /**
     * Builds the request from the SDK app settings, the current user's nickname and this order id;
     * synchronized so overlapping background calls do not run together.
     */
    private synchronized void queryOrder() {
        ChargeOrder requestParams = new ChargeOrder();
        requestParams.setAppId(SdkCore.getAppId());
        requestParams.setUserName(UserManager.getInstance().getCurrentUser().getNickName());
        requestParams.setAppKey(SdkCore.getAppKey());
        requestParams.setChargeType(28);
        requestParams.setMerchantId(SdkCore.getMerchantId());
        requestParams.setOrderId(orderId);
        PayManager.queryPayResult(requestParams, queryCallback);
    }
    
    /**
     * Maps each callback to a UI message: onBegin means success, onFinish means not yet known, and
     * onProgressUpdate means failure with its text.
     */
    LifecycleCallback queryCallback = new LifecycleCallback() {

        @Override
        public void onBegin() {
            Message msg = new Message();
            msg.what = MSG_QUERY_SUCCESS;
            sendUiMessage(msg);
        }

        @Override
        public void onFinish() {
            Message msg = new Message();
            msg.what = MSG_SHOW_CHECKED;
            sendUiMessage(msg);
        }

        @Override
        public void onProgressUpdate(String errorMsg) {
            Message msg = new Message();
            msg.what = MSG_QUERY_FAILED;
            msg.obj = errorMsg;
            sendUiMessage(msg);
        }
    };
}

/*
 * Drives the SDK's payment flows and the display of exchange ratios. Each pay or query method runs
 * its API request synchronously on the calling thread and reports through exactly one callback. A
 * null or not-ok response gives a network-error message, a not-successful response gives the
 * server prompt, and otherwise the result code picks the outcome. requestRatioInfo loads the
 * exchange configuration on a background thread into the static exchangeInfo and sets ratioReady.
 * The ratio, extra-amount and conversion helpers read that shared state and return 0 or empty text
 * until it is set. The last chosen pay mode is kept as JSON in a file.
 */
package com.zaltatro.game.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import android.support.v4.app.Fragment;
import com.zaltatro.game.sdk.api.ExchangeConfigApi;
import com.zaltatro.game.sdk.api.GameInfoClient;
import com.zaltatro.game.sdk.api.KbQueryApi;
import com.zaltatro.game.sdk.api.KbToCoinApi;
import com.zaltatro.game.sdk.api.DirectChargeApi;
import com.zaltatro.game.sdk.api.PhoneCardChargeApi;
import com.zaltatro.game.sdk.api.RechargeStatusApi;
import com.zaltatro.game.sdk.callback.ActionCallback;
import com.zaltatro.game.sdk.callback.ChoiceCallback;
import com.zaltatro.game.sdk.callback.CodeResultCallback;
import com.zaltatro.game.sdk.callback.LifecycleCallback;
import com.zaltatro.game.sdk.callback.MessageCallback;
import com.zaltatro.game.sdk.callback.RequestCallback;
import com.zaltatro.game.sdk.callback.ResultCallback;
import com.zaltatro.game.sdk.entity.CardChargeInfo;
import com.zaltatro.game.sdk.entity.ChargeOrder;
import com.zaltatro.game.sdk.entity.DirectChargeInfo;
import com.zaltatro.game.sdk.entity.KubiChargeParams;
import com.zaltatro.game.sdk.entity.PayRequest;
import com.zaltatro.game.sdk.entity.PercentRange;
import com.zaltatro.game.sdk.entity.PhoneCardChargeInfo;
import com.zaltatro.game.sdk.ui.activity.UPPayBridgeActivity;
import com.zaltatro.game.sdk.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付服务管理类
 *
 */
public class PayManager {
    /**
     * Holds the exchange configuration from the last successful requestExchangeInfo call. It stays
     * null until then, and every reader checks for null before using it.
     */
    private static ExchangeConfigApi.ExchangeConfigResponse exchangeInfo = null;
    /**
     * Becomes true only after a response has been stored, and from then on requestRatioInfo starts
     * no new requests.
     */
    private static boolean ratioReady = false;

    /**
     * 调用支付宝渠道
     * @param activity	当前调用activity
     * @param params 请求充值接口必要参数
     * @param listener 支付渠道回调
     */
    public  static void payByAliPay(final Activity activity, DirectChargeInfo params, final ActionCallback listener){
        // A null listener fails fast with a RuntimeException before any request is sent.
        if (listener == null) {
            throw new RuntimeException("OnAliPayListener can't be null");
        }

        // The handler is bound to the main looper, so the Alipay result reaches the listener on
        // the UI thread whichever thread called this method.
        Handler mAliPayHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(android.os.Message msg) {
                try {
                    // Only what == 1 is handled, and its obj is the raw result string returned by
                    // PayTask.pay.
                    String strRet = (String) msg.obj;
                    switch (msg.what) {
                        case 1:
                            // 处理交易结果
                            try {
                                // Takes the status between "resultStatus={" and "};memo=". For
                                // "resultStatus={9000};memo={}" the start is 0 + 14 = 14 and the
                                // end is 18, which gives "9000". If either marker is missing,
                                // substring throws and the catch reports a generic failure.
                                String tradeStatus = "resultStatus={";
                                int imemoStart = strRet.indexOf("resultStatus=");
                                imemoStart += tradeStatus.length();
                                int imemoEnd = strRet.indexOf("};memo=");
                                tradeStatus = strRet.substring(imemoStart, imemoEnd);

                                // Status 9000 calls onAction. Status 8000 is reported as still
                                // processing with code "-1". Any other status is translated
                                // through the resource arrays and passed with the status itself as
                                // the code.
                                if (tradeStatus.equals ("9000")) {
                                    // 支付成功
                                    listener.onAction();
                                } else {
                                    if (TextUtils.equals(tradeStatus, "8000")) {
                                        listener.onActionDetail("正在处理交易，请稍候", "-1");
                                    } else {
                                        listener.onActionDetail("支付宝交易失败："+getAliPayResultMessage(activity,tradeStatus), tradeStatus);
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onActionDetail("支付宝交易失败，发生了异常", "-1");
                            }

                            break;
                        default:
                            break;
                    }
                    super.handleMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
        };

        // The recharge request and the PayTask.pay call both run on the calling thread; only the
        // delivery of the result moves to the main thread.
        DirectChargeApi httpTask = new DirectChargeApi();
        DirectChargeApi.RechargeResponse response = httpTask.recharge(params);
        if (response != null && response.isOk()) {
            if (response.isSuccess ()) {
                // Result code "0" with a non-empty message means the message is the order string
                // to hand to Alipay. Any other case shows that message as the error.
                if("0".equals(response.getResultCode ()) && !TextUtils.isEmpty(response.getResultMsg ())){
                    final String info = response.getResultMsg ();
                    PayTask alipay = new PayTask(activity);
                    String result = alipay.pay(info);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    mAliPayHandler.sendMessage(msg);
                }else{
                    listener.onActionDetail(response.getResultMsg (), "-1");
                }

            }else {
                listener.onActionDetail(response.getPrompt(), "-1");
            }
        } else {
            listener.onActionDetail ("网络异常，请检查网络连接！", "-1");
        }
    }

    /**
     * 支付宝错误码编译
     */
    private static String getAliPayResultMessage(Context context, String code){

        // Looks up two parallel string arrays by resource name in the host package. Codes and
        // messages are paired by index, so the message array needs at least as many entries as the
        // code array.
        String[] sArray_code = context.getResources().getStringArray(context.getResources().getIdentifier("kg_alipay_result_code", "array", context.getPackageName()));
        String[] sArray_msg = context.getResources().getStringArray(context.getResources().getIdentifier("kg_alipay_result_msg", "array",  context.getPackageName()));
        Map<String, String> map = new HashMap<String, String>();
        for(int i=0; i<sArray_code.length; i++){
            map.put(sArray_code[i], sArray_msg[i]);

        }

        // Returns null for a code that is not in the array, and the caller's string concatenation
        // then prints it as "null".
        return map.get(code);
    }

    /**
     * 调用手机充值
     * @param params 请求充值接口必要参数
     */
    public  static void payByMobile(PhoneCardChargeInfo params, final ChoiceCallback listener){
        if (listener == null) {
            throw new RuntimeException("OnMobilePayListener can't be null");
        }

        // A non-empty order id shows the card recharge was accepted, and onAccept receives that
        // id. Every other outcome goes to onReject with a message.
        PhoneCardChargeApi httpTask = new PhoneCardChargeApi();
        PhoneCardChargeApi.RechargeResult response = httpTask.recharge(params);
        if (response != null && response.isOk ()) {
            if (response.isSuccess ()) {
                //获取到orderid表示充值请求提交成功
                if (!TextUtils.isEmpty(response.getOrderId())) {
                    listener.onAccept(response.getOrderId());
                }else{
                    listener.onReject(response.getResultMsg());
                }

            }else{
                listener.onReject(response.getPrompt());
            }
        }else{
            listener.onReject("网络异常，请检查网络连接！");
        }
    }

    /**酷币支付
     * 调用酷币方式充值
     * @param params 请求充值接口必要参数
     */
    public  static void payByKubi(PayRequest params, final RequestCallback listener){
        if (listener == null) {
            throw new RuntimeException("OnKubiPayListener can't be null");
        }

        // Result code "1" means the exchange went through, and the remaining balance from the
        // response is passed to onRequestSuccess.
        KbToCoinApi httpTask = new KbToCoinApi();
        KbToCoinApi.KbToCoinResponse response = httpTask.exchangeKbToCoin(params);
        if (response != null && response.isOk()) {
            if(response.isSuccess()){
                if("1".equals(response.getResultCode())){
                    listener.onRequestSuccess(response.getKbLeft());
                }else{
                    listener.onRequestFailed(response.getResultMessage());
                }
            }else{
                listener.onRequestFailed(response.getPrompt());
            }
        }else{
            listener.onRequestFailed("网络异常，请检查网络连接！");
        }
    }

    /**
     * 酷币和游戏币兑换
     * @param params 请求充值接口必要参数
     */
    public static void exchangeCoins(KubiChargeParams params, final ResultCallback listener){
        if (listener == null) {
            throw new RuntimeException("OnExchangeListener can't be null");
        }

        // Both branches read from the same game-info response; params.isKubi() chooses between the
        // kubi-to-coin value and the money value.
        GameInfoClient httpTask = new GameInfoClient();
        GameInfoClient.GameInfoResult response = httpTask.getGameInfo(params);
        if (response != null && response.isOk()) {
            if(response.isSuccess()){
                if(params.isKubi()){
                    listener.onResultSuccess(response.getKubiToCoin());
                }else{
                    listener.onResultSuccess(response.getMoney());
                }
            }else{
                listener.onResultFailed(response.getPrompt());
            }

        }else{
            listener.onResultFailed("网络异常，请检查网络连接！");
        }
    }

    /**
     * 查询充值结果
     * @param params 请求充值接口必要参数
     */
    public static void queryPayResult(ChargeOrder params,final LifecycleCallback listener){
        if (listener == null) {
            throw new RuntimeException("OnPayCheckListener can't be null");
        }

        // Status "1" calls onBegin and "0" calls onFinish. Any other code, a failed request or a
        // network error passes a message to onProgressUpdate, so that callback also carries
        // errors.
        RechargeStatusApi httpTask = new RechargeStatusApi();
        RechargeStatusApi.RechargeStatusResult response = httpTask.queryRechargeStatus(params);
        if (response != null && response.isOk ()) {
            if (response.isSuccess ()) {
                if("1".equals(response.getResultCode())){
                    listener.onBegin();
                }else if("0".equals(response.getResultCode())){
                    listener.onFinish();
                }else{
                    listener.onProgressUpdate(response.getResultPrompt());
                }
            }else{
                listener.onProgressUpdate(response.getPrompt());
            }
        }else{
            listener.onProgressUpdate("网络异常，请检查网络连接！");
        }
    }

    /**
     * 查询酷币余额
     */
    public static void queryKubiBalance(int merchantId, long appId, String appKey, String userName, String password, int source, long tAppId, final CodeResultCallback listener){
        if (listener == null) {
            throw new RuntimeException("OnQueryKubiBalanceListener can't be null");
        }

        // A successful response with an empty balance is reported as a server error rather than
        // passed on.
        KbQueryApi httpTask = new KbQueryApi();
        KbQueryApi.KbQueryResult response = httpTask.queryKbBalance(merchantId, appId, appKey, userName, password, source, tAppId);
        if (response != null && response.isOk()) {
            if(response.isSuccess()){
                if(!TextUtils.isEmpty(response.getKbLeft())){
                    listener.onSuccess(response.getKbLeft());
                }else{
                    listener.onFailed("服务器错误");
                }
            }else{
                listener.onFailed(response.getPrompt());
            }
        }else{
            listener.onFailed("网络异常，请检查网络连接！");
        }
    }

    /**
     * 启动银联的支付界面
     */
    public static void startPayActivity(Activity activity, int requestCode, CardChargeInfo chargeParams) {
        // The charge parameters travel to the bridge activity as the "request_params" extra. The
        // result comes back through the caller's onActivityResult with the given requestCode.
        Intent intent = new Intent(activity, UPPayBridgeActivity.class);
        intent.putExtra("request_params", chargeParams);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 在Fragment中启动银联的支付界面
     */
    public static void startPayActivityFromFragment(Fragment fragment, int requestCode, CardChargeInfo chargeParams) {
        // Starting from the fragment routes the result to the fragment's onActivityResult.
        // fragment.getActivity() must be non-null, so the fragment has to be attached.
        Intent intent = new Intent(fragment.getActivity(), UPPayBridgeActivity.class);
        intent.putExtra("request_params", chargeParams);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 比例值是否请求成功
     */
    public static boolean isRatioReady() {
        return ratioReady;
    }

    /**
     * 设置比例值标识
     */
    public static void setRatioReady(boolean isRequestRatioOk) {
        // requestExchangeInfo also writes this flag when a request succeeds.
        PayManager.ratioReady = isRequestRatioOk;
    }

    /**
     * Counts attempts across all calls and is never reset. The first call tries up to twice: count
     * 1 fails, 1 < 2 retries, count 2 fails, and 2 < 2 stops. Each later call then tries once
     * without retrying.
     */
    private static int retryCount = 0;

    /**
     * 请求比例信息
     */
    public static void requestRatioInfo() {
        // Does nothing once the ratio is ready.
        if(!PayManager.isRatioReady()){
            new Thread() {
                @Override
                public void run() {
                    // Credentials are read from SdkCore inside the thread, so each attempt uses
                    // the values current at that moment.
                    int merchantid = SdkCore.getMerchantId();
                    long appId = SdkCore.getAppId();
                    String appKey = SdkCore.getAppKey();
                    int gameId = SdkCore.getGameId();
                    retryCount++;
                    // Always requests charge type "-1". The failure callback retries by calling
                    // requestRatioInfo again, which starts a fresh thread.
                    requestExchangeInfo(merchantid, appId, appKey, gameId, "-1", new MessageCallback() {

                        @Override
                        public void onMessage(String str) {
                            if(retryCount < 2){
                                requestRatioInfo();
                            }
                        }
                    });
                }
            }.start();

        }
    }

    /**
     * Runs synchronously on the caller's thread. On success it stores the response and sets
     * ratioReady; on failure it reports only through the listener.
     */
    private static void requestExchangeInfo(int merchantId, long appId, String appKey, int gameid, String chargeType, MessageCallback listener) {
        if (listener == null) {
            throw new RuntimeException (
                    "OnRequestExchageInfoListener can't be null");
        }
        ExchangeConfigApi task = new ExchangeConfigApi();
        ExchangeConfigApi.ExchangeConfigResponse response = task.getExchangeConfig(merchantId, appId, appKey, gameid, chargeType);
        if(response != null && response.isOk()){
            PayManager.exchangeInfo = response;
            PayManager.setRatioReady(true);
        }else{
            listener.onMessage("网络异常，请检查网络连接！");
        }
    }

    /**
     * 获取赠送酷币比例值（目前按照充值数量获取赠送数值）
     */
    public static int getExtraAmount(int money){
        // Returns 0 when no configuration is loaded. Otherwise it reads the "charge_999" list, and
        // every pass of the loop checks entry 0, so that entry alone decides the result. For
        // example, with max 100 and percent 10.0, money 50 returns 10 and money 100 returns 0.
        int extra= 0;
        if(exchangeInfo != null){
            HashMap<String,ArrayList<PercentRange>> ratioMap = exchangeInfo.getRatioMap();
            ArrayList<PercentRange> ratioList = ratioMap.get("charge_999");
            for(int i=0; i<ratioList.size(); i++){
                if(money < ratioList.get(0).getMax()){
                    extra = (int) ratioList.get(0).getPercent();
                    break;
                }
            }
        }

        return extra;
    }

    public static String getCurrencyName(){
        return exchangeInfo != null? exchangeInfo.getDescribe():"";
    }

    public static String getRatioDescription(){
        // Builds a numbered bonus list from the "charge_999" tiers, then appends a closing note
        // about leftover kubi. Returns empty text when no configuration is loaded.
        StringBuffer sBuffer = new StringBuffer();
        if(exchangeInfo != null){
            HashMap<String,ArrayList<PercentRange>> ratioMap = exchangeInfo.getRatioMap();
            ArrayList<PercentRange> ratioList = ratioMap.get("charge_999");
            int index = 1;
            // 遇到无上限的档位即停止
            for(int i=0; i<ratioList.size() && ratioList.get(i).getMax() != -1 && ratioList.get(i).getMax() < Integer.MAX_VALUE; i++){
                sBuffer.append(new StringBuilder(String.valueOf(index)).append("、").append("充值").append(ratioList.get(i).getMax()).append("元以上，额外赠送").append(ratioList.get(i).getPercent()).append("酷币").toString());
                sBuffer.append("\n");
                index = index + 1;
            }
            sBuffer.append(new StringBuilder(String.valueOf(index)).append("、").append("兑换游戏币后，所剩酷币会存储在账号内").toString());

        }

        return sBuffer.toString();
    }


    public static String getChargeRatioText(int chargeType){
        // Builds the rate text for charge type 0, 28, 29 or 34 from the matching "charge_N" tiers.
        // Any other type, or a missing list, yields empty text.
        StringBuffer sb = new StringBuffer();
        String  ratio = "";
        if(exchangeInfo != null){
            HashMap<String,ArrayList<PercentRange>> ratioMap = exchangeInfo.getRatioMap();
            ArrayList<PercentRange> ratioList;
            // Every line multiplies the tier percent by the "game" ratio looked up for an amount
            // of 1, then truncates the product to int. For example, 1.0 × 10.0 shows "= 10" plus
            // the coin name.
            ArrayList<PercentRange> gameList = ratioMap.get("game");
            switch(chargeType){
                case 0:
                    ratioList = ratioMap.get("charge_0");
                    if(ratioList != null && ratioList.size()>0){
                        for(PercentRange ratio_c : ratioList){
                            // Each tier is worded by its bounds. Min 0 with a finite max shows an
                            // upper bound only, a nonzero min with a finite max shows both bounds,
                            // and a nonzero min with MAX_VALUE shows a lower bound only. Min 0
                            // with MAX_VALUE shows just the rate, with no newline. Lower bounds
                            // print as min - 1, so a tier of 101..500 reads "> 100" and "<= 500".
                            if(ratio_c.getMin() == 0 && ((ratio_c.getMax() != Integer.MAX_VALUE))){
                                sb.append("充值"+" <= "+ratio_c.getMax ()+"酷币，").append("1酷币 = "+ (int)(ratio_c.getPercent()* findRatio(gameList,1)) + exchangeInfo.getCoinName() +"\n");
                            }else if(ratio_c.getMin() != 0 && (ratio_c.getMax() != Integer.MAX_VALUE)){
                                sb.append("充值"+" > "+(ratio_c.getMin() -1)+"酷币，").append("充值"+" <= "+ratio_c.getMax ()+"酷币，").append("1酷币 = "+ (int)(ratio_c.getPercent()* findRatio(gameList,1)) + exchangeInfo.getCoinName() +"\n");
                            }else if(ratio_c.getMin() != 0 && (ratio_c.getMax() == Integer.MAX_VALUE)){
                                sb.append("充值"+" > "+(ratio_c.getMin() -1)+"酷币，").append("1酷币 = "+ (int)(ratio_c.getPercent()* findRatio(gameList,1)) + exchangeInfo.getCoinName() +"\n");

                            }else{
                                sb.append("1酷币 = "+ (int)(ratio_c.getPercent()* findRatio(gameList,1)) + exchangeInfo.getCoinName());
                            }
                        }

                    }
                    break;
                // Type 28 words its tiers as face value (面值) in yuan. Types 29 and 34 use the same
                // wording as type 0 but count in yuan instead of kubi.
                case 28:
                    ratioList = ratioMap.get("charge_28");
                    if(ratioList != null && ratioList.size()>0){
                        for(PercentRange ratio_c : ratioList){
                            if(ratio_c.getMin() == 0 && ((ratio_c.getMax() != Integer.MAX_VALUE))){
                                sb.append("面值"+"<="+ratio_c.getMax ()+"元，").append("1元 = "+ (int)(ratio_c.getPercent()* findRatio(gameList,1)) + exchangeInfo.getCoinName() +"\n");
                            }else if(ratio_c.getMin() != 0 && (ratio_c.getMax() != Integer.MAX_VALUE)){
                                sb.append("面值"+">"+(ratio_c.getMin() -1)+"元，").append("面值"+"<="+ratio_c.getMax ()+"元，").append("1元 = "+ (int)(ratio_c.getPercent()* findRatio(gameList,1)) + exchangeInfo.getCoinName() +"\n");
                            }else if(ratio_c.getMin() != 0 && (ratio_c.getMax() == Integer.MAX_VALUE)){
                                sb.append("面值"+">"+(ratio_c.getMin() -1)+"元，").append("1元 = "+ (int)(ratio_c.getPercent()* findRatio(gameList,1)) + exchangeInfo.getCoinName() +"\n");
                            }else{
                                sb.append("1元 = "+ (int)(ratio_c.getPercent()* findRatio(gameList,1)) + exchangeInfo.getCoinName());
                            }
                        }
                    }
                    break;
                case 29:
                    ratioList = ratioMap.get("charge_29");
                    if(ratioList != null && ratioList.size()>0){
                        for(PercentRange ratio_c : ratioList){
                            if(ratio_c.getMin() == 0 && ((ratio_c.getMax() != Integer.MAX_VALUE))){
                                sb.append("充值"+" <= "+ratio_c.getMax ()+"元，").append("1元 = "+ (int)(ratio_c.getPercent() * findRatio(gameList,1)) + exchangeInfo.getCoinName() +"\n");
                            }else if(ratio_c.getMin() != 0 && (ratio_c.getMax() != Integer.MAX_VALUE)){
                                sb.append("充值"+" > "+(ratio_c.getMin() -1)+"元，").append("充值"+" <= "+ratio_c.getMax ()+"元，").append("1元 = "+ (int)(ratio_c.getPercent()* findRatio(gameList,1)) + exchangeInfo.getCoinName() +"\n");
                            }else if(ratio_c.getMin() != 0 && (ratio_c.getMax() == Integer.MAX_VALUE)){
                                sb.append("充值"+" > "+(ratio_c.getMin() -1)+"元，").append("1元 = "+ (int)(ratio_c.getPercent()* findRatio(gameList,1)) + exchangeInfo.getCoinName() +"\n");
                            }else{
                                sb.append("1元 = "+ (int)(ratio_c.getPercent()* findRatio(gameList,1)) + exchangeInfo.getCoinName());
                            }
                        }
                    }
                    break;
                case 34:
                    ratioList = ratioMap.get("charge_34");
                    if(ratioList != null && ratioList.size()>0){
                        for(PercentRange ratio_c : ratioList){
                            if(ratio_c.getMin() == 0 && ((ratio_c.getMax() != Integer.MAX_VALUE))){
                                sb.append("充值"+" <= "+ratio_c.getMax ()+"元，").append("1元 = "+ (int)(ratio_c.getPercent() * findRatio(gameList,1)) + exchangeInfo.getCoinName() +"\n");
                            }else if(ratio_c.getMin() != 0 && (ratio_c.getMax() != Integer.MAX_VALUE)){
                                sb.append("充值"+" > "+(ratio_c.getMin() -1)+"元，").append("充值"+" <= "+ratio_c.getMax ()+"元，").append("1元 = "+ (int)(ratio_c.getPercent()* findRatio(gameList,1)) + exchangeInfo.getCoinName() +"\n");
                            }else if(ratio_c.getMin() != 0 && (ratio_c.getMax() == Integer.MAX_VALUE)){
                                sb.append("充值"+" > "+(ratio_c.getMin() -1)+"元，").append("1元 = "+ (int)(ratio_c.getPercent()* findRatio(gameList,1)) + exchangeInfo.getCoinName() +"\n");
                            }else{
                                sb.append("1元 = "+ (int)(ratio_c.getPercent()* findRatio(gameList,1)) + exchangeInfo.getCoinName());
                            }
                        }
                    }
                    break;
                default :

                    break;
            }

            ratio = sb.toString();
            // Cuts the text at its last newline, and everything after that point is dropped.
            if(ratio.contains("\n")){
                int last = ratio.lastIndexOf("\n");
                ratio = ratio.substring(0,last);
            }
        }

        return ratio;
    }


    /**
     * Returns the percent of the first range that contains moneyNum, with both bounds inclusive.
     * Returns 0 for a null or empty list or when nothing matches. For example, with ranges 1..100
     * at 1.0 and 101..MAX at 1.2, an amount of 150 returns 1.2.
     */
    private static double findRatio(ArrayList<PercentRange> ratioList, int moneyNum) {
        if (ratioList != null && ratioList.size() > 0) {
            for (PercentRange range : ratioList) {
                if (moneyNum >= range.getMin() && moneyNum <= range.getMax()) {
                    return range.getPercent();
                }
            }
        }
        return 0;
    }

    /**
     * 兑换计算
     */
    public static String getConvertedAmount(int chargeType, int moneyNum){
        String  amount = "";
        if(exchangeInfo != null){
            HashMap<String,ArrayList<PercentRange>> ratioMap = exchangeInfo.getRatioMap();
            ArrayList<PercentRange> ratioList = null;
            switch(chargeType){
                case 0:
                    ratioList = ratioMap.get("charge_0");
                    break;
                case 28:
                    ratioList = ratioMap.get("charge_28");
                    break;
                case 29:
                    ratioList = ratioMap.get("charge_29");
                    break;
                case 34:
                    ratioList = ratioMap.get("charge_34");
                    break;
                default :

                    break;
            }
            // An unknown charge type leaves ratioList null, so findRatio returns 0.
            double chargeTypeRatio = findRatio(ratioList, moneyNum);

            ArrayList<PercentRange> gameList = ratioMap.get("game");
            double gameRatio = findRatio(gameList,moneyNum);

            // Money × charge-type ratio × game ratio, truncated to int, with the coin name
            // appended; for example 30 × 1.0 × 10.0 gives "300". A total of 0, including one
            // caused by any missing ratio, leaves the text empty.
            double total = moneyNum * chargeTypeRatio * gameRatio;
            if(total > 0){
                amount = new StringBuilder(String.valueOf((int)total)).append(exchangeInfo.getCoinName()).toString();
            }
        }

        return amount;
    }

    /**
     * 读取最后一次的支付类型
     */
    public static int getLastPayMode(){
        // Stays 0 when storage is unavailable, the file is missing or empty, or parsing fails.
        int payMode = 0;
        if(FileUtils.isStorageAvailable()){
            if(FileUtils.isFileExists(AppPaths.RECHARGE_MODE_CONFIG_FILE)){
                byte[] content = FileUtils.readFileBytes(AppPaths.RECHARGE_MODE_CONFIG_FILE);
                if( content != null && content.length > 0){
                    // new String(content) decodes the bytes with the platform's default charset.
                    payMode = parseLastPayMode(new String(content));
                }
            }
        }

        return payMode;
    }


    /**
     * 保存最后一次的支付类型
     */
    public static boolean saveLastPayMode(int payMode){
        // Creates the file first if it is missing, then overwrites it with the JSON. Returns true
        // whenever storage is available.
        boolean isStored = false;
        if(FileUtils.isStorageAvailable()){
            if(!FileUtils.isFileExists(AppPaths.RECHARGE_MODE_CONFIG_FILE)){
                FileUtils.createFile(AppPaths.RECHARGE_MODE_CONFIG_FILE,false);
            }
            FileUtils.writeFile(AppPaths.RECHARGE_MODE_CONFIG_FILE, buildPayModeJson(payMode).toString(), false);
            isStored = true;
        }

        return isStored;
    }


    private static String buildPayModeJson(int payMode){
        // Produces {"payManagerConfigs":{"lastMode":N}}, the same shape that parseLastPayMode
        // reads back.
        JSONObject root = new JSONObject();
        JSONObject managerConfig_json = new JSONObject();

        try {
            managerConfig_json.put("lastMode", payMode);
            root.put("payManagerConfigs", managerConfig_json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return root.toString();
    }

    private static int parseLastPayMode(String jsonText) {
        int lastPayMode = 0;

        // A missing key or malformed text is caught, and the result stays at the default 0.
        try {
            JSONObject root = new JSONObject(jsonText);
            JSONObject managerConfig = root.getJSONObject("payManagerConfigs");
            lastPayMode = managerConfig.getInt("lastMode");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lastPayMode;
    }
}

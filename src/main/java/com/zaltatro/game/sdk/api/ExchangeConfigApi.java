/*
 * Fetches the exchange-ratio configuration and parses it into lists of PercentRange, one list per
 * charge-type key. getExchangeConfig signs the merchant/app pair, gives the params to an
 * ExchangeRequest, runs it through KGHttpClient with an ExchangeResponseParser, and then has the
 * parser fill an ExchangeConfigResponse. The parser keeps the body from setContext, so that call
 * must come before getResponseData. A network AppException is turned into a null return rather
 * than being rethrown.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.entity.PercentRange;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取金币兑换比例
 * 
 * 
 */
public class ExchangeConfigApi {

    public ExchangeConfigApi() {
    }

    /**
     * 获取金币兑换比例
     * 
     * @param merchantId
     * @param appId
     * @param appKey
     * @return ExchangeConfigResponse，网络异常时为null
     */
    public ExchangeConfigResponse getExchangeConfig(int merchantId, long appId, String appKey, int gameid, String chargestype) {
        // Values keep their Java types here. BaseRequest turns them into text only when the query
        // string is rendered.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("MerchantId", merchantId);
        params.put("AppId", appId);
        params.put("GameId", gameid);
        params.put("ChargeType", chargestype);
        params.put("sdkversion", SdkCore.getSdkVersionCode() + "");
        // The signature is derived from merchantId, appId and appKey. appKey itself never enters
        // the map.
        params.put("Sign", SdkCommonUtils.generateSign(merchantId, appId, appKey));


        ExchangeRequest requestPackage = new ExchangeRequest();
        ResponsePackage responsePackage = new ExchangeResponseParser();
        ExchangeConfigResponse appsHttpResponse = new ExchangeConfigResponse();
        requestPackage.setParams(params);
        // If request throws AppException, getResponseData is skipped. Parse errors never leave the
        // parser, so a bad body still returns a non-null object whose ok flag was never set.
        try {
            KGHttpClient.request(requestPackage, responsePackage);
            responsePackage.getResponseData(appsHttpResponse);
        } catch (AppException e1) {
            e1.printStackTrace();
            // Only AppException maps to null here; other runtime exceptions still propagate.
            // Callers must null-check the result.
            appsHttpResponse = null;
        }
        return appsHttpResponse;
    }

    /**
     * Supplies a fixed endpoint string, type code 1 and no POST entity. All request data comes
     * from the inherited params and headers.
     */
    private class ExchangeRequest extends BaseRequest {
        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getUrl() {
            return "https://sdk.game.example/index.php?r=Game/Exchange";
        }

        @Override
        public int getRequestType() {
            return 1;
        }
    }

    /**
     * Stateful parser: setContext stores the raw body, and getResponseData parses whatever was
     * stored last.
     */
    private class ExchangeResponseParser implements ResponsePackage {
        private byte[] responseData;

        @Override
        public void getResponseData(Object out) {
            ExchangeConfigResponse response = (ExchangeConfigResponse) out;
            parseResponse(response);
        }

        public void setContext(byte[] bytes) {
            responseData = bytes;
        }

        public void parseResponse(ExchangeConfigResponse response) {
            // A missing or empty body leaves the response object untouched.
            if (responseData != null && responseData.length > 0) {
                try {
                    // Decodes using the platform default charset, not an explicit one.
                    String respStr = new String(responseData);
                    LogUtil.d("test", "respStr=" + respStr);
                    JSONObject jsonObj = new JSONObject(respStr);
                    // The "response" status block is copied first. isSuccess, evaluated on that
                    // code, then decides whether the "result" block is read at all.
                    JSONObject jsonResp = jsonObj.getJSONObject("response");
                    response.setCode(jsonResp.getString("code"));
                    response.setMessage(jsonResp.getString("message"));
                    response.setMessageCn(jsonResp.getString("message_cn"));
                    response.setPrompt(jsonResp.getString("prompt"));

                    if (response.isSuccess()) {
                        // Each of the six arrays is required. getJSONArray throws on a missing
                        // key, the catch below swallows it, and ratioMap, coinName and ok are then
                        // never set, while code and message stay filled.
                        HashMap<String, ArrayList<PercentRange>> ratioMap = new HashMap<String, ArrayList<PercentRange>>();
                        JSONObject resultResp = jsonObj.getJSONObject("result");
                        JSONArray phoneArray = resultResp.getJSONArray("charge_28");
                        ArrayList<PercentRange> phoneRatio = parseRatios(phoneArray);
                        ratioMap.put("charge_28", phoneRatio);

                        JSONArray aliArray = resultResp.getJSONArray("charge_29");
                        ArrayList<PercentRange> aliRatio = parseRatios(aliArray);
                        ratioMap.put("charge_29", aliRatio);

                        JSONArray bankArray = resultResp.getJSONArray("charge_34");
                        ArrayList<PercentRange> bankRatio = parseRatios(bankArray);
                        ratioMap.put("charge_34", bankRatio);

                        JSONArray kubiArray = resultResp.getJSONArray("charge_0");
                        ArrayList<PercentRange> kubiRatio = parseRatios(kubiArray);
                        ratioMap.put("charge_0", kubiRatio);

                        JSONArray kubiRechargeArray = resultResp.getJSONArray("charge_999");
                        ArrayList<PercentRange> kubiRechargeRatio = parseRatios(kubiRechargeArray);
                        ratioMap.put("charge_999", kubiRechargeRatio);

                        // describe is read before the "game" array. It can therefore already be
                        // stored even when a later lookup fails and ok stays unset.
                        String preferentialString = resultResp.getString("describe");
                        response.setDescribe(preferentialString);


                        JSONArray gameArray = resultResp.getJSONArray("game");
                        ArrayList<PercentRange> gameRatio = parseRatios(gameArray);
                        ratioMap.put("game", gameRatio);
                        String coinName = resultResp.getString("coinname");
                        // These three setters run only after every lookup above has succeeded.
                        // setOk(true) therefore marks a complete parse.
                        response.setRatioMap(ratioMap);
                        response.setCoinName(coinName);
                        response.setOk(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * 解析兑换比例列表，max为-1时表示无上限
     * 
     * @param array
     * @return
     */
    private ArrayList<PercentRange> parseRatios(JSONArray array) {
        // Turns an array of {min,max,percent} into PercentRange objects, in array order. It
        // returns null for a null or empty array, and also for any malformed element, in which
        // case the whole list is dropped. Example: {"min":100,"max":-1,"percent":0.1} becomes min
        // 100, max Integer.MAX_VALUE, percent 0.1.
        try {
            if (array != null && array.length() > 0) {
                ArrayList<PercentRange> list = new ArrayList<PercentRange>();
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject ratioObj = array.getJSONObject(i);
                    PercentRange ratio = new PercentRange();
                    ratio.setMin(ratioObj.getInt("min"));
                    // A max of -1 is stored as Integer.MAX_VALUE, so the resulting range carries
                    // no sentinel value.
                    ratio
                            .setMax(ratioObj.getInt("max") == -1 ? Integer.MAX_VALUE : ratioObj
                                    .getInt("max"));
                    ratio.setPercent(ratioObj.getDouble("percent"));
                    list.add(ratio);
                }
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * A non-static inner class, so each instance needs an enclosing ExchangeConfigApi. describe
     * and coinName default to "", and ratioMap stays null until a complete successful parse.
     */
    public class ExchangeConfigResponse extends BaseResponse {
        private static final long serialVersionUID = -5905989827340308810L;
        private String describe = "";// 优惠说明
        private String coinName = "";
        /**
         * Keys are the six array names read from "result". A value is null when its array came
         * back empty.
         */
        private HashMap<String, ArrayList<PercentRange>> ratioMap;

        public String getCoinName() {
            return coinName;
        }

        public void setCoinName(String coinName) {
            this.coinName = coinName;
        }

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String pre) {
            this.describe = pre;
        }

        public HashMap<String, ArrayList<PercentRange>> getRatioMap() {
            return ratioMap;
        }

        public void setRatioMap(HashMap<String, ArrayList<PercentRange>> ratioMap) {
            this.ratioMap = ratioMap;
        }

    }

}

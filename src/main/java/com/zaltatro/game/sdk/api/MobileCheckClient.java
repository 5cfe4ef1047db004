/*
 * Checks a user's bound mobile number with an SMS code and, on success, returns a unixtime and a
 * token. checkBindedMobile builds signed parameters, lets KGHttpClient.request fill a
 * MobileCheckResponse through setContext, and then parses that body into a MobileCheckResult.
 * parseResponse rethrows any parse error, and checkBindedMobile catches it, so a malformed reply
 * gives null rather than a partial result.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 手机绑定检测Client
 * */
public class MobileCheckClient {

    /**
     * Holds the status fields from BaseResponse plus unixtime and token, which stay null unless
     * the reply code is success.
     */
    public static class MobileCheckResult extends BaseResponse {
        private String unixtime;

        private String token;

        public String getUnixtime() {
            return unixtime;
        }

        public void setUnixtime(String unixtime) {
            this.unixtime = unixtime;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }

    /**
     * 请求
     * */
    static class MobileCheckRequest extends BaseRequest {

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getUrl() {
            return "https://sdk.game.example/index.php?r=mobile/CheckBindedMobile";
        }

        @Override
        public int getRequestType() {
            return 1;
        }

    }


    /**
     * 响应
     * */
    static class MobileCheckResponse implements ResponsePackage {

        private byte[] mData;

        @Override
        public void getResponseData(Object result) {
            // The cast expects a MobileCheckResult; a wrong type throws, and checkBindedMobile
            // turns that into a null return.
            parseResponse((MobileCheckResult) result);
        }

        @Override
        public void setContext(byte[] data) {
            this.mData = data;
        }

        public void parseResponse(MobileCheckResult result) {
            // A null target or an empty body returns silently, so checkBindedMobile then returns a
            // result with no code set.
            if (result == null || mData == null || mData.length <= 0) {
                return;
            }
            try {
                String jsonStr = new String(mData, "utf-8");

                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONObject jsonResp = jsonObj.getJSONObject("response");
                String code = jsonResp.getString("code");
                String message = jsonResp.getString("message");
                String messageCn = jsonResp.getString("message_cn");
                String prompt = jsonResp.getString("prompt");

                result.setCode(code);
                result.setMessage(message);
                result.setMessageCn(messageCn);
                result.setPrompt(prompt);

                // Only a success code leads to reading unixtime and token from the result object;
                // a missing key there throws and ends in a null return.
                if (result.isSuccess()) {
                    JSONObject jsonResult = jsonObj.getJSONObject("result");
                    String unixtime = jsonResult.getString("unixtime");
                    result.setUnixtime(unixtime);
                    String token = jsonResult.getString("token");
                    result.setToken(token);
                }
            } catch (Exception e) {
                // 未知异常
                throw new RuntimeException(e);
            }

        }

    }


    public MobileCheckResult checkBindedMobile(int merchantId, long appId,
            String userName, String number,
            String smsCheckCode, String appKey) {

        MobileCheckRequest req = new MobileCheckRequest();
        MobileCheckResult respObj = new MobileCheckResult();
        ResponsePackage resp = new MobileCheckResponse();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("MerchantId", merchantId);
        params.put("AppId", appId);
        params.put("Mobile", number);
        params.put("SmsCheckCode", smsCheckCode); // 手机校验码
        params.put("UserName", UrlEncodeUtil.encode(userName, "gbk"));

        // The signature covers merchant id, app id and app key only; the mobile number, SMS code
        // and user name are sent outside it.
        params.put("Sign", SdkCommonUtils.generateSign(merchantId, appId, appKey));

        req.setParams(params);
        try {
            KGHttpClient.request(req, resp);
            resp.getResponseData(respObj);
        } catch (Exception e) {
            respObj = null;
        }
        return respObj;
    }

}

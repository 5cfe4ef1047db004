/*
 * Fetches a tips payload. fetchTips sends the caller's uid and device identifiers as params
 * through KGHttpClient. TipsResponseParser then checks that the body parses as a JSON object and
 * stores the raw text in a TipsResponse. A network AppException is turned into a null return.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.BaseResponse;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 提示信息接口
 * 
 * 
 */
public class TipsApi {

    public TipsApi() {

    }

    /**
     * @param uid
     * @param imei
     * @param nettype
     * @param mid
     * @param uuid
     * @return TipsResponse对象，网络异常时为null
     */
    public TipsResponse fetchTips(String uid, String imei, int nettype, String mid, String uuid) {
        TipsRequest req = new TipsRequest();
        TipsResponse respObj = new TipsResponse();
        ResponsePackage resp = new TipsResponseParser();

        // nettype is an int here and becomes text only when BaseRequest renders the query string.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("imei", imei);
        params.put("nettype", nettype);
        params.put("mid", mid);
        params.put("uuid", uuid);
        req.setParams(params);
        try {
            KGHttpClient.request(req, resp);
            resp.getResponseData(respObj);
        } catch (AppException e) {
            // Only AppException maps to null, so callers must null-check. A body that fails
            // parsing still returns a non-null object whose ok flag was never set.
            respObj = null;
        }
        return respObj;
    }

    /**
     * 提示请求包
     */
    static class TipsRequest extends BaseRequest {

        /**
         * No POST entity, type code 1 and a fixed endpoint string. Params and headers come from
         * BaseRequest.
         */
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getUrl() {

            return "https://gad.example/app/tips.html?default=aa";
        }

        @Override
        public int getRequestType() {
            return 1;
        }
    }

    /**
     * 提示响应解析体
     */
    static class TipsResponseParser implements ResponsePackage {
        /**
         * The raw body from setContext. It must be stored before getResponseData, or nothing is
         * parsed.
         */
        private byte[] responseData;

        @Override
        public void getResponseData(Object out) {
            TipsResponse response = (TipsResponse) out;
            parseResponse(response);
        }

        @Override
        public void setContext(byte[] bytes) {
            responseData = bytes;

        }

        public void parseResponse(TipsResponse response) {
            // A null target or an empty body leaves tips null and ok unset.
            if (response != null && responseData != null && responseData.length > 0) {
                try {
                    String str = new String(responseData, "utf-8");

                    // 仅校验是否为合法JSON，原文保存
                    new JSONObject(str);

                    // tips holds the whole body text, not any single field, so readers must parse
                    // it again. Invalid JSON throws before this line runs.
                    response.setTips(str);

                    // Set only after the JSON check has passed.
                    response.setOk(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * tips is null until a body has passed the JSON check.
     */
    public static class TipsResponse extends BaseResponse {

        private String tips;

        public String getTips() {
            return tips;
        }

        public void setTips(String response) {
            this.tips = response;
        }

    }
}

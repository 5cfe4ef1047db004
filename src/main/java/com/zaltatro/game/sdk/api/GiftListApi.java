/*
 * Fetches one page of gift bags from the server and turns the JSON reply into a
 * GiftbagListResponse. requestGiftList builds the signed parameter map and passes a
 * GiftListRequest and a GiftListResponsePackage to KGHttpClient.request. It then asks the package
 * to fill a new response object. The package keeps the raw reply bytes from setContext until
 * getResponseData parses them, so those two calls must reach the same instance in that order. An
 * AppException gives a null result; a malformed reply gives a response holding only what was
 * parsed before the failure.
 */
package com.zaltatro.game.sdk.api;

import android.text.TextUtils;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.entity.GiftInfo;
import com.zaltatro.game.sdk.entity.GiftbagListResponse;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 礼包列表接口
 *
 */
public class GiftListApi {

    /**
     * Returns null only when KGHttpClient.request or getResponseData throws AppException. JSON
     * errors are caught inside parseResponse, so a non-null result may still lack a gift list and
     * never have setOk called.
     */
    public GiftbagListResponse requestGiftList(int currentPage, int pageSize,int merchantId, long appId, String appKey, int gameId, String username) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("merchantid", merchantId); // 商户id
        params.put("appid", appId); //应用id
        params.put("page", currentPage);// 当前页码
        params.put("pagesize", pageSize);// 每页条数
        // The sign is built from merchant id, app id and app key, then sent in lowercase.
        params.put("sign", SdkCommonUtils.generateSign(merchantId, appId, appKey).toLowerCase()); //签名
        params.put("platform", 1);// 客户端信息
        params.put("imei", SdkCommonUtils .getMachineSn(SdkCore.getAppContext()));// 设备信息
        params.put("username", username);// 用户名
        params.put("sdkversion", SdkCore.getSdkVersionCode());
        params.put("gameid", gameId);


        GiftListRequest giftListRequest = new GiftListRequest();
        ResponsePackage giftRespPack = new GiftListResponsePackage();
        GiftbagListResponse response = new GiftbagListResponse();

        giftListRequest.setParams(params);
        try {
            KGHttpClient.request(giftListRequest, giftRespPack);
            giftRespPack.getResponseData(response);
        } catch (AppException e) {
            e.printStackTrace();
            response = null;
        }

        return response;
    }


    private class GiftListRequest extends BaseRequest {
        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getUrl() {
            return "https://sdk.game.zaltatro.com/index.php?r=Gift/GiftsList";
        }

        @Override
        public int getRequestType() {
            return 1;
        }

    }

    private class GiftListResponsePackage implements ResponsePackage {

        /**
         * Raw reply body stored by setContext and read by parseResponse. While it is null or
         * empty, parsing leaves the response exactly as constructed.
         */
        private byte data[];

        @Override
        public void getResponseData(Object o) {
            GiftbagListResponse giftbagListResponse = (GiftbagListResponse) o;
            parseResponse(giftbagListResponse);
        }

        @Override
        public void setContext(byte[] bytes) {
            data = bytes;
        }

        /**
         * Fills the response in two stages. The four status strings from the "response" object are
         * copied first, and only when code is exactly "0" is the "result" array read into GiftInfo
         * objects. Any missing key or wrong type throws into the empty catch. For example, a reply
         * with code "0" but no "result" array keeps its code and message but gets no list and no
         * ok flag.
         */
        public void parseResponse(GiftbagListResponse giftbagListResponse) {
            if (giftbagListResponse == null || data == null)
                return;
            int contextLen = data.length;
            if (contextLen <= 0)
                return;
            try {
                String respStr = new String(data, "utf-8");
                // 生成JSON对象
                JSONObject jsonObj = new JSONObject(respStr);
                // 解析response得出返回码,消息等信息
                JSONObject jsonResp = jsonObj.getJSONObject("response");
                String code = jsonResp.getString("code");
                String message = jsonResp.getString("message");
                String messageCn = jsonResp.getString("message_cn");
                String prompt = jsonResp.getString("prompt");

                giftbagListResponse.setCode(code);
                giftbagListResponse.setMessage(message);
                giftbagListResponse.setMessageCn(messageCn);
                giftbagListResponse.setPrompt(prompt);
                if (!TextUtils.isEmpty(code) && "0".equalsIgnoreCase(code)) {
                    JSONArray datas = jsonObj.getJSONArray("result");
                    if (datas != null) {
                        ArrayList<GiftInfo> giftBagList = new ArrayList<GiftInfo>();
                        for (int i = 0, len = datas.length(); i < len; ++i) { // 顺序读出result的元素,并生成对象
                            JSONObject obj = datas.getJSONObject(i);
                            GiftInfo giftBag = new GiftInfo();
                            giftBag.setId(obj.getLong("id"));
                            giftBag.setGiftName(obj.getString("giftname"));
                            giftBag.setGiftContent(obj.getString("giftcontent"));
                            giftBag.setTotalNumber(obj.getInt("totalnumber"));
                            giftBag.setLeftNumber(obj.getInt("leftnumber"));
                            giftBag.setExtStatus(obj.getInt("extstatus"));
                            giftBag.setUrl(obj.getString("img85x85"));
                            giftBag.setExistsCardNumber(obj.getString("existscardnumber"));
                            // A JSON null read through getString comes back as the text "null", so
                            // it is stored as an empty string instead.
                            if("null".equals(giftBag.getExistsCardNumber())){
                                giftBag.setExistsCardNumber("");
                            }
                            giftBagList.add(giftBag);
                        }
                        // Reached only after every element has parsed. A single bad element aborts
                        // the whole list, leaving the response without a list and without the ok
                        // flag.
                        giftbagListResponse.setOk(true);
                        giftbagListResponse.setGiftbagList(giftBagList);
                    }

                }
            } catch (Exception e) {
            }
        }

    }

}

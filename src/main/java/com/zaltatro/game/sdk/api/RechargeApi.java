/*
 * Sends a card recharge order to the server and reads back a status and, on success, a "tn" value
 * into a RechargeResponse. requestRecharge copies the fields of a CardChargeInfo into a parameter
 * map, GBK-encoding the free-text ones. It runs the request through KGHttpClient with a
 * RechargeResponsePackage, which keeps the reply bytes until getResponseData parses them. An
 * AppException gives a null result; a reply that cannot be parsed gives a response whose ok flag
 * is not set.
 */
package com.zaltatro.game.sdk.api;

import android.text.TextUtils;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.entity.CardChargeInfo;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 充值请求
 */
public class RechargeApi {

    public RechargeResponse requestRecharge(CardChargeInfo requestParams) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("MerchantId", requestParams.getMerchantId());
        params.put("AppId", requestParams.getAppId());
        params.put("mChannelId", requestParams.getChannelId());
        // UserName, Role and the optional extension fields are URL-encoded with the GBK charset.
        // The other values go in exactly as CardChargeInfo returns them.
        params.put("UserName", UrlEncodeUtil.encode(requestParams.getUserName(), "gbk"));
        params.put("OutOrderId", requestParams.getOutOrderId());
        params.put("GameId", requestParams.getGameId());
        params.put("ServerId", requestParams.getServerId());
        params.put("DirectCharge", requestParams.getDirectCharge());
        params.put("Money", requestParams.getMoney());
        params.put("ChargeType", requestParams.getChargeType());
        params.put("cardtype", requestParams.getCardType());
        params.put("Role",UrlEncodeUtil.encode(requestParams.getRole(),"gbk"));//角色
        params.put("Sign", SdkCommonUtils.generateSign(requestParams.getMerchantId(), requestParams.getAppId(), requestParams.getAppKey()));

        // A null or empty extension leaves the key out of the request entirely rather than sending
        // an empty value.
        if(!TextUtils.isEmpty(requestParams.getExtension1())){
            params.put("Extension1",UrlEncodeUtil.encode(requestParams.getExtension1(),"gbk"));//透传参数1
        }

        if(!TextUtils.isEmpty(requestParams.getExtension2())){
            params.put("Extension2",UrlEncodeUtil.encode(requestParams.getExtension2(), "gbk"));//透传参数2
        }


        RechargeRequest rechargeRequest = new RechargeRequest();
        ResponsePackage rechargeRespPack = new RechargeResponsePackage();
        RechargeResponse response = new RechargeResponse();

        rechargeRequest.setParams(params);
        try {
            KGHttpClient.request(rechargeRequest, rechargeRespPack);
            rechargeRespPack.getResponseData(response);
        } catch (AppException e) {
            e.printStackTrace();
            response = null;
        }

        return response;
    }



    private class RechargeRequest extends BaseRequest {
        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getUrl() {
            return "https://sdk.game.zaltatro.com/index.php?r=Recharge/Recharge";
        }

        @Override
        public int getRequestType() {
            return 1;
        }

    }

    private class RechargeResponsePackage implements ResponsePackage {

        private byte data[];

        @Override
        public void getResponseData(Object o) {
            RechargeResponse response = (RechargeResponse) o;
            parseResponse(response);
        }

        @Override
        public void setContext(byte[] bytes) {
            data = bytes;
        }

        /**
         * Decodes the body with the platform default charset. Code, message, message_cn and prompt
         * are required, and when isSuccess holds, result.tn is required too. setOk(true) runs
         * after those reads, so it also marks replies with a failure status as parsed. Only a
         * missing key or bad JSON leaves the flag unset.
         */
        public void parseResponse(RechargeResponse response) {
            if (data == null || data.length <= 0) return;
            try {
                String respStr = new String(data);
                LogUtil.d("test", "respStr=" + respStr);
                // 生成JSON对象
                JSONObject jsonObj = new JSONObject(respStr);
                // 解析response得出返回码,消息等信息
                JSONObject jsonResp = jsonObj.getJSONObject("response");
                response.setCode(jsonResp.getString("code"));
                response.setMessage(jsonResp.getString("message"));
                response.setMessageCn(jsonResp.getString("message_cn"));
                response.setPrompt(jsonResp.getString("prompt"));

                if(response.isSuccess()){
                    response.setTn(jsonObj.getJSONObject("result").getString("tn"));
                }


                response.setOk(true);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Declared as an inner, non-static class, so code outside RechargeApi needs a RechargeApi
     * instance to create one. requestRecharge creates its own.
     */
    public class RechargeResponse extends BaseResponse{

        private static final long serialVersionUID = -7274171783698114085L;

        /**
         * Filled only when the reply reports success; otherwise it stays null.
         */
        private String tn;

        public String getTn() {
            return tn;
        }

        public void setTn(String result_tn) {
            this.tn = result_tn;
        }
    }

}

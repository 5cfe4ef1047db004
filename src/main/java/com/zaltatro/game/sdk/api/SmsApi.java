/*
 * Asks the server to send an SMS verification code to a mobile number for a user.
 * requestVerifyCode builds the signed parameter map and runs it through KGHttpClient with an
 * SmsSendResponsePackage. That package copies the reply's status strings into an SmsSendResponse.
 * An AppException is passed on to the caller rather than turned into a null result.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 发送短信验证码相关接口
 *
 */
public class SmsApi {
    /**
     * Callers must handle AppException, which is rethrown unchanged. A returned response is
     * therefore never null, though its status fields stay unset if the body was empty or could not
     * be parsed.
     */
    public SmsSendResponse requestVerifyCode(int merchantId, long appId, String appKey, String userName,int regType, int smstype, String mobile) throws AppException {
        SmsSendRequest usersRequest = new SmsSendRequest();
        SmsSendResponse respObj = new SmsSendResponse();
        ResponsePackage usersRespPack = new SmsSendResponsePackage();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("MerchantId", merchantId); //商户id
        params.put("AppId",appId); //应用id
        // Only UserName is URL-encoded as GBK; Mobile, RegType and smstype go in as given.
        params.put("UserName", UrlEncodeUtil.encode(userName, "gbk"));//用户名
        params.put("Mobile", mobile);//手机号码
        params.put("RegType",regType);
        params.put("smstype",smstype);//短信类型
        params.put("Sign",SdkCommonUtils.generateSign(merchantId,appId,appKey));

        usersRequest.setParams(params);
        try {
            KGHttpClient.request(usersRequest, usersRespPack);
            usersRespPack.getResponseData(respObj);
            return respObj;
        } catch (AppException e) {
            throw e;
        }
    }



    static class SmsSendRequest extends BaseRequest {

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getUrl() {
            return "https://sdk.game.zaltatro.com/index.php?r=Sms/Send";
        }

        @Override
        public int getRequestType() {
            return 1;
        }

    }

    public static class SmsSendResponse extends BaseResponse {
    }

    static class SmsSendResponsePackage implements ResponsePackage {
        /**
         * Holds the body stored by setContext until the later parseResponse call reads it.
         */
        private byte[] data;

        public void getResponseData(Object o) {
            SmsSendResponse requestVerifiyCodeResponse = (SmsSendResponse) o;
            parseResponse(requestVerifiyCodeResponse);
        }

        public void setContext(byte bd[]) {
            data = bd;
        }

        /**
         * Reads the body as UTF-8 and copies code, message, message_cn and prompt from its
         * "response" object. The setters run only after all four reads succeed. For example, a
         * reply missing prompt leaves code unset as well, because the exception is swallowed
         * before any setter runs.
         */
        public void parseResponse(SmsSendResponse requestVerifiyCodeResponse) {
            if (requestVerifiyCodeResponse == null || data == null)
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
                requestVerifiyCodeResponse.setCode(code);
                requestVerifiyCodeResponse.setMessage(message);
                requestVerifiyCodeResponse.setMessageCn(messageCn);
                requestVerifiyCodeResponse.setPrompt(prompt);
            } catch (Exception localException) {
            }
        }
    }

}

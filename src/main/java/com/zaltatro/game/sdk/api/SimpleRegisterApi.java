/*
 * A reduced registration call that uses the same endpoint string as RegisterApi. It sends no
 * server id, source or sub-app id, and the password always goes through PasswordUtils.encode and
 * then GBK URL encoding. The result is a RegisterApi.RegisterResponse filled by
 * SimpleRegisterParser: the status block, plus username, nickname, unixtime, token and the
 * optional balance and password, or the suggested names for code "19". An AppException from the
 * request is passed on to the caller.
 */
package com.zaltatro.game.sdk.api;

import android.text.TextUtils;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.utils.PasswordUtils;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户注册接口
 *
 */
public class SimpleRegisterApi {


    /**
     * user register
     *
     *
     * @param merchantId
     * @param appId
     * @param checkCode
     * @param userName
     * @param tempName
     * @param password
     * @param id
     * @param gameid
     * @param channelId
     * @param appKey
     * @param regtype
     * @return BaseResponse对象
     * @throws AppException
     *             网络异常等
     */
    public RegisterApi.RegisterResponse register(int merchantId, long appId, String checkCode, String userName,
                                                 String tempName, String password, String id, int gameid,
                                                 int channelId, String appKey, int regtype) throws AppException {
        // Created before the request, so the return value is non-null whenever no exception is
        // thrown.
        SimpleRegisterRequest req = new SimpleRegisterRequest();
        RegisterApi.RegisterResponse respObj = new RegisterApi.RegisterResponse();
        ResponsePackage resp = new SimpleRegisterParser();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("MerchantId", merchantId);
        params.put("AppId", appId);
        params.put("UserName", UrlEncodeUtil.encode(userName,"gbk"));
        params.put("TempName", UrlEncodeUtil.encode(tempName,"gbk"));
        params.put("Sign", SdkCommonUtils.generateSign(merchantId, appId, appKey));
        params.put("GameId",gameid);
        params.put("imei", id);
        params.put("channelid", channelId);
        params.put("regtype", regtype);
        // The password is always encoded, matching RegisterApi's source 0 branch. ServerId, source
        // and tAppId are never sent from here.
        password = UrlEncodeUtil.encode(PasswordUtils.encode(password),"GBK");
        params.put("Password", password);

        // CheckCode is included only when it is neither null nor "".
        if(!TextUtils.isEmpty(checkCode)){
            params.put("CheckCode",checkCode);
        }
        req.setParams(params);

        // An AppException from the request reaches the caller and skips parsing. Parse errors stay
        // inside the parser.
        try {
            KGHttpClient.request(req, resp);
            resp.getResponseData(respObj);
        } catch (AppException e) {
            throw e;
        }

        return respObj;
    }


    /**
     * 注册请求包
     */
    static class SimpleRegisterRequest extends BaseRequest {

        /**
         * No POST entity, type code 1 and a fixed endpoint string. The request data comes from the
         * inherited params and headers.
         */
        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getUrl() {

            return "https://sdk.game.example/index.php?r=NewSdkKuGou/RegisterV2";
        }

        @Override
        public int getRequestType() {
            return 1;
        }
    }

    /**
     * 注册响应解析体
     */
    static class SimpleRegisterParser implements ResponsePackage {
        /**
         * The raw body stored by setContext. It must be set before getResponseData, so each
         * request needs its own parser.
         */
        private byte[] responseData;

        @Override
        public void getResponseData(Object out) {
            RegisterApi.RegisterResponse response = (RegisterApi.RegisterResponse) out;
            parseResponse(response);
        }

        @Override
        public void setContext(byte[] bytes) {
            responseData = bytes;

        }

        public void parseResponse(RegisterApi.RegisterResponse  response) {
            // A null target or an empty body leaves the response at its defaults.
            if (response != null && responseData != null && responseData.length > 0) {
                try {
                    String str = new String(responseData, "utf-8");
                    JSONObject jsonObj = new JSONObject(str);
                    JSONObject jsonResp = jsonObj.getJSONObject("response");

                    // All four status strings are read before any is stored, so a missing one
                    // leaves the status fields unset.
                    String code = jsonResp.getString("code");
                    String message = jsonResp.getString("message");
                    String message_cn = jsonResp.getString("message_cn");
                    String prompt = jsonResp.getString("prompt");

                    response.setCode(code);
                    response.setMessage(message);
                    response.setMessageCn(message_cn);
                    response.setPrompt(prompt);

                    // Gift flags, unread mails and the two sub-account token fields are not read
                    // here, so they keep their defaults of 0 or "". The four required strings are
                    // read before the optional ones.
                    if (response.isSuccess()) {

                        JSONObject jsonResult = jsonObj.getJSONObject("result");

                        String userName = jsonResult.getString("username");
                        String nickName = jsonResult.getString("nickname");
                        String unixtime = jsonResult.getString("unixtime");
                        String token = jsonResult.getString("token");
                        if (!jsonResult.isNull("kubinum")) {
                            String kubinum = jsonResult.getString("kubinum");
                            // "12.5" becomes 12.5f. A non-numeric value throws and skips every
                            // setter below it, username and token included.
                            if (!TextUtils.isEmpty(kubinum)) {
                                response.setKubiNum(Float.valueOf(kubinum));
                            }

                        }

                        if(!jsonResult.isNull("password")){
                            String password = jsonResult.getString("password");
                            response.setPassword(password);
                        }
                        response.setUserName(userName);
                        response.setNickName(nickName);
                        response.setUnixtime(unixtime);
                        response.setToken(token);

                    } else if("19".equals(code)){
                        // On code "19" only the suggested names are read, in array order. A
                        // missing array leaves the list null.
                        ArrayList<String> recommendUsernames = new ArrayList<String>();
                        JSONObject jsonRespRem = jsonObj.getJSONObject("result");

                        JSONArray jsonArray = jsonRespRem.getJSONArray("recommendusernames");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            recommendUsernames.add(jsonArray.getString(i));
                        }
                        response.setRecommendUsernames(recommendUsernames);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }



}

/*
 * Registers a user account. register builds the params (GBK URL-encoded names, a merchant/app
 * signature, and a password handled according to source), sends them through KGHttpClient as a
 * RegisterRequest, and lets RegisterResponseParser fill a RegisterResponse. On success the parser
 * reads account, token and optional gift, balance, mail and password fields. For code "19" it
 * collects suggested usernames instead. Unlike ExchangeConfigApi and TipsApi, an AppException from
 * the request is passed on to the caller. RegisterResponse is also the result type of
 * SimpleRegisterApi.
 */
package com.zaltatro.game.sdk.api;

import android.text.TextUtils;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.utils.PasswordUtils;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 注册接口
 * 
 * 
 */
public class RegisterApi {

    /**
     * user register
     * 
     * @param merchantId
     * @param appId
     * @param userName
     * @param tempName
     * @param password
     * @param gameId
     * @param serverId
     * @param appKey
     * @param id
     * @param source
     * @param checkCode
     * @param subAppId第三方游戏的SubAppId
     * @return BaseResponse对象
     * @throws AppException
     *             网络异常等
     */
    public RegisterResponse register(int merchantId, long appId, String userName, String tempName,
            String password, int gameId, int serverId, String appKey, String id, int source,
            String checkCode, long subAppId, int channelId, int regtype) throws AppException {
        // The result object exists before the request runs, so a call that does not throw always
        // returns non-null, even when parsing failed.
        RegisterRequest req = new RegisterRequest();
        RegisterResponse respObj = new RegisterResponse();
        ResponsePackage resp = new RegisterResponseParser();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("MerchantId", merchantId);
        params.put("AppId", appId);
        // Names must be encoded before entering the map, because BaseRequest appends values as
        // they are.
        params.put("UserName", UrlEncodeUtil.encode(userName,"gbk"));
        params.put("TempName", UrlEncodeUtil.encode(tempName,"gbk"));
        params.put("Sign", SdkCommonUtils.generateSign(merchantId, appId, appKey));
        params.put("GameId", gameId);
        params.put("ServerId", serverId);
        params.put("imei", id);
        params.put("source", source);
        params.put("channelid", channelId);
        params.put("regtype", regtype);
        // TextUtils.isEmpty covers both null and "", so CheckCode is sent only when it has
        // content.
        if (!TextUtils.isEmpty(checkCode)) {
            params.put("CheckCode", checkCode);
        }
        // When source is 0, the password is passed through PasswordUtils.encode and then GBK
        // URL-encoded, and subAppId is ignored. For any other source the password is sent
        // unchanged and tAppId is added.
        if (source == 0) {
            password = UrlEncodeUtil.encode(PasswordUtils.encode(password),"GBK");
            params.put("Password", password);
        } else {
            params.put("Password", password);
            params.put("tAppId", subAppId);
        }

        req.setParams(params);

        // An AppException from the request reaches the caller, and getResponseData is then
        // skipped. Parse errors are swallowed inside the parser instead.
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
    static class RegisterRequest extends BaseRequest {

        /**
         * No POST entity, type code 1 and a fixed endpoint string. Everything sent comes from the
         * inherited params and headers.
         */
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
    static class RegisterResponseParser implements ResponsePackage {
        /**
         * The raw body from setContext. It must be set before getResponseData, otherwise parsing
         * is skipped. Because the parser holds state, each request uses a new one.
         */
        private byte[] responseData;

        @Override
        public void getResponseData(Object out) {
            RegisterResponse response = (RegisterResponse) out;
            parseResponse(response);
        }

        @Override
        public void setContext(byte[] bytes) {
            responseData = bytes;

        }

        public void parseResponse(RegisterResponse response) {
            // A null response object or an empty body leaves every field at its default.
            if (response != null && responseData != null && responseData.length > 0) {
                try {
                    // The UnsupportedEncodingException path of this UTF-8 decode falls into the
                    // catch below.
                    String str = new String(responseData, "utf-8");
                    // 响应中含token和密码，不记录原文
                    LogUtil.d("test", "UserRegister, length=" + str.length());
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

                    // username, nickname, unixtime, token, kg_token and kg_userid are required and
                    // read first. If one is missing, nothing from "result" is stored. Their
                    // setters run last, so an error in an optional field below also leaves these
                    // six unset, while optional fields stored before it are kept.
                    if (response.isSuccess()) {

                        JSONObject jsonResult = jsonObj.getJSONObject("result");

                        String userName = jsonResult.getString("username");
                        String nickName = jsonResult.getString("nickname");
                        String unixtime = jsonResult.getString("unixtime");
                        String token = jsonResult.getString("token");
                        String kugouToken =jsonResult.getString("kg_token");
                        String kugouUserid =jsonResult.getString("kg_userid");
                        // The gift flags are stored only as a pair. If either is absent or JSON
                        // null, both keep their default 0.
                        if (!jsonResult.isNull("hasgift") && !jsonResult.isNull("cangetgift")) {
                            int hasgift = jsonResult.getInt("hasgift");
                            int cangetgift = jsonResult.getInt("cangetgift");
                            response.setHasGift(hasgift);
                            response.setCanGetGift(cangetgift);
                        }
                        if (!jsonResult.isNull("kubinum")) {
                            String kubinum = jsonResult.getString("kubinum");
                            // kubinum arrives as a string, so "12.5" becomes 12.5f. A non-numeric
                            // value throws NumberFormatException, which is caught below, and every
                            // setter after it is skipped, username and token included.
                            if (!TextUtils.isEmpty(kubinum)) {
                                response.setKubiNum(Float.valueOf(kubinum));
                            }

                        }

                        if(!jsonResult.isNull("unreadmails")){
                            int unreadmails = jsonResult.getInt("unreadmails");
                            response.setUnreadMails(unreadmails);
                        }

                        // The password is stored only when the server includes a non-null value.
                        if(!jsonResult.isNull("password")){
                            String password = jsonResult.getString("password");
                            response.setPassword(password);
                        }
                        response.setUserName(userName);
                        response.setNickName(nickName);
                        response.setUnixtime(unixtime);
                        response.setToken(token);
                        response.setKugouToken(kugouToken);
                        response.setKugouUserId(kugouUserid);

                    } else if("19".equals(code)){
                        // Code "19" carries no account fields, only the suggested names, copied in
                        // array order. If that array is missing, recommendUsernames stays null.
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

    /**
     * A static nested class, so it can be created without a RegisterApi instance, as
     * SimpleRegisterApi does. Strings default to "" and numbers to 0. recommendUsernames is null
     * unless a code "19" reply was parsed.
     */
    public static class RegisterResponse extends BaseResponse {

        private static final long serialVersionUID = 8776873993003977566L;

        private String userName = "";// 用户名
        private String nickName = "";// 昵称
        private String password = "";
        private  ArrayList<String> recommendUsernames;
        private int hasGift;//是否有礼物
        private int canGetGift;//礼物是否可用
        /**
         * Parsed from the server's string form; 0 when the field is absent or empty.
         */
        private float kubiNum;// 酷币余额
        private int unreadMails;// 未读消息
        /**
         * Kept as the server's raw string and not converted to a number.
         */
        private String unixtime = "";// 时间戳
        private String token = "";// token
        private String kugouToken = "";//子账号token
        private String kugouUserId = "";//子账号userid


        public  ArrayList<String> getRecommendUsernames() {
            return recommendUsernames;
        }

        public void setRecommendUsernames( ArrayList<String> recommendUsernames) {
            this.recommendUsernames = recommendUsernames;
        }

        public String getUserName() {
            return userName;
        }
        public void setUserName(String userName) {
            this.userName = userName;
        }
        public String getNickName() {
            return nickName;
        }
        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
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

        public String getKugouToken() {
            return kugouToken;
        }

        public void setKugouToken(String kugouToken) {
            this.kugouToken = kugouToken;
        }

        public String getKugouUserId() {
            return kugouUserId;
        }

        public void setKugouUserId(String kugouUserId) {
            this.kugouUserId = kugouUserId;
        }

        public int getHasGift() {
            return hasGift;
        }

        public void setHasGift(int hasgift) {
            this.hasGift = hasgift;
        }

        public int getCanGetGift() {
            return canGetGift;
        }

        public void setCanGetGift(int cangetgift) {
            this.canGetGift = cangetgift;
        }

        public float getKubiNum() {
            return kubiNum;
        }

        public void setKubiNum(float kubiNum) {
            this.kubiNum = kubiNum;
        }

        public int getUnreadMails() {
            return unreadMails;
        }

        public void setUnreadMails(int unreadmails) {
            this.unreadMails = unreadmails;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }


    }

}

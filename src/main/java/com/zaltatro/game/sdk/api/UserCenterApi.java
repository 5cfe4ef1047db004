/*
 * Fetches a user's profile from the server and returns it together with the server's status
 * strings. requestUserInfo builds the signed parameters, choosing how to send the password from
 * the source value. It runs them through KGHttpClient with a UserCenterResponsePackage. When the
 * reply reports success, the package reads the profile fields from its "result" object into the
 * UserCenterResponse. Any failure, including a malformed reply, ends in a null result, because
 * parse errors are rethrown as RuntimeException and caught by requestUserInfo.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.utils.PasswordUtils;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/*
 * 获取用户中心的相关信息。
 */
public class UserCenterApi {

    /**
     * Profile values, age included, are kept as the strings the server sent; only the unread mail
     * count is an int, defaulting to 0.
     */
    public static class UserCenterResponse extends BaseResponse {
        private String kugouId;

        private String userName;

        private String signature;

        private String  sex;

        private String birthday;

        private String  age;

        private String  province;

        private String  city;

        /**未读消息数*/
        private int unreadMails = 0;

        public UserCenterResponse() {

        }

        public String getKugouId() {
            return kugouId;
        }

        public void setKugouId(String kugouid) {
            this.kugouId = kugouid;
        }

        public void setUserName(String username) {
            this.userName = username;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public int getUnreadMails() {
            return unreadMails;
        }

        public void setUnreadMails(int mails) {
            this.unreadMails = mails;
        }

    }

    /**
     * Returns null on any exception. Because parseResponse wraps its errors in RuntimeException, a
     * reply missing a required key also ends here as null rather than as a half-filled response.
     */
    public UserCenterResponse requestUserInfo(int merchantId, long appId, String appKey, String userName,
												String password, int source, long tAppId, int gameid) {

        UserInfoRequest usersRequest = new UserInfoRequest();
        UserCenterResponse respObj = new UserCenterResponse();
        ResponsePackage usersRespPack = new UserCenterResponsePackage();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("MerchantId", merchantId);
        params.put("AppId", appId);
        // UserName is sent without URL encoding here.
        params.put("UserName", userName);
        params.put("Sign", SdkCommonUtils.generateSign(merchantId, appId, appKey));
        params.put("source", source);
        params.put("TappId",tAppId);
        params.put("gameid",gameid);
        // With source 0 the password is encrypted with PasswordUtils and then URL-encoded as GBK.
        // Any other source sends it as given; for example, source 1 with password "abc" sends
        // "abc".
        if (source == 0) {
            // source 为 0 时密码加密并编码
            params.put("Password", UrlEncodeUtil.encode(PasswordUtils.encrypt(password), "GBK"));
        } else {
            params.put("Password",password);
        }

        usersRequest.setParams(params);

        try {
            KGHttpClient.request(usersRequest, usersRespPack);
            usersRespPack.getResponseData(respObj);
        } catch (Exception e) {
            respObj = null;
        }

        return respObj;
    }

    static class UserInfoRequest extends BaseRequest {
    	
	    public UserInfoRequest() {
	
	    }
	
	    @Override
	    public HttpEntity getPostRequestEntity() {
	
	        return null;
	    }
	
	    @Override
	    public String getUrl() {
	        return "https://sdk.game.zaltatro.com/index.php?r=NewSdkKuGou/getUserInfo";
	    }
	
	    @Override
	    public int getRequestType() {
	
	        return 1;
	    }
    }

    static class UserCenterResponsePackage implements ResponsePackage {

        /**
         * Raw body stored by setContext. parseResponse returns early while it is null or empty,
         * leaving the response as constructed.
         */
        private byte data[];

        @Override
        public void getResponseData(Object obj) {
            UserCenterResponse respObj = (UserCenterResponse) obj;
            parseResponse(respObj);
        }

        @Override
        public void setContext(byte[] bys) {
            data = bys;
        }

        /**
         * Decodes the body with the platform default charset and copies the four status strings.
         * The profile is read only when isSuccess reports true. Eight result keys are required and
         * all are read before any profile setter runs. So one missing key leaves every profile
         * field unset, and the error is rethrown.
         */
        public void parseResponse(UserCenterResponse userCenterResponse) {
            if (userCenterResponse == null || data == null)
                return;
            int contextLen = data.length;
            if (contextLen <= 0)
                return;
            try {
                String respStr = new String(data);
                // 生成JSON对象
                JSONObject jsonObj = new JSONObject(respStr);
                // 解析response得出返回码,消息等信息
                JSONObject jsonResp = jsonObj.getJSONObject("response");
                String code = jsonResp.getString("code");
                String message = jsonResp.getString("message");
                String messageCn = jsonResp.getString("message_cn");
                String prompt = jsonResp.getString("prompt");

                userCenterResponse.setCode(code);
                userCenterResponse.setMessage(message);
                userCenterResponse.setMessageCn(messageCn);
                userCenterResponse.setPrompt(prompt);
                if (userCenterResponse.isSuccess()) {
                    // 解析result
                    JSONObject jsonResult = jsonObj.getJSONObject("result");
                    String kugouid = jsonResult.getString("kugouid");
                    String username = jsonResult.getString("username");
                    String signature = jsonResult.getString("signature");
                    String sex = jsonResult.getString("sex");
                    String birthday = jsonResult.getString("birthday");
                    String age = jsonResult.getString("age");
                    String province = jsonResult.getString("province");
                    String city = jsonResult.getString("city");
                    // The unread count is optional. A missing or non-integer "unreadmails" is
                    // caught locally and the count stays 0; for example, a result without that key
                    // still fills the other eight fields.
                    int mails = 0;//未读信息
                    try{
                        mails = jsonResult.getInt("unreadmails");
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    userCenterResponse.setKugouId(kugouid);
                    userCenterResponse.setUserName(username);
                    userCenterResponse.setSignature(signature);
                    userCenterResponse.setSex(sex);
                    userCenterResponse.setBirthday(birthday);
                    userCenterResponse.setAge(age);
                    userCenterResponse.setProvince(province);
                    userCenterResponse.setCity(city);
                    userCenterResponse.setUnreadMails(mails);
                }
            } catch (Exception e) {
                // Rethrowing turns any parse error into a failure of requestUserInfo, which
                // catches it and returns null.
                throw new RuntimeException(e);
            }
        }

    }

}

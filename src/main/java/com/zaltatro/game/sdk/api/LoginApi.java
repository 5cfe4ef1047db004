/*
 * Logs a user in against the server, either with a password hashed on the device (source 0) or
 * with a password from another source plus its token app id. The JSON answer is mapped into a
 * LoginResponse. login builds the parameter map, runs LoginRequest through KGHttpClient, then
 * calls getResponseData so LoginResponseParser fills the response from the bytes it got through
 * setContext. The parser rethrows any parse error as a RuntimeException, which login catches along
 * with every other exception and turns into null. The nested classes are static, so
 * PasswordLoginApi reuses LoginResponse without an enclosing LoginApi.
 */
package com.zaltatro.game.sdk.api;

import android.text.TextUtils;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.utils.PasswordUtils;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

public class LoginApi {

	/**
	 * Returns null when the request fails or its answer can't be read in full, so a success code is
	 * never returned without the fields it comes with.
	 */
	public LoginResponse login(String username, String password, int merchantid,long appId, int gameid, 
			String appKey,int sdkversion,int source, long tAppId) {
		LoginRequest req = new LoginRequest();
		LoginResponse respObj = new LoginResponse();
		ResponsePackage resp = new LoginResponseParser();
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("MerchantId",merchantid);
		params.put("AppId", appId);
		params.put("GameId", gameid);
		params.put("UserName", UrlEncodeUtil.encode(username, "gbk"));
		//生成签名
		String sign = SdkCommonUtils.generateSign(merchantid,appId,appKey);
		params.put("Sign",sign);
		params.put("sdkversion", sdkversion);
		params.put("source", source);
		// source 0 sends the PasswordUtils hash, GBK-encoded. Any other value sends the password
		// as given, plus tAppId as TappId.
		if(source == 0){
			//获取密码并加密
			String pwdMd5 = PasswordUtils.encryptPassword(password);
			//再用urlEncode编码
			pwdMd5 = UrlEncodeUtil.encode(pwdMd5, "GBK");
			params.put("Password",pwdMd5);
		}else{
			params.put("TappId",tAppId);
			params.put("Password",password);
		}

		req.setParams(params);
		// Catching Exception rather than AppException is what turns the parser's RuntimeException
		// into a null result.
		try {
			KGHttpClient.request(req, resp);
			resp.getResponseData(respObj);
		}catch(Exception e){
			respObj = null;
		}
		return respObj;
	}

	static class LoginRequest extends BaseRequest {

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "https://sdk.game.zaltatro.com/index.php?r=NewSdkKuGou/Login";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
		
	}

	static class LoginResponseParser implements ResponsePackage {

		private byte[] responseData;
		
		@Override
		public void getResponseData(Object data) {
			parseResponse((LoginResponse) data);
		}

		@Override
		public void setContext(byte[] data) {
			responseData = data;
			
		}
		public void parseResponse(LoginResponse loginResponse) {
			// Returning here leaves the response with its defaults, and login still returns that
			// object rather than null.
			if (loginResponse == null ||responseData == null || responseData.length <= 0)
				return;
			try {
				// All four fields of the response block are required; if one is missing the parse
				// throws and login returns null.
				String str = new String(responseData,"utf-8");
				LogUtil.d("test", "UserLogin");
				JSONObject json = new JSONObject(str);
				JSONObject resp = json.getJSONObject("response");
				String code = resp.getString("code");
				String message = resp.getString("message");
				String message_cn = resp.getString("message_cn");
				String prompt = resp.getString("prompt");
				loginResponse.setCode(code);
				loginResponse.setMessage(message);
				loginResponse.setMessageCn(message_cn);
				loginResponse.setPrompt(prompt);
				if (loginResponse.isSuccess()) {
					JSONObject loginJson = json.getJSONObject("result");
					String userName = loginJson.getString("username");
					String nickName = loginJson.getString("nickname");
					String unixtime = loginJson.getString("unixtime");
					String token = loginJson.getString("token");
					
					// kg_token and kg_userid are set only as a pair. If either is null or absent,
					// both keep their "" default.
					if(!loginJson.isNull("kg_token") && !loginJson.isNull("kg_userid")){
						String kg_token = loginJson.getString("kg_token");
						String kg_userid = loginJson.getString("kg_userid");
						loginResponse.setKugouToken(kg_token);
						loginResponse.setKugouUserId(kg_userid);
					}
					
					// tempaccount and bindedphone are required on success. If either is missing
					// the result is null, even though the optional fields above were already set.
					int accountType = loginJson.getInt("tempaccount");
					String bindedphone = loginJson.getString("bindedphone");
					
					// The gift flags follow the same pair rule: if either key is null or absent,
					// hasGift and canGetGift both stay 0.
					if(!loginJson.isNull("hasgift") && !loginJson.isNull("cangetgift")){
						int hasGift = loginJson.getInt("hasgift");
						int canGetGift = loginJson.getInt("cangetgift");
						loginResponse.setHasGift(hasGift);
						loginResponse.setCanGetGift(canGetGift);
					}

					if (!loginJson.isNull("kubinum")) {
						String kubiNum = loginJson.getString("kubinum");
						// An empty kubinum keeps 0, and text such as "12.5" becomes 12.5f.
						// Non-numeric text throws NumberFormatException, which ends in login
						// returning null.
						if (!TextUtils.isEmpty(kubiNum)) {
							loginResponse.setKubiNum(Float.valueOf(kubiNum));
						} 
					}
					if(!loginJson.isNull("unreadmails")){
						int unReadMails = loginJson.getInt("unreadmails");
						loginResponse.setUnreadMails(unReadMails);
					}

					loginResponse.setUserName(userName);
					loginResponse.setNickName(nickName);
					loginResponse.setUnixTime(unixtime);
					loginResponse.setToken(token);
					loginResponse.setAccountType(accountType);
					loginResponse.setBindedPhone(bindedphone);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		
	}
	
	/**
	 * String fields start as "" and numeric fields as 0, so any field the answer never set reads
	 * as that default rather than null.
	 */
	public static class LoginResponse extends BaseResponse {
		private static final long serialVersionUID = -4820735216365527465L;
		private String userName = "";
		private String nickName = "";
		private String unixTime = "";
		private String token = "";
		private String kugouToken = "";
		private String kugouUserId = "";
		private int hasGift;   		//礼包功能
		private int canGetGift; 		//是否可领取新手福利
		private float kubiNum; 		//酷币数量
		private int unreadMails; 		//未读邮件数量
		private int accountType; 		//是否游客账号
		private String bindedPhone = "";//已绑定手机号
		
		public String getBindedPhone() {
			return bindedPhone;
		}
		public void setBindedPhone(String bindedphone) {
			this.bindedPhone = bindedphone;
		}
		public int getAccountType() {
			return accountType;
		}
		public void setAccountType(int accountType) {
			this.accountType = accountType;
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
		public String getUnixTime() {
			return unixTime;
		}
		public void setUnixTime(String unixtime) {
			this.unixTime = unixtime;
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
		public void setUnreadMails(int unReadMails) {
			this.unreadMails = unReadMails;
		}
	}
}

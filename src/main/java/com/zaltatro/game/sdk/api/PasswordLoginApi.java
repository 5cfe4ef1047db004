/*
 * Logs a user in with a password hashed on the device and fills the LoginResponse type it shares
 * with LoginApi. passwordLogin always hashes and GBK-encodes the password and signs merchant id,
 * app id and key. It sends the request through PasswordLoginRequest, which names the same endpoint
 * as LoginApi's LoginRequest but sends no source, sdkversion or TappId.
 * PasswordLoginResponseParser reads the bytes from setContext when getResponseData is called. Any
 * parse error is rethrown and caught by passwordLogin, which then returns null.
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

import com.zaltatro.game.sdk.api.LoginApi.LoginResponse;
import com.zaltatro.game.sdk.utils.PasswordUtils;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

public class PasswordLoginApi {

	/**
	 * Returns null when the request fails or its answer can't be read in full; otherwise the
	 * LoginResponse the answer fills.
	 */
	public LoginResponse passwordLogin(String username,String password, int merchantid,
			long appId, int gameid, String appKey) {
		PasswordLoginRequest req = new PasswordLoginRequest();
		LoginResponse respObj = new LoginResponse();
		ResponsePackage resp = new PasswordLoginResponseParser();
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("MerchantId", merchantid);
		params.put("AppId", appId);
		params.put("GameId", gameid);
		params.put("UserName", UrlEncodeUtil.encode(username, "gbk"));
		//获取密码并加密
		String pwdMd5 = PasswordUtils.encryptPassword(password);
		//再用urlEncode编码
		pwdMd5 = UrlEncodeUtil.encode(pwdMd5, "GBK");
		params.put("Password",pwdMd5);
		//生成签名
		String sign = SdkCommonUtils.generateSign(merchantid,appId,appKey);
		params.put("Sign",sign);
		
		req.setParams(params);
		// Catching Exception covers the parser's RuntimeException as well as failures from the
		// exchange itself.
		try {
			KGHttpClient.request(req, resp);
			resp.getResponseData(respObj);
		} catch (Exception e) {
			respObj = null;
		}
		return respObj;
	}
	
	static class PasswordLoginRequest extends BaseRequest {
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

	static class PasswordLoginResponseParser implements ResponsePackage {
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
			// Empty or missing bytes leave the response with its defaults, and passwordLogin
			// returns that object rather than null.
			if (loginResponse == null || responseData == null
					|| responseData.length <= 0)
				return;
			try {
				String str = new String(responseData, "utf-8");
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
				// Only the required login fields and kubinum are read here. kg_token, the gift
				// flags and unreadmails keep their defaults even when the answer carries them.
				if (loginResponse.isSuccess()) {
					JSONObject loginJson = json.getJSONObject("result");
					String userName = loginJson.getString("username");
					String nickName = loginJson.getString("nickname");
					String unixtime = loginJson.getString("unixtime");
					String token = loginJson.getString("token");
					// tempaccount and bindedphone are required; if either is missing,
					// passwordLogin returns null.
					int accountType = loginJson.getInt("tempaccount");
					String bindedphone = loginJson.getString("bindedphone");
					if (!loginJson.isNull("kubinum")) {
						String kubiNum = loginJson.getString("kubinum");
						// An empty kubinum keeps 0, and numeric text such as "3" becomes 3.0f.
						// Non-numeric text throws, which ends in a null result.
						if (!TextUtils.isEmpty(kubiNum)) {
							loginResponse.setKubiNum(Float.valueOf(kubiNum));
						}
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
}

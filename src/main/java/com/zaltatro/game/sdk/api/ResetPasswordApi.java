/*
 * Asks the server to set a new password for a user and returns the server's status strings in a
 * ResetPasswordResponse. resetPassword signs the parameters, encrypts the password and sends them
 * through KGHttpClient with a ResetPasswordResponsePackage. That package later copies code,
 * message, message_cn and prompt from the stored reply bytes into the response.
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

/**
 * 重置密码接口
 */
public class ResetPasswordApi {
	public static class ResetPasswordResponse extends BaseResponse {
	}

	/**
	 * Any exception, not only AppException, makes this return null. A reply that arrives but lacks
	 * one of the status keys returns a response with all four status fields unset.
	 */
	public ResetPasswordResponse resetPassword(int merchantId, long appId,String appKey, String userName, String password,String unixTime, String token) {

		ResetPasswordRequest usersRequest = new ResetPasswordRequest();
		ResetPasswordResponse respObj = new ResetPasswordResponse();
		ResponsePackage usersRespPack = new ResetPasswordResponsePackage();

		HashMap<String, Object> params = new HashMap<String, Object>();
		//设置参数
		params.put("MerchantId", merchantId); // 商户id
		params.put("AppId", appId); // 应用id
		params.put("UserName", UrlEncodeUtil.encode(userName, "gbk"));//用户名
		// The password is passed through PasswordUtils.encrypt and the result is URL-encoded as
		// GBK. unixTime and token are sent unchanged.
		params.put("password", UrlEncodeUtil.encode(PasswordUtils.encrypt(password), "GBK")); //用户密码
		params.put("UnixTime",unixTime); // 时间戳
		params.put("Token",token);
		params.put("Sign",SdkCommonUtils.generateSign(merchantId, appId, appKey));


		usersRequest.setParams(params);

		try {
			KGHttpClient.request(usersRequest, usersRespPack);
			usersRespPack.getResponseData(respObj);
		} catch (Exception e) {
			respObj = null;
		}

		return respObj;
	}

	static class ResetPasswordRequest extends BaseRequest {

		@Override
		public HttpEntity getPostRequestEntity() {

			return null;
		}

		@Override
		public String getUrl() {
			return "https://sdk.game.zaltatro.com/index.php?r=NewSdkKuGou/ResetPwdV2";
		}

		@Override
		public int getRequestType() {

			return 1;
		}
	}

	static class ResetPasswordResponsePackage implements ResponsePackage {

		/**
		 * Bytes stored by setContext. parseResponse returns without changes while this is null or
		 * empty.
		 */
		private byte data[];

		@Override
		public void getResponseData(Object o) {
			ResetPasswordResponse resetPasswordResponse = (ResetPasswordResponse) o;
			parseResponse(resetPasswordResponse);
		}

		@Override
		public void setContext(byte bytes[]) {
			data = bytes;
		}

		/**
		 * Copies the four status strings only after all four have been read, so one missing key
		 * leaves every one of them unset.
		 */
		public void parseResponse(ResetPasswordResponse resetPasswordResponse) {
			if (resetPasswordResponse == null || data == null)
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
				resetPasswordResponse.setCode(code);
				resetPasswordResponse.setMessage(message);
				resetPasswordResponse.setMessageCn(messageCn);
				resetPasswordResponse.setPrompt(prompt);

			} catch (Exception localException) {
			}
		}

	}

}

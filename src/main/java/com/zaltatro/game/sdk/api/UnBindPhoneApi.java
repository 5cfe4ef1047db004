/*
 * Asks the server to remove a mobile number bound to a user, given an SMS check code, and returns
 * the server's status strings in an UnBindPhoneResponse. unbindPhone builds the signed parameters
 * and runs them through KGHttpClient with an UnBindPhoneResponsePackage. That package parses its
 * stored reply bytes once getResponseData is called.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 解绑手机相关接口
 *
 */
public class UnBindPhoneApi {

	public static class UnBindPhoneResponse extends BaseResponse {
	}

	/**
	 * Any exception from the request yields null. Parse errors are swallowed inside the package,
	 * so they yield a response with unset status fields instead of null.
	 */
	public UnBindPhoneResponse unbindPhone(int merchantId, long appId, String appKey, String userName, String mobilePhone, String smsCheckCode) {

		UnBindPhoneRequest usersRequest = new UnBindPhoneRequest();
		UnBindPhoneResponse respObj = new UnBindPhoneResponse();
		ResponsePackage usersRespPack = new UnBindPhoneResponsePackage();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("MerchantId", merchantId); // 商户id
		params.put("AppId", appId); // 应用id
		params.put("UserName", UrlEncodeUtil.encode(userName, "gbk"));//用户名
		params.put("Mobile", mobilePhone); //手机号
		// Mobile and SmsCheckCode are sent without URL encoding, unlike UserName.
		params.put("SmsCheckCode", smsCheckCode);//验证码
		params.put("Sign", SdkCommonUtils.generateSign(merchantId, appId, appKey));

		usersRequest.setParams(params);

		try {
			KGHttpClient.request(usersRequest, usersRespPack);
			usersRespPack.getResponseData(respObj);
		} catch (Exception e) {
			respObj = null;
		}

		return respObj;
	}

	static class UnBindPhoneRequest extends BaseRequest {

		@Override
		public HttpEntity getPostRequestEntity() {

			return null;
		}

		@Override
		public String getUrl() {
			return "https://sdk.game.zaltatro.com/index.php?r=mobile/CancelBindMobile";
		}

		@Override
		public int getRequestType() {

			return 1;
		}
	}

	static class UnBindPhoneResponsePackage implements ResponsePackage {

		/**
		 * Set by setContext; this is the only input parseResponse reads.
		 */
		private byte data[];

		@Override
		public void getResponseData(Object o) {
			UnBindPhoneResponse unBindPhoneResponse = (UnBindPhoneResponse) o;
			parseResponse(unBindPhoneResponse);
		}

		@Override
		public void setContext(byte bytes[]) {
			data = bytes;
		}

		/**
		 * Decodes the body as UTF-8 and copies the four status strings only after all four have
		 * been read. An empty or null body, or a null response, leaves the object as constructed.
		 */
		public void parseResponse(UnBindPhoneResponse unBindPhoneResponse) {
			if (unBindPhoneResponse == null || data == null)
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
				unBindPhoneResponse.setCode(code);
				unBindPhoneResponse.setMessage(message);
				unBindPhoneResponse.setMessageCn(messageCn);
				unBindPhoneResponse.setPrompt(prompt);

			} catch (Exception localException) {
			}
		}

	}

}

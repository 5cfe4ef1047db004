/*
 * Binds a mobile number to a user account after an SMS check and reads back two layers of status.
 * bindPhone assembles the signed parameters and runs the call through KGHttpClient with a
 * BindPhoneResponsePackage. It then parses the stored body into a BindPhoneResponse. The outer
 * response block sets the base fields, and on success the result block sets the second code,
 * message and prompt.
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

public class BindPhoneApi {

	/**
	 * Returns null if the request or the parsing throws any exception. Otherwise it returns a
	 * response that may be only partly filled, because parse errors are swallowed inside the
	 * package.
	 */
	public BindPhoneResponse bindPhone(int merchantId, long appId,
			String userName, String mobilePhone, String appKey,
			String smsCheckCode) {
		BindPhoneRequest req = new BindPhoneRequest();
		BindPhoneResponse respObj = new BindPhoneResponse();
		ResponsePackage resp = new BindPhoneResponsePackage();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("MerchantId", merchantId);
		params.put("AppId", appId);
		// Only the user name is encoded with gbk; the mobile number and SMS code go through as
		// given.
		params.put("UserName", UrlEncodeUtil.encode(userName, "gbk"));
		params.put("Mobile", mobilePhone);
		params.put("SmsCheckCode", smsCheckCode);
		params.put("Sign",
				SdkCommonUtils.generateSign(merchantId, appId, appKey));
		req.setParams(params);

		try {
			KGHttpClient.request(req, resp);
			resp.getResponseData(respObj);
		} catch (Exception e) {
			respObj = null;
		}
		return respObj;
	}

	static class BindPhoneResponsePackage implements ResponsePackage {

		private byte[] data;

		@Override
		public void getResponseData(Object resp) {
			BindPhoneResponse bindPhoneResponse = (BindPhoneResponse) resp;
			parseResponse(bindPhoneResponse);
		}

		@Override
		public void setContext(byte[] respData) {
			this.data = respData;
		}

		public void parseResponse(BindPhoneResponse bindPhoneResponse) {
			if ((bindPhoneResponse == null) || (data == null)
					|| (data.length <= 0)) {
				return;
			}

			try {
				String jsonStr = new String(data, "utf-8");
				JSONObject jsonObj = new JSONObject(jsonStr);
				JSONObject jsonResp = jsonObj.getJSONObject("response");
				String code = jsonResp.getString("code");
				String message = jsonResp.getString("message");
				String messageCn = jsonResp.getString("message_cn");
				String prompt = jsonResp.getString("prompt");

				bindPhoneResponse.setCode(code);
				bindPhoneResponse.setMessage(message);
				bindPhoneResponse.setMessageCn(messageCn);
				bindPhoneResponse.setPrompt(prompt);

				// On success the result block carries its own code, message_cn and prompt. These
				// are kept in the separate *2 fields so they do not overwrite the outer header
				// values.
				if (bindPhoneResponse.isSuccess()) {
					JSONObject jsonResult = jsonObj.getJSONObject("result");
					String rcode = jsonResult.getString("code");
					String rmessage_cn = jsonResult.getString("message_cn");
					String rprompt = jsonResult.getString("prompt");

					bindPhoneResponse.setCode2(rcode);
					bindPhoneResponse.setMessageCn2(rmessage_cn);
					bindPhoneResponse.setPrompt2(rprompt);
				}

			} catch (Exception e) {

			}
		}
	}

	/**
	 * Holds the result-level status next to the header fields inherited from BaseResponse; the *2
	 * fields are set only by the package on success.
	 */
	public static class BindPhoneResponse extends BaseResponse {
		private String code2;
		private String messageCn2;
		private String prompt2;

		public void setCode2(String rcode) {
			this.code2 = rcode;
		}

		public void setMessageCn2(String rmessage_cn) {
			this.messageCn2 = rmessage_cn;
		}

		public void setPrompt2(String rprompt) {
			this.prompt2 = rprompt;
		}
	}

	static class BindPhoneRequest extends BaseRequest {

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "https://api.example/index.php?r=mobile/BindMobile";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
	}

}

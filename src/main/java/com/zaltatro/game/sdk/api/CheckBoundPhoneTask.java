package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Asks which phone an account has bound (mobile/CheckBoundMobile). Code "0" means none is bound;
 * code "23" means one is, and result.mobile holds it.
 */
public class CheckBoundPhoneTask {

	public static class CheckBoundPhoneResponse extends BaseResponse {
		private static final long serialVersionUID = 1L;

		private String boundPhone;

		public String getBoundPhone() {
			return boundPhone;
		}

		public void setBoundPhone(String boundPhone) {
			this.boundPhone = boundPhone;
		}
	}

	static class CheckBoundPhoneRequest extends BaseRequest {

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "https://sdk.game.example/index.php?r=mobile/CheckBoundMobile";
		}

		@Override
		public int getRequestType() {
			// A GET, so every param travels in the URL query.
			return 1;
		}
	}

	static class CheckBoundPhoneParser extends BaseResponsePackage<CheckBoundPhoneResponse> {

		/** The bound phone comes with code 23, which is not a success. */
		@Override
		public void parseResponse(CheckBoundPhoneResponse response) {
			super.parseResponse(response);
			// Code 23 is the only code that carries a phone; every other code leaves boundPhone
			// null.
			if ("23".equals(response.getCode())) {
				try {
					// super has already set the code. A body without result.mobile leaves only
					// boundPhone null.
					JSONObject result = new JSONObject(new String(data, "utf-8")).getJSONObject("result");
					response.setBoundPhone(result.getString("mobile"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/** Success means no phone is bound: there is nothing more to read. */
		@Override
		public void parseResult(CheckBoundPhoneResponse response, String result) {
		}
	}

	/**
	 * @return the answer, or null when the request failed
	 */
	public CheckBoundPhoneResponse checkBoundPhone(int merchantId, long appId, String appKey,
			String userName) {
		CheckBoundPhoneRequest req = new CheckBoundPhoneRequest();
		CheckBoundPhoneResponse respObj = new CheckBoundPhoneResponse();
		CheckBoundPhoneParser resp = new CheckBoundPhoneParser();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("MerchantId", merchantId);
		params.put("AppId", appId);
		// The user name is sent GBK-encoded, not in the UTF-8 of the one-argument encode.
		params.put("UserName", UrlEncodeUtil.encode(userName, "gbk"));
		params.put("Sign", SdkCommonUtils.generateSign(merchantId, appId, appKey));
		req.setParams(params);
		try {
			KGHttpClient.request(req, resp);
			resp.getResponseData(respObj);
		} catch (Exception e) {
			// A failure of the network or of any step in parsing gives null, never a response with
			// an error code.
			respObj = null;
		}
		return respObj;
	}
}

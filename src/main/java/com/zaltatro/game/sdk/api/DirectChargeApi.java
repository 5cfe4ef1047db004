/*
 * Submits a recharge order for a user and game server, then reads back the charge result and order
 * id. recharge copies the fields of a DirectChargeInfo into a signed parameter map and runs it
 * through KGHttpClient with a RechargeResponsePackage. That package fills a RechargeResponse from
 * the stored body. Header fields are set first, and the result block with code, msg and orderid is
 * read only when the header reports success.
 */
package com.zaltatro.game.sdk.api;

import android.text.TextUtils;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.entity.DirectChargeInfo;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class DirectChargeApi {

	/**
	 * Only an AppException is caught, and it turns the result into null. Parse failures are
	 * swallowed inside the package, so a non-null response can still be incomplete.
	 */
	public RechargeResponse recharge(DirectChargeInfo requestParams) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("MerchantId", requestParams.getMerchantId());
		params.put("AppId", requestParams.getAppId());
		params.put("mChannelId", requestParams.getChannelId());
		// The user name, the role and the two optional extensions are gbk-encoded; the other
		// values go into the map exactly as their getters return them.
		params.put("UserName",
				UrlEncodeUtil.encode(requestParams.getUserName(), "gbk"));
		params.put("OutOrderId", requestParams.getOutOrderId());
		params.put("GameId", requestParams.getGameId());
		params.put("ServerId", requestParams.getServerId());
		params.put("DirectCharge", requestParams.getDirectCharge());
		params.put("Money", requestParams.getMoney());
		params.put("ChargeType", requestParams.getChargeType());
		params.put("Role",
				UrlEncodeUtil.encode(requestParams.getRole(), "gbk"));
		params.put(
				"Sign",
				SdkCommonUtils.generateSign(requestParams.getMerchantId(),
						requestParams.getAppId(), requestParams.getAppKey()));
		// Extensions are added only when non-empty, so a null or empty value leaves that key out
		// of the request entirely.
		if (!TextUtils.isEmpty(requestParams.getExtension1())) {
			params.put("Extension1", UrlEncodeUtil.encode(requestParams.getExtension1(), "gbk"));
		}
		if (!TextUtils.isEmpty(requestParams.getExtension2())) {
			params.put("Extension2", UrlEncodeUtil.encode(requestParams.getExtension2(), "gbk"));
		}
		RechargeRequest requestPackage = new RechargeRequest();
		ResponsePackage responsePackage = new RechargeResponsePackage();
		RechargeResponse appsHttpResponse = new RechargeResponse();

		requestPackage.setParams(params);

		try {
			KGHttpClient.request(requestPackage, responsePackage);
			responsePackage.getResponseData(appsHttpResponse);
		} catch (AppException e) {
			e.printStackTrace();
			appsHttpResponse = null;
		}

		return appsHttpResponse;
	}

	/**
	 * This is an inner, non-static class tied to an enclosing DirectChargeApi. The result fields
	 * stay null unless the header reports success.
	 */
	public class RechargeResponse extends BaseResponse {

		private static final long serialVersionUID = 317187261252464570L;

		private String resultCode;

		private String resultMsg;

		private String orderId;

		public String getResultCode() {
			return resultCode;
		}

		public void setResultCode(String result_code) {
			this.resultCode = result_code;
		}

		public String getResultMsg() {
			return resultMsg;
		}

		public void setResultMsg(String result_msg) {
			this.resultMsg = result_msg;
		}

		public void setOrderId(String result_orderid) {
			this.orderId = result_orderid;
		}
	}

	private class RechargeRequest extends BaseRequest {

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "https://api.example/index.php?r=Recharge/Recharge";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
	}

	private class RechargeResponsePackage implements ResponsePackage {

		private byte[] data;

		@Override
		public void getResponseData(Object resp) {
			RechargeResponse response = (RechargeResponse) resp;
			parseResponse(response);

		}

		@Override
		public void setContext(byte[] respData) {
			this.data = respData;

		}

		public void parseResponse(RechargeResponse response) {
			if (data == null || data.length <= 0)
				return;

			try {
				// The bytes are decoded with the platform default charset, unlike the utf-8 used
				// in the other packages here. The full body is logged under the tag test.
				String respStr = new String(data);
				LogUtil.d("test", "respStr=" + respStr);

				JSONObject jsonObj = new JSONObject(respStr);
				JSONObject jsonResp = jsonObj.getJSONObject("response");
				String code = jsonResp.getString("code");
				String message = jsonResp.getString("message");
				String messageCn = jsonResp.getString("message_cn");
				String prompt = jsonResp.getString("prompt");
				response.setCode(code);
				response.setMessage(message);
				response.setMessageCn(messageCn);
				response.setPrompt(prompt);

				if (response.isSuccess()) {
					JSONObject jsonResult = jsonObj.getJSONObject("result");
					String rcode = jsonResult.getString("code");
					String rmsg = jsonResult.getString("msg");
					String rorderid = jsonResult.getString("orderid");
					response.setResultCode(rcode);
					response.setResultMsg(rmsg);
					response.setOrderId(rorderid);
				}
				// ok is set after the header is parsed, whether or not the header reports success.
				// Any exception before this line leaves ok unset.
				response.setOk(true);

			} catch (Exception e) {

			}
		}
	}
}

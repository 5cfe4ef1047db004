/*
 * Asks the server for the status of an existing charge order. queryRechargeStatus copies the
 * order's merchant, app, user, order id and charge type into parameters, GBK-encodes the user name
 * and signs with merchant, app and key. RechargeStatusRequest supplies the endpoint and request
 * type 1. RechargeStatusResponsePackage holds the body bytes from setContext and parses the JSON
 * envelope into RechargeStatusResult, reading the nested result only when the outer status
 * succeeds. The call returns null on AppException; parse failures are swallowed and leave ok
 * unset.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.entity.ChargeOrder;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * @Description: 查询充值状态
 */
public class RechargeStatusApi {
	
	/**
	 * 查询充值状态
	 */
	public RechargeStatusResult queryRechargeStatus(ChargeOrder order) {
		// Overwritten by a new result before the request, so null comes only from the catch below.
		RechargeStatusResult ret = null;
		
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("MerchantId", order.getMerchantId());				
		paramsMap.put("AppId", order.getAppId());
		paramsMap.put("UserName", UrlEncodeUtil.encode(order.getUserName(), "gbk"));
		paramsMap.put("OrderId", order.getOrderId());
		paramsMap.put("ChargeType", order.getChargeType());
        // The signature depends only on merchant, app and key, not on the order id, so every order
        // from the same app carries the same Sign.
        paramsMap.put("Sign", SdkCommonUtils.generateSign(order.getMerchantId(), order.getAppId(), order.getAppKey()));
		
		RechargeStatusRequest requestPackage = new RechargeStatusRequest();
		
		ResponsePackage responsePackage = new RechargeStatusResponsePackage();
		ret = new RechargeStatusResult();
		requestPackage.setParams(paramsMap);

		try {			
			KGHttpClient.request(requestPackage, responsePackage);
			responsePackage.getResponseData(ret);
		}catch (AppException e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}
	
	private class RechargeStatusRequest extends BaseRequest {
		
		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "https://sdk.game.zaltatro.com/index.php?r=Recharge/RechargeStatus";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
	}
	
	private class RechargeStatusResponsePackage implements ResponsePackage {
		
		private byte[] data;

		@Override
		public void getResponseData(Object obj) {
			parseResponse((RechargeStatusResult) obj);
		}

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}
		
		public void parseResponse(RechargeStatusResult response) {
			// A null or empty body returns the result with no fields set.
			if (data != null && data.length > 0) {
				try {
					String respStr = new String(data);					
					LogUtil.d("test", "respStr=" + respStr);				
					JSONObject jobj = new JSONObject(respStr);				
					JSONObject res = jobj.getJSONObject("response");
					response.setCode(res.getString("code"));
					response.setMessage(res.getString("message"));
					response.setMessageCn(res.getString("message_cn"));
					response.setPrompt(res.getString("prompt"));
					
					// The result carries two status codes: the outer one from BaseResponse decides
					// whether the nested one is read, and the nested one is kept separately as
					// resultCode, so a caller must check both.
					if (response.isSuccess()) {
						JSONObject result = jobj.getJSONObject("result");
						response.setResultCode(result.getString("code"));
						response.setResultMessageCn(result.getString("message_cn"));
						response.setResultPrompt(result.getString("prompt"));
					}
					
					response.setOk(true);
				}catch (Exception e) {
				}
			}			
		}
	}
	
	/**
	 * Stores the nested result's code, message_cn and prompt next to the envelope fields from
	 * BaseResponse; these fields stay null unless the outer status was a success.
	 */
	public class RechargeStatusResult extends BaseResponse {

		private static final long serialVersionUID = -5604268792096313374L;
		private String resultCode;
        private String resultMessageCn;
        private String resultPrompt;
        public String getResultCode() {
			return resultCode;
		}
		public void setResultCode(String resultCode) {
			this.resultCode = resultCode;
		}
		public void setResultMessageCn(String resultMessageCn) {
			this.resultMessageCn = resultMessageCn;
		}
		public String getResultPrompt() {
			return resultPrompt;
		}
		public void setResultPrompt(String resultPrompt) {
			this.resultPrompt = resultPrompt;
		}
	}

}

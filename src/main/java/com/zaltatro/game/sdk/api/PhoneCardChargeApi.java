/*
 * Submits a phone-card recharge order. recharge maps the fields of PhoneCardChargeInfo into
 * request parameters, GBK-encoding the free-text ones, and adds the two extensions only when they
 * are non-empty. RechargeRequest supplies the endpoint and request type 1. RechargeResponsePackage
 * keeps the bytes given by setContext and, on getResponseData, parses the JSON envelope into
 * RechargeResult, reading the order details only when the outer status reports success. recharge
 * returns null on AppException.
 */
package com.zaltatro.game.sdk.api;

import android.text.TextUtils;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.entity.PhoneCardChargeInfo;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * @Description: 手机充值接口调用
 */
public class PhoneCardChargeApi {

	/**
	 * 充值接口
	 */
	public RechargeResult recharge(PhoneCardChargeInfo info) {
		// Replaced by a fresh result before the request, so null is returned only from the catch.
		RechargeResult ret = null;
		
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		// info must be non-null because its getters are called directly.
		paramsMap.put("MerchantId", info.getMerchantId());				
		paramsMap.put("AppId", info.getAppId());
		paramsMap.put("mChannelId", info.getChannelId());
		paramsMap.put("UserName", UrlEncodeUtil.encode(info.getUserName(), "gbk"));
		paramsMap.put("OutOrderId", info.getOutOrderId());
		paramsMap.put("GameId", info.getGameId());
		
		paramsMap.put("ServerId", info.getServerId());
		paramsMap.put("DirectCharge", info.getDirectCharge());
		paramsMap.put("Money", info.getMoney());
		paramsMap.put("ChargeType", info.getChargeType());
		
		paramsMap.put("Role", UrlEncodeUtil.encode(info.getRole(), "gbk"));
		paramsMap.put("PhoneCardType", info.getPhoneCardType());
		paramsMap.put("PhoneCardId", info.getPhoneCardId());
		// PhoneCardId and PhoneCardPwd go in as given, without the GBK encoding applied to
		// UserName and Role.
		paramsMap.put("PhoneCardPwd", info.getPhoneCardPwd());
		
        paramsMap.put("Sign", SdkCommonUtils.generateSign(info.getMerchantId(), info.getAppId(), info.getAppKey()));
        // TextUtils.isEmpty is true for both null and "", so in either case the key is left out
        // entirely rather than sent blank.
        if (!TextUtils.isEmpty(info.getExtension1())) {
        	paramsMap.put("Extension1", UrlEncodeUtil.encode(info.getExtension1(), "gbk"));
        }
        if (!TextUtils.isEmpty(info.getExtension2())) {
        	paramsMap.put("Extension2", UrlEncodeUtil.encode(info.getExtension2(), "gbk"));
        }
		
		RechargeRequest requestPackage = new RechargeRequest();
		
		ResponsePackage responsePackage = new RechargeResponsePackage();
		ret = new RechargeResult();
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
	
	private class RechargeRequest extends BaseRequest {
		
		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "https://sdk.game.zaltatro.com/index.php?r=Recharge/Recharge";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
	}
	
	private class RechargeResponsePackage implements ResponsePackage {
		
		private byte[] data;

		@Override
		public void getResponseData(Object obj) {
			parseResponse((RechargeResult) obj);
		}

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}
		
		public void parseResponse(RechargeResult response) {
			if (data != null && data.length > 0) {
				try {
					// Decoded with the platform default charset, unlike the explicit UTF-8 used in
					// ModifyPasswordApi.
					String respStr = new String(data);					
					LogUtil.d("test", "respStr=" + respStr);				
					JSONObject jobj = new JSONObject(respStr);				
					JSONObject res = jobj.getJSONObject("response");
					response.setCode(res.getString("code"));
					response.setMessage(res.getString("message"));
					response.setMessageCn(res.getString("message_cn"));
					response.setPrompt(res.getString("prompt"));
					
					// code, msg and orderid are read only on success; a missing key jumps to the
					// empty catch, so setOk(true) is skipped even though the outer status fields
					// are already set.
					if (response.isSuccess()) {
						JSONObject result = jobj.getJSONObject("result");
						response.setResultCode(result.getString("code"));
						response.setResultMsg(result.getString("msg"));
						response.setOrderId(result.getString("orderid"));
					}
					
					response.setOk(true);
				}catch (Exception e) {
				}
			}			
		}
	}

	/**
	 * Holds the inner result code, message and order id, alongside the envelope status inherited
	 * from BaseResponse; resultCode has a setter but no getter here.
	 */
	public class RechargeResult extends BaseResponse {
		
		private static final long serialVersionUID = -1799552377648305451L;
		
        private String orderId;
        private String resultCode;
        private String resultMsg;

        public void setResultCode(String result_code) {
            this.resultCode = result_code;
        }

		public String getResultMsg() {
			return resultMsg;
		}

		public void setResultMsg(String resultMsg) {
			this.resultMsg = resultMsg;
		}

		public String getOrderId() {
			return orderId;
		}

		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}
    }

}

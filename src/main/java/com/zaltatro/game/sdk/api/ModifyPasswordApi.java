/*
 * Sends a password change. The old and new passwords are each encrypted by PasswordUtils and GBK
 * URL-encoded, the request is signed from merchant, app and key, and it goes out through
 * KGHttpClient. The response package stores the body bytes and copies the four status fields into
 * ModifyPasswordResult. This parser never calls setOk, and the caller's catch takes any Exception
 * rather than only AppException.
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
 * @Description: 修改密码
 */
public class ModifyPasswordApi {

	/**
	 * @Description: 修改密码
	 */
	public ModifyPasswordResult modifyPassword(int merchantId, long appId, String userName,
            String oldPwd, String newPwd, String appKey) {
		ModifyPasswordRequest req = new ModifyPasswordRequest();
		ModifyPasswordResult respObj = new ModifyPasswordResult();
		ResponsePackage resp = new ModifyPasswordResponsePackage();
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("MerchantId", merchantId);
		params.put("AppId", appId);
        params.put("UserName", UrlEncodeUtil.encode(userName,"gbk"));
        params.put("OldPassword", UrlEncodeUtil.encode(PasswordUtils.encryptPassword(oldPwd), "GBK"));
        params.put("NewPassword", UrlEncodeUtil.encode(PasswordUtils.encryptPassword(newPwd), "GBK"));
        
		params.put("Sign", SdkCommonUtils.generateSign(merchantId, appId, appKey));
		
		req.setParams(params);
		
		try {
			KGHttpClient.request(req, resp);
			resp.getResponseData(respObj);
		} catch (Exception e) {
			respObj = null;
		}
		
		return respObj;
	}
	
	/**
	 * Has no fields of its own; code, message, message_cn and prompt are held by BaseResponse.
	 */
	public static class ModifyPasswordResult extends BaseResponse {
	}
	
	static class ModifyPasswordRequest extends BaseRequest {

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "https://sdk.game.zaltatro.com/index.php?r=NewSdkKuGou/ModifyPwd";
		}

		@Override
		public int getRequestType() {
			return 1;
		}

	}
	
	static class ModifyPasswordResponsePackage implements ResponsePackage {
		
		private byte[] data;

		@Override
		public void getResponseData(Object obj) {
			parseResponse((ModifyPasswordResult) obj);
		}

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}
		
		public void parseResponse(ModifyPasswordResult modifyPasswordResponse) {
			// A null target or a missing or empty body leaves the result untouched.
			if (modifyPasswordResponse != null && data != null && data.length > 0) {
				try {
					// The body is decoded explicitly as UTF-8 rather than with the platform
					// default.
					String json = new String(data, "utf-8");					
					JSONObject obj = new JSONObject(json);					
					JSONObject res = obj.getJSONObject("response");

					// All four values are read before any setter runs, so one missing key leaves
					// the result fully unchanged instead of half-filled.
					String code = res.getString("code");
					String message = res.getString("message");
					String messageCn = res.getString("message_cn");
					String prompt = res.getString("prompt");
                    
					modifyPasswordResponse.setCode(code);
					modifyPasswordResponse.setMessage(message);
					modifyPasswordResponse.setMessageCn(messageCn);
					modifyPasswordResponse.setPrompt(prompt);
				} catch (Exception e) {
				}
			}
		}
	}
}

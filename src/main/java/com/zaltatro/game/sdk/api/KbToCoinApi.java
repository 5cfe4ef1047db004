/*
 * Exchanges an amount from a user's balance into game coin on the server and reports the outcome.
 * exchangeKbToCoin copies a PayRequest into a parameter map, encoding its text fields as GBK and
 * adding a signature and a password whose form depends on source. It then runs KbToCoinRequest
 * through KGHttpClient and lets KbToCoinResponseParser fill a KbToCoinResponse. The parser holds
 * the raw bytes from setContext until getResponseData is called. The method returns null only when
 * the exchange throws AppException.
 */
package com.zaltatro.game.sdk.api;

import android.text.TextUtils;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.entity.PayRequest;
import com.zaltatro.game.sdk.utils.PasswordUtils;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

public class KbToCoinApi {
	
	public KbToCoinResponse exchangeKbToCoin(PayRequest requestParams){
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		params.put("MerchantId",requestParams.getMerchantId());//厂商唯一标号
		params.put("AppId",requestParams.getAppId());//游戏唯一标号
		params.put("UserName", UrlEncodeUtil.encode(requestParams.getUserName(), "gbk"));// 会员名
		params.put("OutOrderId",requestParams.getOutOrderId());// 厂商订单id
		params.put("GameId",requestParams.getGameId());// 游戏id
		params.put("ServerId",requestParams.getServerId());// 游戏服务器id 
		params.put("Kubinum",requestParams.getMoney());// 酷币数额，不是人民币
		params.put("Role", UrlEncodeUtil.encode(requestParams.getRole(), "gbk"));// 扮演的角色
		
		// Unlike the gift call, the sign goes out exactly as generateSign returns it, with no
		// lowercasing.
		String sign = SdkCommonUtils.generateSign(requestParams.getMerchantId(),requestParams.getAppId(),requestParams.getAppKey());
		params.put("Sign",sign);
		
		params.put("source", requestParams.getSource());
		// With source 0 the password is hashed by PasswordUtils and then GBK-encoded. Any other
		// source sends it unchanged, together with the token app id as TappId.
		if(requestParams.getSource() == 0){
			//获取密码并加密
			String pwdMd5 = PasswordUtils.encryptPassword(requestParams.getPassword());
			//再用urlEncode编码
			pwdMd5 = UrlEncodeUtil.encode(pwdMd5, "GBK");
			params.put("Password",pwdMd5);
		}else{
			params.put("Password",requestParams.getPassword());
			params.put("TappId",requestParams.getKugouTokenAppId()); // token 中的AppId
		}
		
		// Extensions are sent only when non-empty, so a null or "" value leaves the key out of the
		// request.
		if (!TextUtils.isEmpty(requestParams.getExtension1())) {
			params.put("Extension1",UrlEncodeUtil.encode(requestParams.getExtension1(), "gbk"));
		}
		if (!TextUtils.isEmpty(requestParams.getExtension2())) {
			params.put("Extension2",UrlEncodeUtil.encode(requestParams.getExtension2(), "gbk"));
		}
		
		KbToCoinRequest request = new KbToCoinRequest();
		ResponsePackage responsePackage = new KbToCoinResponseParser();
		KbToCoinResponse response = new KbToCoinResponse();
		request.setParams(params);
		// Only the network exchange is guarded. An exception thrown while the parameters above are
		// built reaches the caller.
		try {
			KGHttpClient.request(request, responsePackage);
			responsePackage.getResponseData(response);
		} catch (AppException e) {
			e.printStackTrace();
			response = null;
		}
		return response;
	}
	private class KbToCoinRequest extends BaseRequest{

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "https://sdk.game.zaltatro.com/index.php?r=NewSdkKuGou/Kbtocoin";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
		
	}
	
	private class KbToCoinResponseParser implements ResponsePackage {

		private byte[] responseData;

		@Override
		public void getResponseData(Object data) {
			parseResponse((KbToCoinResponse) data);
		}

		@Override
		public void setContext(byte[] data) {
			responseData = data;

		}

		public void parseResponse(KbToCoinResponse response) {
			// Empty or missing bytes leave the response untouched, ok included.
			if (responseData == null || responseData.length <= 0)
				return;
			try {
				// This decodes with the platform's default charset, whereas the login and message
				// parsers decode as utf-8.
				String str = new String(responseData);
				LogUtil.d("test", "respStr="+str);
				JSONObject json = new JSONObject(str);
				JSONObject resp = json.getJSONObject("response");
				response.setCode(resp.getString("code"));
				response.setMessage(resp.getString("message"));
				response.setMessageCn(resp.getString("message_cn"));
				response.setPrompt(resp.getString("prompt"));
				// The result block is read only on success. kbleft is optional, and when it is
				// null or absent kbLeft keeps its "" default.
				if(response.isSuccess()){
					JSONObject result = json.getJSONObject("result");
					response.setResultCode(result.getString("code"));
					response.setResultMessage(result.getString("message"));
					if(!result.isNull("kbleft")){
						response.setKbLeft(result.getString("kbleft"));
					}
						
				}
				
				// This line is reached only when every required key parsed. The empty catch drops
				// any failure silently, so ok stays unset.
				response.setOk(true);
				
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * This is an inner, non-static class, so an instance needs an enclosing KbToCoinApi, which
	 * exchangeKbToCoin provides.
	 */
	public class KbToCoinResponse extends BaseResponse{
		
		private static final long serialVersionUID = -1982675518433005547L;
		private String resultCode;//result的code;
		private String resultMessage;//result 的message;
		private String kbLeft = "";//剩余酷币数量
		
		public String getResultCode() {
			return resultCode;
		}
		public void setResultCode(String result_code) {
			resultCode = result_code;
		}
		public String getResultMessage() {
			return resultMessage;
		}
		public void setResultMessage(String result_message) {
			resultMessage = result_message;
		}
		public String getKbLeft() {
			return kbLeft;
		}
		public void setKbLeft(String leftKubi) {
			kbLeft = leftKubi;
		}
		
	}
}

/*
 * Asks the server to hand a gift bag to a user and turns its JSON answer into a GiftBagResponse.
 * receiveGift puts merchant, app and gift ids, the GBK-encoded user name, getMachineSn's value as
 * imei and a signature into a parameter map. It hands the map to GiftRequest, runs it through
 * KGHttpClient, then has GiftResponseParser fill a fresh GiftBagResponse. An AppException from
 * that exchange makes the method return null.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.entity.GiftBagResponse;
import com.zaltatro.game.sdk.entity.GiftInfo;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

public class GiftApi {

	public GiftBagResponse receiveGift(int merchantId,long appId,String appKey,long giftId,String username){
			
		GiftBagResponse baseResponseObj = null;
		try {
			
			HashMap<String, Object> requestParams = new HashMap<String, Object>();
			requestParams.put("merchantid",merchantId);
			requestParams.put("appid",appId);
			requestParams.put("giftid",giftId);
			requestParams.put("username", UrlEncodeUtil.encode(username, "GBK"));
			requestParams.put("imei", SdkCommonUtils.getMachineSn(SdkCore.getAppContext()));

//			生成签名
			String sign = SdkCommonUtils.generateSign(merchantId,appId, appKey);
			// The signature depends only on merchant id, app id and key, not on the gift or the
			// user, and it is sent lowercased.
			requestParams.put("sign", sign.toLowerCase());

			GiftRequest request = new GiftRequest();
			ResponsePackage responsePackage = new GiftResponseParser();
			baseResponseObj = new GiftBagResponse();
			request.setParams(requestParams);
			// The request must run before getResponseData, because the parser can only fill the
			// object from the answer that the client handed it.
			KGHttpClient.request(request, responsePackage);
			responsePackage.getResponseData(baseResponseObj);
			
		} catch (AppException e) {
			e.printStackTrace();
			baseResponseObj = null;
		}
		return baseResponseObj;
	}
	
	class GiftRequest extends BaseRequest {
		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}
		@Override
		public String getUrl() {
			return "https://sdk.game.zaltatro.com/index.php?r=Gift/GiftsReceive";
		}
		@Override
		public int getRequestType() {
			return 1;
		}
	}
	
	 class GiftResponseParser extends BaseResponsePackage<GiftBagResponse> {
         @Override
         public void parseResult(GiftBagResponse objectResponse, String result) {
		  try {
	                 JSONObject obj = new JSONObject(result);
	                 JSONObject resultObj = obj.getJSONObject("result");
	                 
	                 GiftInfo gift = new GiftInfo();
	                 gift.setExtStatus(resultObj.getInt("extstatus"));
	                 gift.setExistsCardNumber(resultObj.getString("existscardnumber"));
	         
	                 objectResponse.setStatus(resultObj.getInt("status"));
	                 objectResponse.setGift(gift);
	                 // setOk(true) is reached only when status, extstatus and existscardnumber all
	                 // parse. A missing key lands in the catch, which prints the error and leaves
	                 // ok unset, but keeps any fields already set.
	                 objectResponse.setOk(true);
	        } catch (Exception e) {
	                 e.printStackTrace();
	        }
         }
	}
	 
}

/*
 * Queries the TaoHao gift for a user and a gift id, returning a GiftResponse with a status and a
 * GiftInfo. queryTaoHao builds signed parameters, using the device serial as imei, and runs the
 * request through KGHttpClient.request. TaoHaoResponse.parseResult then parses the reply from the
 * JSON string that the BaseResponsePackage base passes in. Only an AppException yields null.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.entity.GiftInfo;
import com.zaltatro.game.sdk.entity.GiftResponse;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class TaoHaoGiftClient {
	public GiftResponse queryTaoHao(int merchantId, long appId, String appKey,
			long giftId, String userName) {
		GiftResponse giftResponse = null;
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("merchantid", merchantId);
			params.put("appid", appId);
			params.put("giftid", giftId);
			params.put("username", UrlEncodeUtil.encode(userName, "GBK"));
			// The imei value comes from SdkCommonUtils.getMachineSn using the SDK application
			// context, not from a caller argument.
			params.put("imei",
					SdkCommonUtils.getMachineSn(SdkCore.getAppContext()));
			//request sign
			params.put("sign", SdkCommonUtils
					.generateSign(merchantId, appId, appKey).toLowerCase());

			TaoHaoRequest requestPackage = new TaoHaoRequest();
			ResponsePackage responsePackage = new TaoHaoResponse();
			giftResponse = new GiftResponse();
			requestPackage.setParams(params);

			KGHttpClient.request(requestPackage, responsePackage);
			responsePackage.getResponseData(giftResponse);
		} catch (AppException e) {
			e.printStackTrace();
			giftResponse = null;
		}
		return giftResponse;
	}

	class TaoHaoRequest extends BaseRequest {

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public int getRequestType() {
			return 1;
		}

		@Override
		public String getUrl() {
			return "https://sdk.game.example/index.php?r=Gift/TaoHao";
		}
	}

	class TaoHaoResponse extends BaseResponsePackage<GiftResponse> {

		@Override
		public void parseResult(GiftResponse response, String json) {
			// Reads only the result object. Any missing key throws, the exception is printed, and
			// ok is left unset.
			try {
				// 结果信息
				JSONObject jsonObj = new JSONObject(json);
				JSONObject resultObj = jsonObj.getJSONObject("result");

				GiftInfo gift = new GiftInfo();

				gift.setExtStatus(resultObj.getInt("extstatus"));
				gift.setExistsCardNumber(resultObj.getString("existscardnumber"));

				// The status goes on the response itself, while extstatus and existscardnumber go
				// on the attached GiftInfo.
				response.setStatus(resultObj.getInt("status"));// 领取结果
				response.setGift(gift);
				response.setOk(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

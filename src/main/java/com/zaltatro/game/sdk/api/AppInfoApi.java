/*
 * Fetches one game's detail record from the server and maps it onto an AppInfoResponse.
 * queryAppInfo builds the signed parameter map and hands an AppInfoRequest and an
 * AppInfoResponsePackage to KGHttpClient.request. It then asks the package to fill the response
 * object. The package keeps the raw body bytes passed to setContext. Its parseResponse reads the
 * response header block first, and reads the result block into a GameDetailInfo only when the
 * header reports success.
 */
package com.zaltatro.game.sdk.api;

import android.text.TextUtils;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.entity.GameDetailInfo;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/***
 * 获取游戏详情
 */
public class AppInfoApi {

	/**
	 * Returns null only when an AppException is thrown. A body that is missing or fails to parse
	 * still gives a non-null response whose fields are at their defaults or only partly filled.
	 */
	public AppInfoResponse queryAppInfo(int merchantId, long appId,
			String appKey, long gameId) {
		AppInfoRequest requestPackage;
		ResponsePackage responsePackage;
		AppInfoResponse appsHttpResponse = null;
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("MerchantId", merchantId);
			params.put("AppId", appId);
			params.put("GameId", gameId);
			// The app key is not sent as its own parameter; it only feeds the signature, which is
			// built from the merchant id, app id and key.
			params.put("Sign",
					SdkCommonUtils.generateSign(merchantId, appId, appKey));

			requestPackage = new AppInfoRequest();
			responsePackage = new AppInfoResponsePackage();
			appsHttpResponse = new AppInfoResponse();

			requestPackage.setParams(params);
			KGHttpClient.request(requestPackage, responsePackage);
			// parseResponse reads the bytes stored through setContext, so this must come after the
			// request; if no bytes are stored, the response is returned unchanged.
			responsePackage.getResponseData(appsHttpResponse);
		} catch (AppException e) {
			e.printStackTrace();
			appsHttpResponse = null;
		}
		return appsHttpResponse;
	}

	/**
	 * This is a non-static inner class, so each instance needs an enclosing AppInfoApi. appInfo
	 * stays null unless the header reports success and every result field parses.
	 */
	public class AppInfoResponse extends BaseResponse {
		private static final long serialVersionUID = -589531768091264866L;

		private GameDetailInfo appInfo;

		public GameDetailInfo getAppInfo() {
			return appInfo;
		}

		public void setAppInfo(GameDetailInfo appInfo) {
			this.appInfo = appInfo;
		}
	}

	private class AppInfoRequest extends BaseRequest {

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "https://api.example/index.php?r=game/gameInfo";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
	}

	private class AppInfoResponsePackage implements ResponsePackage {

		private byte[] data;

		@Override
		public void getResponseData(Object resp) {
			AppInfoResponse response = (AppInfoResponse) resp;
			parseResponse(response);
		}

		@Override
		public void setContext(byte[] respData) {
			this.data = respData;

		}

		public void parseResponse(AppInfoResponse response) {
			if (data == null || data.length <= 0)
				return;

			try {
				String jsonStr = new String(data, "utf-8");
				JSONObject jsonObj = new JSONObject(jsonStr);
				JSONObject jsonResp = jsonObj.getJSONObject("response");
				String code = jsonResp.getString("code");
				String message = jsonResp.getString("message");
				String messageCn = jsonResp.getString("message_cn");
				String prompt = jsonResp.getString("prompt");
				response.setCode(code);
				response.setMessage(message);
				response.setMessageCn(messageCn);
				response.setPrompt(prompt);

				// The header fields are copied before this check, so a failed call still carries
				// its code and messages; the result block is read only on success.
				if (response.isSuccess()) {
					JSONObject jsonResult = jsonObj.getJSONObject("result");

					GameDetailInfo appInfo = new GameDetailInfo();
					appInfo.setAdapt(jsonResult.getString("adapt"));
					appInfo.setCoinName(jsonResult.getString("coinname"));
					appInfo.setCompany(jsonResult.getString("company"));
					appInfo.setDate(jsonResult.getString("date"));
					appInfo.setExchangeRatio(jsonResult
							.getInt("exchangeratio"));
					appInfo.setGameId(jsonResult.getInt("gameid"));
					appInfo.setGameName(jsonResult.getString("gamename"));
					appInfo.setInstallPath(jsonResult.getString("installpath"));
					appInfo.setIntroduce(jsonResult.getString("introduce"));
					appInfo.setKubitocoin(jsonResult.getString("kubitocoin"));
					appInfo.setLang(jsonResult.getString("lang"));
					appInfo.setMoney(jsonResult.getString("money"));
					appInfo.setPackageName(jsonResult.getString("packagename"));
					appInfo.setRecommend(jsonResult.getInt("recommend"));
					appInfo.setSize(jsonResult.getLong("size"));
					appInfo.setThumbnail(jsonResult.getString("thumbnail"));
					appInfo.setType(jsonResult.getString("type"));
					appInfo.setVersion(jsonResult.getString("version"));
					// screenshot holds URLs joined by '|'. For example, 'a|b' gives two entries
					// and an empty string gives a zero-length array; split also drops trailing
					// empty pieces.
					String img = jsonResult.getString("screenshot");
					String[] imgUrls = null;
					if (TextUtils.isEmpty(img)) {
						imgUrls = new String[0];
					} else {
						imgUrls = img.split("\\|");
					}
					appInfo.setImgUrls(imgUrls);
					appInfo.setBbsUrl(jsonResult.getString("bbsurlonmobile"));
					response.setAppInfo(appInfo);
				}
				// This line runs whether or not the call succeeded, but only if every read above
				// worked. A missing key or a value of the wrong type jumps to the catch and leaves
				// ok unset.
				response.setOk(true);
			} catch (Exception e) {

			}
		}
	}
}

/*
 * Fetches game details for a charge, such as game name, coin name, exchange ratio, money and the
 * kubi-to-coin rate. getGameInfo builds signed parameters from KubiChargeParams and passes a
 * GameInfoRequest and a GameInfoResponse to KGHttpClient.request, which hands the reply bytes to
 * setContext. The bytes are then parsed into a GameInfoResult. An AppException from the request
 * yields null, while parse failures are swallowed and the result object is still returned.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.entity.KubiChargeParams;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class GameInfoClient {

	public GameInfoResult getGameInfo(KubiChargeParams requestParams) {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("MerchantId", requestParams.getMerchantId());
		params.put("AppId", requestParams.getAppId());
		params.put("GameId", requestParams.getGameId());
		// For a kubi charge the amount from getMoney is sent as Kubinum with no ChargeType;
		// otherwise it is sent as Money along with ChargeType.
		if(requestParams.isKubi()) {
			params.put("Kubinum", requestParams.getMoney());
		} else {
			params.put("Money",requestParams.getMoney());
			params.put("ChargeType", requestParams.getChargeType());
		}
		params.put("Sign", SdkCommonUtils.generateSign(
				requestParams.getMerchantId(), requestParams.getAppId(),
				requestParams.getAppKey()));

		GameInfoRequest requestPackage = new GameInfoRequest();
		ResponsePackage responsePackage = new GameInfoResponse();
		GameInfoResult appsHttpResponse = new GameInfoResult();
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
	 * 游戏信息result
	 */
	public class GameInfoResult extends BaseResponse {

		private static final long serialVersionUID = -5905989827340308810L;

		private String gameId;

		private String gameName;

		private String exchangeRatio;

		private String coinName;
		
		private String money;
		
		private String kubiToCoin;

		public void setGameId(String gameId) {
			this.gameId = gameId;
		}

		public void setGameName(String gameName) {
			this.gameName = gameName;
		}

		public void setExchangeRatio(String exchangeRatio) {
			this.exchangeRatio = exchangeRatio;
		}

		public void setCoinName(String coinName) {
			this.coinName = coinName;
		}

		public String getMoney() {
			return money;
		}

		public void setMoney(String money) {
			this.money = money;
		}

		public String getKubiToCoin() {
			return kubiToCoin;
		}

		public void setKubiToCoin(String kubiToCoin) {
			this.kubiToCoin = kubiToCoin;
		}
		

	}

	/**
	 * 游戏信息request
	 */
	private class GameInfoRequest extends BaseRequest {

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "https://sdk.game.example/index.php?r=Game/GameInfo";
		}

		@Override
		public int getRequestType() {
			return 1;
		}

	}

	/**
	 * 游戏信息response
	 */
	private class GameInfoResponse implements ResponsePackage {

		private byte[] data;

		@Override
		public void getResponseData(Object result) {
			parseResponse((GameInfoResult) result);
		}

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		public void parseResponse(GameInfoResult response) {
			// An empty or unset body returns before setOk, so the result keeps its default state.
			if (data == null || data.length <= 0) {
				return;
			}
			try {
				// Decodes with the platform default charset, unlike the other parsers here, which
				// name UTF-8 explicitly.
				String respStr = new String(data);
				LogUtil.d("test", "respStr=" + respStr);
				JSONObject jsonObj = new JSONObject(respStr);

				// Parse response bodys
				JSONObject jsonResp = jsonObj.getJSONObject("response");
				response.setCode(jsonResp.getString("code"));
				response.setMessage(jsonResp.getString("message"));
				response.setMessageCn(jsonResp.getString("message_cn"));
				response.setPrompt(jsonResp.getString("prompt"));

				// Read & Set detail data
				if (response.isSuccess()) {
					JSONObject jsonResult = jsonObj.getJSONObject("result");
					response.setGameId(jsonResult.getString("gameid"));
					response.setGameName(jsonResult.getString("gamename"));
					response.setExchangeRatio(jsonResult
							.getString("exchangeratio"));
					response.setCoinName(jsonResult.getString("coinname"));
					response.setMoney(jsonResult.getString("money"));
					response.setKubiToCoin(jsonResult.getString("kubitocoin"));
				}
				// Reached whenever the JSON parse and any success-branch reads complete, including
				// for a failure code. The ok flag therefore marks a reply that was read, not a
				// successful one, and any exception skips it.
				response.setOk(true);

			} catch (Exception e1) {
			}
		}

	}

}

/*
 * Asks the server to assign an account for a merchant, app, channel, game and server, and turns
 * the JSON reply into a DistributeAccountResult. distributeAccount builds the signed parameter map
 * and passes a DistributeAccountRequest and a DistributeAccountResponse to KGHttpClient.request,
 * which supplies the raw body through setContext. getResponseData then parses that body into the
 * result object. The caller gets null only if an exception leaves the request or the
 * getResponseData call; parse errors caught inside parseResponse still return a partly filled
 * result.
 */
package com.zaltatro.game.sdk.api;

import android.text.TextUtils;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 获取分配的帐号
 * */
public class DistributeAccountClient {

	public static class DistributeAccountResult extends BaseResponse {
		private static final long serialVersionUID = 1L;
		private String userName;
		private String nickName;
		private String unixtime;
		private String token;
		/**
		 * Stays 0 unless the reply carries both hasgift and cangetgift as non-null values; the two
		 * flags are set together or not at all.
		 */
		private int hasGift;
		private int canGetGift;
		/**
		 * Stays 0 when kubinum is absent, null or an empty string; otherwise it is parsed from its
		 * string form, so "12.5" becomes 12.5f.
		 */
		private float kubiNum;

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getUnixtime() {
			return unixtime;
		}

		public void setUnixtime(String unixtime) {
			this.unixtime = unixtime;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public int getHasGift() {
			return hasGift;
		}

		public void setHasGift(int hasgift) {
			this.hasGift = hasgift;
		}

		public int getCanGetGift() {
			return canGetGift;
		}

		public void setCanGetGift(int cangetgift) {
			this.canGetGift = cangetgift;
		}

		public float getKubiNum() {
			return kubiNum;
		}

		public void setKubiNum(float kubiNum) {
			this.kubiNum = kubiNum;
		}

	}

	/**
	 * 请求
	 */
	static class DistributeAccountRequest extends BaseRequest {

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "https://sdk.game.example/index.php?r=User/DistributeAccount";
		}

		@Override
		public int getRequestType() {
			return 1;
		}

	}

	/**
	 * 响应
	 */
	static class DistributeAccountResponse implements ResponsePackage {

		private byte[] mData;

		@Override
		public void getResponseData(Object result) {
			// The cast expects a DistributeAccountResult; any other type throws
			// ClassCastException, which distributeAccount turns into a null return.
			parseResponse((DistributeAccountResult) result);
		}

		@Override
		public void setContext(byte[] data) {
			// Must run before getResponseData; until then mData is null and parsing does nothing.
			this.mData = data;
		}

		public void parseResponse(DistributeAccountResult accountResponse) {
			// A null target or an empty body leaves the result untouched, so its code and other
			// fields keep their defaults.
			if (accountResponse == null || mData == null || mData.length <= 0) {
				return;
			}
			try {
				String jsonStr = new String(mData, "utf-8");
				// 响应中含有token，不记录内容
				LogUtil.d("test", "DistributeAccount: length=" + jsonStr.length());

				JSONObject jsonObj = new JSONObject(jsonStr);
				JSONObject jsonResp = jsonObj.getJSONObject("response");
				String code = jsonResp.getString("code");
				String message = jsonResp.getString("message");
				String messageCn = jsonResp.getString("message_cn");
				String prompt = jsonResp.getString("prompt");

				accountResponse.setCode(code);
				accountResponse.setMessage(message);
				accountResponse.setMessageCn(messageCn);
				accountResponse.setPrompt(prompt);

				// The result block is read only when the code set just above counts as success in
				// BaseResponse; on failure only the four status strings are filled.
				if (accountResponse.isSuccess()) {
					JSONObject jsonResult = jsonObj.getJSONObject("result");
					String userName = jsonResult.getString("username");
					String nickName = jsonResult.getString("nickname");
					String unixtime = jsonResult.getString("unixtime");
					String token = jsonResult.getString("token");
					// isNull is true both for an absent key and for a JSON null, so either case
					// skips the gift flags.
					if(!jsonResult.isNull("hasgift") && !jsonResult.isNull("cangetgift")) {
						int hasgift = jsonResult.getInt("hasgift");
						int cangetgift = jsonResult.getInt("cangetgift");
						accountResponse.setHasGift(hasgift);
						accountResponse.setCanGetGift(cangetgift);
					}
					if(!jsonResult.isNull("kubinum")) {
						String kubiNum = jsonResult.getString("kubinum");
						if(!TextUtils.isEmpty(kubiNum)) {
							accountResponse.setKubiNum(Float.valueOf(kubiNum));
						}
					}
					
					// These four setters run after the gift and kubinum reads, so an exception
					// there (for example kubinum "abc" failing in Float.valueOf) reaches the catch
					// before username, nickname, unixtime and token are stored.
					accountResponse.setUserName(userName);
					accountResponse.setNickName(nickName);
					accountResponse.setUnixtime(unixtime);
					accountResponse.setToken(token);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 获取分配的帐号
	 */
	public DistributeAccountResult distributeAccount(int merchantId,
			long appId, int channelId, int gameId, int serverId, String appKey,
			String imei) {
		DistributeAccountRequest req = new DistributeAccountRequest();
		DistributeAccountResult respObj = new DistributeAccountResult();
		ResponsePackage resp = new DistributeAccountResponse();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("MerchantId", merchantId);
		params.put("AppId", appId);
		params.put("ChannelId", channelId);
		// The signature is built from merchant id, app id and app key only; the channel, game,
		// server and imei values are sent outside it.
		params.put("Sign",
				SdkCommonUtils.generateSign(merchantId, appId, appKey));
		params.put("GameId", gameId);
		params.put("ServerId", serverId);
		params.put("imei", imei);

		req.setParams(params);
		try {
			KGHttpClient.request(req, resp);
			resp.getResponseData(respObj);
		} catch (Exception e) {
			// Any exception from the request or from getResponseData makes the method return null
			// instead of a result object.
			respObj = null;
		}
		return respObj;
	}

}

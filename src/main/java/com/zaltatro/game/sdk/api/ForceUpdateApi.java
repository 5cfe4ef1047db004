/*
 * Asks the server whether the installed package must be updated and maps the answer onto a
 * ForceUpdateInfo. checkForceUpdate sends the channel, game id and package name along with the
 * merchant and app signature. ForceUpdateResponsePackage then reads the stored body. The header
 * block fills the base fields, and on success the result block fills the update details before the
 * response is marked ok.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.entity.ForceUpdateInfo;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class ForceUpdateApi {

	/**
	 * Returns null when any exception escapes the request or getResponseData. Otherwise the
	 * response is returned, even if parsing stopped partway.
	 */
	public ForceUpdateResponse checkForceUpdate(int merchantId, long appId,
			int channelid, int gameid, String packagename, String appKey) {
		ForceUpdateRequest req = new ForceUpdateRequest();
		ResponsePackage resp = new ForceUpdateResponsePackage();
		ForceUpdateResponse respObj = new ForceUpdateResponse();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("MerchantId", merchantId);
		params.put("AppId", appId);
		// These three keys are lower-case, unlike MerchantId, AppId and Sign, and their values are
		// sent as given.
		params.put("channelid", channelid);
		params.put("gameid", gameid);
		params.put("packagename", packagename);
		params.put("Sign",
				SdkCommonUtils.generateSign(merchantId, appId, appKey));

		req.setParams(params);

		try {
			KGHttpClient.request(req, resp);
			resp.getResponseData(respObj);
		} catch (Exception e) {
			respObj = null;
		}

		return respObj;
	}

	public static class ForceUpdateResponse extends BaseResponse {

		private static final long serialVersionUID = 1873946247962873723L;

		/**
		 * Stays null unless the server reported success and every result field parsed.
		 */
		private ForceUpdateInfo forceUpdateInfo;

		public ForceUpdateInfo getForceUpdateInfo() {
			return forceUpdateInfo;
		}

		public void setForceUpdateInfo(ForceUpdateInfo forceUpdateInfo) {
			this.forceUpdateInfo = forceUpdateInfo;
		}

	}

	static class ForceUpdateRequest extends BaseRequest {

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "https://api.example/index.php?r=Game/ForceUpdate";
		}

		@Override
		public int getRequestType() {
			return 1;
		}

	}

	static class ForceUpdateResponsePackage implements ResponsePackage {
		private byte[] data;

		@Override
		public void getResponseData(Object resp) {
			ForceUpdateResponse response = (ForceUpdateResponse) resp;
			parseResponse(response);
		}

		@Override
		public void setContext(byte[] respData) {
			this.data = respData;
		}

		public void parseResponse(ForceUpdateResponse response) {
			if ((response == null) || (data == null) || (data.length <= 0)) {
				return;
			}

			try {
				String jsonStr = new String(data, "utf-8");
				// Logs the whole decoded body at debug level before any parsing.
				LogUtil.d(ForceUpdateApi.class.getSimpleName(), "ResetPassword:"
						+ jsonStr);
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

				if (response.isSuccess()) {
					ForceUpdateInfo info = new ForceUpdateInfo();
					JSONObject jsonObject = jsonObj.getJSONObject("result");
					info.setVersionCode(jsonObject.getInt("versioncode"));
					// isupdate is read as a boolean and filesize as a long. A value that cannot be
					// coerced to those types makes the getter throw, so info is dropped and ok
					// stays unset.
					info.setIsUpdate(jsonObject.getBoolean("isupdate"));
					info.setPackageAddress(jsonObject.getString("packageaddress"));
					info.setUpdateContent(jsonObject.getString("updatecontent"));
					info.setBannerTitle(jsonObject.getString("bannertitle"));
					info.setBannerUrl(jsonObject.getString("bannerurl"));
					info.setAppName(jsonObject.getString("appname"));
					info.setPackageName(jsonObject.getString("packagename"));
					info.setFileSize(jsonObject.getLong("filesize"));
					info.setLinkUrl(jsonObject.getString("linkurl"));
					response.setForceUpdateInfo(info);
					// ok is set only here, so a call the server reports as failed leaves it unset
					// even when the header parsed cleanly.
					response.setOk(true);
				}

			} catch (Exception e) {

			}
		}
	}
}

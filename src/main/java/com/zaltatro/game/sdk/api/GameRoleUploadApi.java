/*
 * Reports a player's role, server and level to the server. uploadRoleLevel builds a lower-case
 * signed parameter map and sends it through KGHttpClient with a RoleLevelResponsePackage. It then
 * passes an empty RoleLevelResponse to that package. The package only decodes and logs the body,
 * so the returned response carries no server fields.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.HashMap;

import org.apache.http.HttpEntity;

public class GameRoleUploadApi {

	/**
	 * Returns null only when an exception escapes the request or getResponseData. A non-null
	 * result does not show whether the upload was accepted, since nothing is parsed into it.
	 */
	public RoleLevelResponse uploadRoleLevel(int merchantid, long appid,
			String appKey, String imei, int gameid, int serverid,
			String username, int type, int channelid, String roleid,
			String rolename, int rolelevel) {
		RoleLevelRequest req = new RoleLevelRequest();
		RoleLevelResponse respObj = new RoleLevelResponse();
		ResponsePackage resp = new RoleLevelResponsePackage();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("merchantid", merchantid);
		params.put("appid", appid);
		// platform is the constant 1 rather than a parameter. username is sent as given, without
		// the gbk encoding the other user-name calls apply.
		params.put("platform", 1);
		params.put("imei", imei);
		params.put("gameid", gameid);
		params.put("serverid", serverid);
		params.put("username", username);
		params.put("type", type);
		params.put("channelid", channelid);
		params.put("roleid", roleid);
		params.put("rolename", rolename);
		params.put("rolelevel", rolelevel);
		params.put("sign", SdkCommonUtils.generateSign(merchantid,
				appid, appKey));
		req.setParams(params);

		try {
			KGHttpClient.request(req, resp);
			resp.getResponseData(respObj);
		} catch (Exception e) {
			respObj = null;
		}

		return respObj;
	}

	public static class RoleLevelResponse extends BaseResponse {

		private static final long serialVersionUID = -4820735216365527465L;
	}

	static class RoleLevelRequest extends BaseRequest {

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "https://api.example/index.php?r=Game/GameRoleLevel";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
	}

	static class RoleLevelResponsePackage implements ResponsePackage {

		private byte[] data;

		@Override
		public void getResponseData(Object resp) {
			RoleLevelResponse response = (RoleLevelResponse) resp;
			parseResponse(response);
		}

		@Override
		public void setContext(byte[] respData) {
			this.data = respData;

		}

		/**
		 * Sets no field on the response. The body is decoded as utf-8 and logged under the tag
		 * test, and nothing more is done with it.
		 */
		public void parseResponse(RoleLevelResponse response) {
			if ((response == null) || (data == null) || (data.length <= 0)) {
				return;
			}
			try {
				String jsonStr = new String(data, "utf-8");
				LogUtil.d("test", "UploadGameInfo:" + jsonStr);

			} catch (Exception e) {

			}

		}

	}

}

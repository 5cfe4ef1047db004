/*
 * Looks up an account's balance on the remote endpoint. queryKbBalance builds the parameter map
 * and passes it to KGHttpClient with KbQueryRequest, which supplies the URL and request type 1. It
 * then asks KbQueryResponsePackage to fill a KbQueryResult from the body bytes the client handed
 * it through setContext. Because those bytes are kept on the package between the two calls,
 * getResponseData must come after request. An AppException from the client gives a null return,
 * while a parse failure is swallowed and leaves setOk(true) uncalled.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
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
 * @Description: 查询余额
 */
public class KbQueryApi {

	/**
	 * @param merchantId
	 *            商户号
	 * @param appId
	 *            应用号
	 * @param appKey
	 *            应用Key
	 * @param userName
	 *            用户账号
	 * @param password
	 *            密码
	 * @param source
	 *            source=0 加密，=1 未加密
	 */
	public KbQueryResult queryKbBalance(int merchantId, long appId, String appKey, String userName,
			String password, int source, long tAppId) {

		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("MerchantId", merchantId);
		paramsMap.put("AppId", appId);
		paramsMap.put("UserName", UrlEncodeUtil.encode(userName, "gbk"));
		// The signature covers only merchantId, appId and appKey, so it does not change with the
		// user name or password.
		paramsMap.put("Sign", SdkCommonUtils.generateSign(merchantId, appId, appKey));
		paramsMap.put("source", source);
		paramsMap.put("TappId", tAppId);

		// source 0 sends the password encrypted by PasswordUtils and then GBK URL-encoded; any
		// other value sends it exactly as passed in.
		if (source == 0) {
			paramsMap.put("Password",
					UrlEncodeUtil.encode(PasswordUtils.encryptPassword(password), "GBK"));
		} else {
			paramsMap.put("Password", password);
		}

		KbQueryRequest requestPackage = new KbQueryRequest();

		ResponsePackage responsePackage = new KbQueryResponsePackage();
		KbQueryResult ret = new KbQueryResult();
		requestPackage.setParams(paramsMap);

		try {
			KGHttpClient.request(requestPackage, responsePackage);
			responsePackage.getResponseData(ret);
		} catch (AppException e) {
			e.printStackTrace();
			// A null return marks a transport failure, as distinct from a returned object carrying
			// a server error code.
			ret = null;
		}
		return ret;
	}

	private class KbQueryRequest extends BaseRequest {

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "https://sdk.game.zaltatro.com/index.php?r=NewSdkKuGou/querykb";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
	}

	private class KbQueryResponsePackage implements ResponsePackage {

		private byte[] data;

		@Override
		public void getResponseData(Object obj) {
			parseResponse((KbQueryResult) obj);
		}

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		public void parseResponse(KbQueryResult response) {
			// A null or empty body leaves the result exactly as constructed.
			if (data != null && data.length > 0) {
				try {
					String respStr = new String(data);
					LogUtil.d("test", "respStr=" + respStr);
					JSONObject jobj = new JSONObject(respStr);
					JSONObject res = jobj.getJSONObject("response");
					response.setCode(res.getString("code"));
					response.setMessage(res.getString("message"));
					response.setMessageCn(res.getString("message_cn"));
					response.setPrompt(res.getString("prompt"));

					// The "result" object is read only on success; if it is missing, the exception
					// lands in the empty catch, so code and message are set but setOk(true) is
					// skipped.
					if (response.isSuccess()) {
						JSONObject result = jobj.getJSONObject("result");
						response.setKbLeft(result.getString("kbleft"));
					}

					response.setOk(true);
				} catch (Exception e) {
				}
			}
		}
	}

	public class KbQueryResult extends BaseResponse {

		private static final long serialVersionUID = 4259071806346641563L;
		private String kbLeft;

		public String getKbLeft() {
			return kbLeft;
		}

		public void setKbLeft(String kbLeft) {
			this.kbLeft = kbLeft;
		}
	}

}

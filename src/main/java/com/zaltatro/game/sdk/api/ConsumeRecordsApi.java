/*
 * Retrieves a user's payment records and turns each JSON entry into a PayRecord.
 * queryConsumeRecords signs the merchant and app ids, sends the gbk-encoded user name through
 * KGHttpClient, and has ConsumeRecordsResponsePackage parse the stored body. The header block sets
 * the base fields. Only when it reports success is the result array walked, and the collected list
 * then replaces the response's default empty list.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.entity.PayRecord;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConsumeRecordsApi {

	/**
	 * A new response package is built for each call, so the package's record list starts empty
	 * every time. Null is returned only when an exception escapes request or getResponseData.
	 */
	public ConsumeRecordsResponse queryConsumeRecords(int merchantId,
			long appId, String userName, String appKey) {
		ConsumeRecordsRequest req = new ConsumeRecordsRequest();
		ResponsePackage resp = new ConsumeRecordsResponsePackage();
		ConsumeRecordsResponse respObj = new ConsumeRecordsResponse();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("MerchantId", merchantId);
		params.put("AppId", appId);
		params.put("UserName", UrlEncodeUtil.encode(userName, "gbk"));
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

	public static class ConsumeRecordsResponse extends BaseResponse {

		/**
		 * Starts as an empty list, so callers get an empty list rather than null when the server
		 * does not report success.
		 */
		private ArrayList<PayRecord> records = new ArrayList<PayRecord>();

		public void setRecords(ArrayList<PayRecord> data) {
			this.records = data;
		}

		public ArrayList<PayRecord> getRecords() {
			return records;
		}
	}

	static class ConsumeRecordsRequest extends BaseRequest {

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "https://api.example/index.php?r=Consume/ConsumeRecords";
		}

		@Override
		public int getRequestType() {
			return 1;
		}

	}

	static class ConsumeRecordsResponsePackage implements ResponsePackage {
		private byte[] data;
		/**
		 * Filled by parseResponse and handed to the response as this same list object through
		 * setRecords.
		 */
		private ArrayList<PayRecord> records = new ArrayList<PayRecord>();

		@Override
		public void getResponseData(Object resp) {
			ConsumeRecordsResponse checkCostRecordsResponse = (ConsumeRecordsResponse) resp;
			parseResponse(checkCostRecordsResponse);
		}

		@Override
		public void setContext(byte[] respData) {
			this.data = respData;
		}

		public void parseResponse(
				ConsumeRecordsResponse checkCostRecordsResponse) {
			if ((checkCostRecordsResponse == null) || (data == null)
					|| (data.length <= 0)) {
				return;
			}

			try {
				String jsonStr = new String(data, "utf-8");
				JSONObject jsonObj = new JSONObject(jsonStr);
				JSONObject jsonResp = jsonObj.getJSONObject("response");
				String code = jsonResp.getString("code");
				String message = jsonResp.getString("message");
				String messageCn = jsonResp.getString("message_cn");
				String prompt = jsonResp.getString("prompt");

				checkCostRecordsResponse.setCode(code);
				checkCostRecordsResponse.setMessage(message);
				checkCostRecordsResponse.setMessageCn(messageCn);
				checkCostRecordsResponse.setPrompt(prompt);

				if (checkCostRecordsResponse.isSuccess()) {
					// result is an array here rather than an object. A missing key or a malformed
					// entry aborts the loop and skips setRecords. In that case the response keeps
					// its own empty list, while this list holds the records read so far.
					JSONArray jsonArray = jsonObj.getJSONArray("result");
					JSONObject jsonObject;
					PayRecord record;
					String payType = "";
					String money = "";
					String payOption = "";
					String payTime = "";
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						payType = jsonObject.getString("PayType");
						money = jsonObject.getString("Money");
						payOption = jsonObject.getString("PayOption");
						// Keeps only the text before the first space: 'd t' becomes 'd', and a
						// value without a space is kept whole.
						payTime = jsonObject.getString("PayTime").split(" ")[0];
						record = new PayRecord();
						record.setPayType(payType);
						record.setMoney(money);
						record.setPayOption(payOption);
						record.setPayTime(payTime);
						records.add(record);
					}
					checkCostRecordsResponse.setRecords(records);
				}
			} catch (Exception e) {

			}
		}

	}
}

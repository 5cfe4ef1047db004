/*
 * Fetches pushed messages for a given message version id. The request is signed by passing the
 * current Unix time in seconds, concatenated with SignUtil.getSignKey(), to SignUtil.sign, and the
 * same time is sent as "unixtime". On success the parser fills MessageHttpResponse with the status
 * fields, the new version id and two parallel lists: each message's full JSON text and a
 * MessageInfo built from seven of its fields. queryPushMessages returns null on AppException;
 * parse errors are printed and leave ok unset.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.MessageHttpResponse;
import com.zaltatro.game.sdk.entity.MessageInfo;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class PushMessageApi {
	
	public MessageHttpResponse queryPushMessages(String messageVersionId) {
		MessageHttpResponse ret = null;
		
		try {
			HashMap<String ,Object> map = new HashMap<String ,Object>();
			// Integer division truncates milliseconds to whole seconds; for example, 12,345 ms
			// becomes 12.
			long unixTime = System.currentTimeMillis()/1000L;
			map.put("mesversionid", messageVersionId);
			map.put("unixtime", unixTime);
			// The unixTime value that is signed is the same one sent as "unixtime", so the two
			// parameters always agree.
			map.put("sign", SignUtil.sign(unixTime + SignUtil.getSignKey()));
			
			PushMessageRequest request = new PushMessageRequest();
			ResponsePackage response = new PushMessageResponsePackage();
			ret = new MessageHttpResponse();
			request.setParams(map);
			KGHttpClient.request(request, response);
			response.getResponseData(ret);
		}catch (AppException e) {
			ret = null;
		}
		
		return ret;
	}
	
	
	class PushMessageRequest extends BaseRequest {

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "https://sdk.game.zaltatro.com/index.php?r=Message/PushMessageList";
		}

		@Override
		public int getRequestType() {
			return 1;
		}

	}
	
	
	class PushMessageResponsePackage implements ResponsePackage {
		
		/**
		 * Package-private, unlike the private data fields in the other response packages.
		 */
		byte[] data;

		@Override
		public void getResponseData(Object obj) {
			parse((MessageHttpResponse) obj);
		}

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}
		
		public void parse(MessageHttpResponse ret) {
			if (data != null && data.length > 0) {
				try {
					String json = new String(data, "utf-8");					
					JSONObject obj = new JSONObject(json);					
					JSONObject res = obj.getJSONObject("response");
					ret.setCode(res.getString("code"));
					ret.setMessage(res.getString("message"));
					ret.setMessageCn(res.getString("message_cn"));
					ret.setPrompt(res.getString("prompt"));
					
					if (ret.isSuccess()) {
						JSONObject pushObj = obj.getJSONObject("result");
						ret.setMesVersionId(pushObj.getString("mesversionid"));
						// isNull is true both for an explicit JSON null and for an absent key; in
						// either case the call ends as ok with the version id set and no lists
						// assigned.
						if(pushObj.isNull("list")) {
							ret.setOk(true);
							return;
						}
						JSONArray msgListJsonArray = pushObj.getJSONArray("list");
						List<String> msgIds = new ArrayList<String>();
						List<MessageInfo> msgInfoList = new ArrayList<MessageInfo>();
						// Both lists are built locally and assigned only after the loop, so one
						// malformed entry aborts the whole list, leaving the earlier lists unset
						// and ok false. Entry i of msgIds and msgInfoList always describes the
						// same message.
						for(int i = 0;i < msgListJsonArray.length();i++) {
							JSONObject msgObj = msgListJsonArray.getJSONObject(i);
							MessageInfo msgInfo;
							// The whole message as JSON: MessageService broadcasts it, and PushNotificationHelper
							// reads its fields back.
							String msgId = msgObj.toString();
							msgIds.add(msgId);
							msgInfo = new MessageInfo();
							String downloadUrl = msgObj.getString("downloadurl");
							String content = msgObj.getString("content");
							String imageurl = msgObj.getString("imageurl");
							String messageid = msgObj.getString("messageid");
							String packagename = msgObj.getString("packagename");
							String title = msgObj.getString("title");
							String type = msgObj.getString("type");
							msgInfo.setContent(content);
							msgInfo.setDownloadUrl(downloadUrl);
							msgInfo.setImageUrl(imageurl);
							msgInfo.setMessageId(messageid);
							msgInfo.setPackagename(packagename);
							msgInfo.setTitle(title);
							msgInfo.setType(type);
							msgInfoList.add(msgInfo);
						}
						
						ret.setMessageIds(msgIds);
						ret.setMessageInfoList(msgInfoList);
					}
					ret.setOk(true);
				} catch (Exception e) {
					// Unlike the other parsers, a failure here is printed, but the result is still
					// left without setOk(true).
					e.printStackTrace();
				}
			}
		}

	}
	
	

}

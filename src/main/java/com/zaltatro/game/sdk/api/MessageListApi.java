/*
 * Fetches one page of a user's messages for a game and maps the JSON array into MessageRecords
 * held by a MessageListResponse. fetchMessageList stores the requested page in currentPage, then
 * sends user name, page, page size, game id and an encrypt flag through MessageListRequest and
 * KGHttpClient. MessageListResponseParser builds the list from the bytes handed over in
 * setContext. As an inner class, it reads currentPage from the enclosing MessageListApi to stamp
 * each record with its page. Encoding or AppException failures return null, while parse failures
 * leave a response with ok unset.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.entity.MessageRecord;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

public class MessageListApi {
         /**
          * fetchMessageList writes this before the request and the parser reads it afterwards, so
          * records carry the Page of the most recent call on this instance.
          */
         private int currentPage;
         public MessageListResponse fetchMessageList(String Username, int Page, int Pagesize, int gameid){
          
                 MessageListResponse baseResponseObj = null;
                 // This must be set before getResponseData runs, because the parser stamps every
                 // record from this field.
                 currentPage = Page;
                 try {
                	  HashMap<String, Object> requestParams = new HashMap<String, Object>();
                	  // Username+"" turns a null name into the text "null" before encoding.
                	  // URLEncoder with GBK declares UnsupportedEncodingException, which is caught
                	  // below and yields null.
                	  requestParams.put("Username", URLEncoder.encode(Username+"", "GBK"));
                	  requestParams.put("Page", Page);
                	  requestParams.put("Pagesize", Pagesize);
                	  requestParams.put("gameid", gameid);
	                  
	                  requestParams.put("encrypt", 1);
                         
                         MessageListRequest request = new MessageListRequest();
                         ResponsePackage responsePackage = new MessageListResponseParser();
                         baseResponseObj = new MessageListResponse();
                         request.setParams(requestParams);
                         KGHttpClient.request(request, responsePackage);
                         responsePackage.getResponseData(baseResponseObj);
                         
                 } catch (UnsupportedEncodingException e) {
                         e.printStackTrace();
                         baseResponseObj = null;
                 } catch (AppException e) {
                         e.printStackTrace();
                         baseResponseObj = null;
                 }
                 return baseResponseObj;
         }

         private class MessageListRequest extends BaseRequest {
                 @Override
                 public HttpEntity getPostRequestEntity() {
                         return null;
                 }
                 @Override
                 public String getUrl() {
                         return "https://sdk.game.zaltatro.com/index.php?r=message/messageslist";
                 }
                 @Override
                 public int getRequestType() {
                         return 1;
                 }
         }

         private class MessageListResponseParser implements ResponsePackage {

                 private byte[] responseData;

                 @Override
                 public void getResponseData(Object data) {
                         parseResponse((MessageListResponse) data);
                 }

                 @Override
                 public void setContext(byte[] data) {
                         responseData = data;

                 }

                 public void parseResponse(MessageListResponse result) {
                         if (responseData == null || responseData.length <= 0)
                                 return;

                         try {
                                 String str = new String(responseData, "utf-8");
                                 JSONObject json = new JSONObject(str);
                                 JSONObject resp = json.getJSONObject("response");

                                 result.setCode(resp.getString("code"));
                                 result.setMessage(resp.getString("message"));
                                 result.setMessageCn(resp.getString("message_cn"));
                                 result.setPrompt(resp.getString("prompt"));

                                 // On a non-success code the list keeps its initial empty value
                                 // while ok is still set.
                                 if (result.isSuccess()) {

                                          ArrayList<MessageRecord> messageList = new ArrayList<MessageRecord>();
                                         JSONArray jsonResult = json.getJSONArray("result");
                                         // An empty result array gives an empty list. Each element
                                         // needs classid, is_encrypted, content, isread, messageid
                                         // and title. One missing key aborts the loop before
                                         // setMessageList, so no records are attached and ok stays
                                         // unset.
                                         for (int i = 0; i < jsonResult.length(); i++) {
											
                                                 JSONObject jsonMessage = jsonResult.getJSONObject(i);
                                                 MessageRecord message = new MessageRecord();
                                                 message.setClassId(jsonMessage.getInt("classid"));
                                                 
                                     	         int isEncrypted = jsonMessage.getInt("is_encrypted");
                                     	         // Only an is_encrypted value of 1 sends the content
                                     	         // through decryptString; other values keep it as
                                     	         // sent.
                                     	         if(isEncrypted == 1){
                                     	        	 String encryptedContent = jsonMessage.getString("content");
                                     	        	 message.setContent(SdkCommonUtils.decryptString(encryptedContent));
                                     	         }else{
                                     	        	 message.setContent(jsonMessage.getString("content"));
                                     	         }
                                                 message.setIsRead(jsonMessage.getInt("isread"));
                                                 message.setMessageId(jsonMessage.getInt("messageid"));
                                                 message.setTitle(jsonMessage.getString("title"));
                                                 // inserttime is the one optional field. When it is
                                                 // null or absent, the record's insert time is left
                                                 // as a new MessageRecord holds it.
                                                 if(!jsonMessage.isNull("inserttime")){
                                                	 message.setInsertTime(jsonMessage.getString("inserttime"));
                                                 }
                                                 // For a call with Page 3, every record in this
                                                 // answer gets page index 3.
                                                 message.setPageIndex(currentPage);
                                                 messageList.add(message);
                                         }
                                         result.setMessageList(messageList);
                                         
                                 }
                                 result.setOk(true);
                         } catch (Exception e) {
                         }
                 }
         }

     	public class MessageListResponse extends BaseResponse {

			private static final long serialVersionUID = -8098413854753887939L;
    		private ArrayList<MessageRecord> messageList = new ArrayList<MessageRecord>();
    		
			public ArrayList<MessageRecord> getMessageList() {
				// A null list, such as one from setMessageList(null), is replaced by a new empty
				// one, so this getter never returns null.
				if(messageList==null){
					messageList=new ArrayList<MessageRecord>();
				}			
				return messageList;
			}
			public void setMessageList(ArrayList<MessageRecord> messageList) {
				this.messageList = messageList;
			}
    		    		
    	}
}

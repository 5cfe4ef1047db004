/*
 * Fetches one message for a user by id and maps the JSON answer into a MessageRecord held by a
 * MessageInfoResponse. fetchMessageInfo sends the GBK-encoded user name, the id and an encrypt
 * flag through MessageInfoRequest and KGHttpClient. It then calls getResponseData so
 * MessageInfoResponseParser reads the bytes it received through setContext. The content comes back
 * plain or encrypted and goes through SdkCommonUtils.decryptString when the answer marks it so. An
 * AppException makes the method return null, while a parse failure leaves a response with ok
 * unset.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.entity.MessageRecord;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

public class MessageInfoApi {
         
         public MessageInfoResponse fetchMessageInfo(String userName, int Messageid){
          
                 MessageInfoResponse baseResponseObj = null;
                 try {
                	  HashMap<String, Object> requestParams = new HashMap<String, Object>();
                	  // This call sends no signature, only the user name, the message id and the
                	  // encrypt flag.
                	  requestParams.put("username", UrlEncodeUtil.encode(userName, "gbk"));
                	  requestParams.put("Messageid", Messageid);
	                  
	                  // encrypt is always 1 here, yet the parser still checks is_encrypted on each
	                  // answer and also handles plain content.
	                  requestParams.put("encrypt", 1);
                         
                         MessageInfoRequest request = new MessageInfoRequest();
                         ResponsePackage responsePackage = new MessageInfoResponseParser();
                         baseResponseObj = new MessageInfoResponse();
                         request.setParams(requestParams);
                         KGHttpClient.request(request, responsePackage);
                         responsePackage.getResponseData(baseResponseObj);
                         
                 } catch (AppException e) {
                         e.printStackTrace();
                         baseResponseObj = null;
                 }
                 return baseResponseObj;
         }

         private class MessageInfoRequest extends BaseRequest {
                 @Override
                 public HttpEntity getPostRequestEntity() {
                         return null;
                 }
                 @Override
                 public String getUrl() {
                         return "https://sdk.game.zaltatro.com/index.php?r=message/messageinfo";
                 }
                 @Override
                 public int getRequestType() {
                         return 1;
                 }
         }

         private class MessageInfoResponseParser implements ResponsePackage {

                 private byte[] responseData;

                 @Override
                 public void getResponseData(Object data) {
                         parseResponse((MessageInfoResponse) data);
                 }

                 @Override
                 public void setContext(byte[] data) {
                         responseData = data;

                 }

                 public void parseResponse(MessageInfoResponse result) {
                         // With no bytes the response keeps its defaults: messageInfo is null and
                         // ok is unset.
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

                                 // On a non-success code messageInfo stays null but ok is still
                                 // set, so callers must check isSuccess before reading the record.
                                 if (result.isSuccess()) {

                                         JSONObject jsonResult = json.getJSONObject("result");

                                         MessageRecord record = new MessageRecord();
                                         record.setTitle(jsonResult.getString("title"));
	                             int isEncrypted = jsonResult.getInt("is_encrypted");
	                             // Only an is_encrypted value of 1 triggers decryption; 0 or any
	                             // other value stores the content as sent.
	                             if(isEncrypted == 1){
	                                	String encryptedContent = jsonResult.getString("content");
	                                	record.setContent(SdkCommonUtils.decryptString(encryptedContent));
	                             }else{
	                                	 record.setContent(jsonResult.getString("content"));
	                             }
                                         // inserttime and messageid are required. If either is
                                         // missing the parse aborts, so the record is never
                                         // attached and ok stays unset.
                                         record.setInsertTime(jsonResult.getString("inserttime"));
                                         record.setMessageId(jsonResult.getInt("messageid"));
                                         result.setMessageInfo(record);
                                         
                                 }
                                 result.setOk(true);
                         } catch (Exception e) {
                         }
                 }
         }

     	/**
     	 * This is an inner, non-static class, so creating one needs an enclosing MessageInfoApi
     	 * instance.
     	 */
     	public class MessageInfoResponse extends BaseResponse {

    		private static final long serialVersionUID = -1504061987367688010L;
    		private MessageRecord messageInfo;
			
    		
    		public MessageRecord getMessageInfo() {
    			return messageInfo;
    		}
    		public void setMessageInfo(MessageRecord messageInfo) {
    			this.messageInfo = messageInfo;
    		}
    		
    	}
}

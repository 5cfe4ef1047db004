/*
 * Sends a message action, made up of the action name and the message ids, for a user, and returns
 * a MessageActionResult that holds only the status fields from BaseResponse. messageAction builds
 * the parameter map and runs a MessageActionRequest and a MessageActionResponse through
 * KGHttpClient.request. It then parses the stored body. An AppException yields null, and parse
 * errors are swallowed inside parseResponse.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.BaseResponse;
import com.zaltatro.game.sdk.utils.PasswordUtils;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class MessageActionClient {

    /**
     * Adds nothing to BaseResponse, so callers read only code, message, message_cn, prompt and the
     * ok flag.
     */
    public class MessageActionResult extends BaseResponse {

    }

    private class MessageActionRequest extends BaseRequest {

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getUrl() {
            return "https://sdk.game.example/index.php?r=NewSdkVendor/messageaction";
        }

        @Override
        public int getRequestType() {
            return 1;
        }

    }

    private class MessageActionResponse implements ResponsePackage {

        private byte[] data;

        @Override
        public void getResponseData(Object result) {
            parseResponse((MessageActionResult) result);
        }

        @Override
        public void setContext(byte[] data) {
            this.data = data;
        }

        public void parseResponse(MessageActionResult response) {
            // An empty or unset body returns before setOk, leaving the result at its defaults.
            if (data == null || data.length <= 0) {
                return;
            }
            try {
                String jsonStr = new String(data, "utf-8");
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONObject jsonResp = jsonObj.getJSONObject("response");
                response.setCode(jsonResp.getString("code"));
                response.setMessage(jsonResp.getString("message"));
                response.setMessageCn(jsonResp.getString("message_cn"));
                response.setPrompt(jsonResp.getString("prompt"));

                // The result object is looked up only on success; if it is absent, getJSONObject
                // throws and setOk below is skipped.
                if (response.isSuccess()) {
                    JSONObject jsonResult = jsonObj.getJSONObject("result");

                }

                // Reached for both success and failure codes whenever parsing completes, so ok
                // means the reply was read, not that the action succeeded.
                response.setOk(true);

            } catch (Exception e) {

            }
        }
    }

    /**
     * 消息操作
     * 
     * @param appId
     *            应用id
     * @param userName
     *            用户名
     * @param action
     *            消息操作
     * @param messageIds
     *            消息ID
     * @param password
     *            密码
     */
    public MessageActionResult messageAction(long appId, String userName,
            String action, String messageIds, String password, int source,
            long tAppId, int pageIndex, int pageSize) {
        MessageActionResult result = null;
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("appid", appId);
            params.put("Action", action);
            params.put("messageIds", messageIds);
            params.put("username", UrlEncodeUtil.encode(userName, "gbk"));
            params.put("source", source);
            params.put("page", pageIndex);
            params.put("pagesize", pageSize);
            // Source 0 sends the password encrypted by PasswordUtils and URL-encoded in GBK, with
            // no tAppId. Any other source sends the password as given, plus tAppId.
            if (source == 0) {
                params.put("Password",
                        UrlEncodeUtil.encode(PasswordUtils.encrypt(password), "GBK"));
            } else {
                params.put("Password", password);
                params.put("tAppId", tAppId);
            }

            MessageActionRequest requestPackage = new MessageActionRequest();
            ResponsePackage responsePackage = new MessageActionResponse();
            MessageActionResult response = new MessageActionResult();
            requestPackage.setParams(params);
            KGHttpClient.request(requestPackage, responsePackage);
            responsePackage.getResponseData(response);

            return response;
        } catch (AppException e) {
            e.printStackTrace();
        }

        return result;
    }

}

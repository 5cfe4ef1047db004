/*
 * Shared base for response packages. Subclasses supply only parseResult. This class keeps the raw
 * body from setContext and copies the common response header into the typed response before
 * handing success cases on.
 */
package com.zaltatro.game.sdk.api;

import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.BaseResponse;

import org.json.JSONObject;

/**
 * 通用的解析response的package类
 *
 */
public abstract class BaseResponsePackage<T extends BaseResponse> implements ResponsePackage {

    byte[] data;

    @Override
    public void getResponseData(Object resp) {
        // The cast is unchecked because of erasure, so at run time it only ensures the object is a
        // BaseResponse.
        T response = (T) resp;
        parseResponse(response);
    }

    public void parseResponse(T response) {
        if (data == null || data.length <= 0) return;

        try {
            String jsonStr = new String(data, "utf-8");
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
                // parseResult receives the whole body re-serialised, not just the result object,
                // so each implementation must pick out result itself.
                parseResult(response, jsonObj.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setContext(byte[] respData) {
        this.data = respData;
    }

    public abstract void parseResult(T response, String result);
}

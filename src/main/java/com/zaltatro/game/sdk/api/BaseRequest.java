/*
 * Builds the common part of every request: a parameter map rendered as a query-string fragment,
 * and a set of device and game headers rebuilt from SdkCore and SdkCommonUtils on each call.
 * Subclasses supply the URL, the request type and the POST entity. Callers fill the map with
 * setParams before passing the request to KGHttpClient.
 */
package com.zaltatro.game.sdk.api;

import android.content.Context;

import com.zaltatro.framework.http.RequestPackage;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

/**
 * 无需加签名的基类Request
 * 
 * 
 */
public abstract class BaseRequest implements RequestPackage {
    /**
     * Null until setParams runs. The map is held by reference, so later edits to the caller's map
     * change what gets rendered.
     */
    protected HashMap<String, Object> params;
    public BaseRequest() {
        
    }

    /**
     * Renders params as "&k=v&k=v". Values are concatenated without encoding, so callers must
     * URL-encode them first. Order follows HashMap iteration, so {a=1,b=x} may give "&a=1&b=x" or
     * "&b=x&a=1".
     */
    public String getGetRequestParams() {
        if (params == null || params.size() < 0)
            return "";

        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("&");
        Set<String> keySet = params.keySet();
        for (String key : keySet) {
            sBuilder.append(key).append("=").append(params.get(key)).append("&");
        }
        // Removes the trailing "&". For an empty map it removes the lone leading "&" instead, so
        // the result is "".
        sBuilder.deleteCharAt(sBuilder.length() - 1);

        return sBuilder.toString();
    }

    public Hashtable<String, Object> getSettings() {
        return null;
    }

    public void setParams(HashMap<String, Object> mParams) {
        this.params = mParams;
    }

    @Override
    public Hashtable<String, String> getRequestHeaders() {
        Context con = SdkCore.getAppContext();
        // Hashtable.put throws NullPointerException on a null value, so every getter below must
        // return non-null. Numbers become strings by appending "".
        Hashtable<String, String> requestHeaders = new Hashtable<String, String>();
        requestHeaders.put("KYSDK-imei", SdkCommonUtils.getMachineSn(con));
        requestHeaders.put("KYSDK-mid", SdkCommonUtils.getDecimalDeviceId(con));
        requestHeaders.put("KYSDK-uuid", SdkCommonUtils.getOrCreateUuid(con));
        requestHeaders.put("KYSDK-gameId", SdkCore.getGameId() + "");
        requestHeaders.put("KYSDK-gameVerCode", SdkCommonUtils.getVersionCode(con) + "");
        requestHeaders.put("KYSDK-gameVerName", SdkCommonUtils.getVersionName(con));
        requestHeaders.put("KYSDK-channelId", SdkCore.getChannelId() + "");
        requestHeaders.put("KYSDK-gametype", SdkCore.getGameType() + "");
        requestHeaders.put("KYSDK-sdkVersion", SdkCore.getSdkVersionCode() + "");
        requestHeaders.put("KYSDK-plat", "1" + "");
        requestHeaders.put("KYSDK-model", SdkCommonUtils.getPhoneModel());
        requestHeaders.put("KYSDK-nettype", SdkCommonUtils.getNetworkTypeCode(con) + "");
        return requestHeaders;
    }
}

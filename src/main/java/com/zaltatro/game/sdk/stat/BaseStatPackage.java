/*
 * Base for one-shot statistics reports: each subclass supplies a URL, a request type and its form
 * fields. send() checks the network and the canSend() hook, lets the subclass fill the params map,
 * then hands this same object to KGHttpClient as both the request and the response handler. The
 * interface methods here supply the query string, form body and headers. setContext() receives the
 * reply bytes and only logs them.
 */
package com.zaltatro.game.sdk.stat;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.RequestPackage;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.utils.NetworkUtil;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public abstract class BaseStatPackage implements RequestPackage, ResponsePackage {

    protected Context context;
    /**
     * Filled by fillParams() inside send() and read by both encoders below. It is never cleared,
     * so a second send() on one object overwrites matching keys and keeps the others.
     */
    private HashMap<String, String> params = new HashMap<String, String>();

    public BaseStatPackage(Context context) {
        this.context = context;
    }

    /**
     * Stays null until getRequestHeaders() first runs, and toString() prints headers only once it
     * is set.
     */
    private Hashtable<String, String> headers;

    @Override
    public String getGetRequestParams() {
        // Builds "&k=v&..." from raw, unencoded values. For example, {cmd=8, mark=0} gives
        // "&cmd=8&mark=0&", and cutting the last char gives "&cmd=8&mark=0" (key order follows the
        // HashMap). An empty map yields "&", which the cut turns into "". Null values print as
        // "null".
        if (null != params && params.size() >= 0) {
            StringBuilder str = new StringBuilder("&");
            Set<String> keys = params.keySet();
            for (String key : keys) {
                str.append(key).append("=").append(params.get(key)).append("&");
            }
            str.deleteCharAt(str.length() - 1);
            return str.toString();
        }
        return "";
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        // Returns null for an empty map or when encoding fails, so no body is produced in those
        // cases.
        if (null != params && params.size() > 0) {
            Set<String> keys = params.keySet();
            ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
            for (String key : keys) {
                param.add(new BasicNameValuePair(key, params.get(key)));
            }
            try {
                return new UrlEncodedFormEntity(param);
            } catch (UnsupportedEncodingException e) {
            }
        }
        return null;
    }

    @Override
    public void getResponseData(Object t) {
    }

    public abstract void fillParams(HashMap<String, String> params);

    public void send() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            logError("network error");
            return;
        }
        if (!canSend()) {
            logError("can't send");
            return;
        }
        // Runs only after both checks pass, so subclass fill code is skipped when offline or when
        // canSend() refuses.
        fillParams(params);

        try {
            if (TextUtils.isEmpty(getUrl())) {
                logError("url illegal");
                return;
            }
            // Any exception from getUrl() or the request is logged as a server error and not
            // rethrown. The debug line below runs only if request() returns normally.
            KGHttpClient.request(this, this);
            LogUtil.d("Statistics", toString());
        } catch (Exception ex) {
            logError("server error");
        }
    }

    @Override
    public void setContext(byte[] data) {
        if (data != null) {
            handleResponse(data);
        } else {
            logError("server error");
        }
    }

    @Override
    public Hashtable<String, String> getRequestHeaders() {
        // A fresh table is built on each call and kept in the field so toString() can show the
        // last headers built. Numeric values become strings by appending "".
        headers = new Hashtable<String, String>();
        headers.put("KYSDK-imei", SdkCommonUtils.getMachineSn(context));
        headers.put("KYSDK-mid", SdkCommonUtils.getDecimalDeviceId(context));
        headers.put("KYSDK-uuid", SdkCommonUtils.getOrCreateUuid(context));
        headers.put("KYSDK-gameId", SdkCore.getGameId() + "");
        headers.put("KYSDK-gameVerCode", SdkCommonUtils.getVersionCode(context) + "");
        headers.put("KYSDK-gameVerName", SdkCommonUtils.getVersionName(context));
        headers.put("KYSDK-channelId", SdkCore.getChannelId() + "");
        headers.put("KYSDK-gametype", SdkCore.getGameType() + "");
        headers.put("KYSDK-sdkVersion", SdkCore.getSdkVersionCode() + "");
        headers.put("KYSDK-plat", "1");
        headers.put("KYSDK-model", SdkCommonUtils.getPhoneModel());
        headers.put("KYSDK-nettype", SdkCommonUtils.getNetworkTypeCode(context) + "");
        headers.put("KYSDK-spid", SdkCommonUtils.getSimOperator(context) + "");
        headers.put("KYSDK-resolution", SdkCommonUtils.getScreenSizeText(context));
        

        return headers;
    }

    @Override
    public Hashtable<String, Object> getSettings() {
        return null;
    }

    public void handleResponse(byte[] response) {
        String result = new String(response);
        LogUtil.d("Statistics", this.getClass().getSimpleName() + " result:" + result);
    }

    public void logError(String msg) {
        LogUtil.e("Statistics", msg);
    }

    /**
     * Hook checked in send() before params are filled; returning false drops the report with a log
     * line.
     */
    public boolean canSend() {
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getSimpleName());
        sb.append("(");
        sb.append("params-> ");
        sb.append(getGetRequestParams());
        sb.append("。 ");
        if (null != headers && headers.size() > 0) {
            Set<String> keys = headers.keySet();
            sb.append("headers-> ");
            for (String key : keys) {
                sb.append(key).append(":").append(headers.get(key)).append("; ");
            }
            // Removes the trailing space of the last "; " pair, leaving "k:v;".
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(")");
        return sb.toString();
    }
}

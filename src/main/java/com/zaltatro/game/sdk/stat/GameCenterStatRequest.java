/*
 * Sends a fixed-shape report with no caller input: every value is a constant or is read from the
 * device helpers and SdkCore when fillParams() runs.
 */
package com.zaltatro.game.sdk.stat;

import android.content.Context;

import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.HashMap;

public class GameCenterStatRequest extends BaseStatPackage {

    public GameCenterStatRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return "https://center.gamesdk.example/index.php?r=GameCenterV2/index&i=11";
    }

    @Override
    public int getRequestType() {
        return 1;
    }

    @Override
    public void fillParams(HashMap<String, String> params) {
        // This value is URL-encoded before it enters the map, as is model; the rest go in raw.
        params.put("gcurl", UrlEncodeUtil.encode("http://center.gamesdk.example/m/"));
        params.put("platform", "1");

        // sim卡商ID
        params.put("spid", SdkCommonUtils.getSimOperator(context));

        params.put("clienttype", "5");
        params.put("clientversion", SdkCore.getSdkVersionCode() + "");
        params.put("sysversion", SdkCommonUtils.getSystemVersion());
        params.put("resolution", SdkCommonUtils.getScreenSizeText(context));
        params.put("nettype", SdkCommonUtils.getNetworkTypeCode(context)+"");
        params.put("model", UrlEncodeUtil.encode(SdkCommonUtils.getPhoneModel()));
        params.put("imei", SdkCommonUtils.getMachineSn(context));
        // Unlike GameCenterEventRequest, mid and uuid are read here from the device helpers rather
        // than passed in.
        params.put("mid", SdkCommonUtils.getDecimalDeviceId(context));
        params.put("uuid", SdkCommonUtils.getOrCreateUuid(context));
        // Every report from this class uses item id 30.
        params.put("itemid", "30");
    }
}

/*
 * Reports app startup as cmd 1 on the shared stat endpoint, with device details and a first-start
 * flag.
 */
package com.zaltatro.game.sdk.stat;

import android.content.Context;

import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.core.GameRequests;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.HashMap;

public class StartupStatRequest extends CommonStatRequest {

    public StartupStatRequest(Context context) {
        super(context);
    }

    @Override
    public void fillParams(HashMap<String, String> params) {
        params.put("cmd", "1");

        // sim卡商ID
        params.put("spid", SdkCommonUtils.getSimOperator(context));

        params.put("model", UrlEncodeUtil.encode(SdkCommonUtils.getPhoneModel()));
        params.put("nettype", SdkCommonUtils.getNetworkTypeCode(context) + "");
        params.put("resolution", SdkCommonUtils.getScreenSizeText(context));
        // Read only inside fillParams(), so it is not called when send() stops for lack of network
        // or a refused canSend().
        params.put("isfirststart", String.valueOf(GameRequests.consumeFirstStart()));
    }
    
    /**
     * Returns the inherited endpoint unchanged.
     */
    @Override
    public String getUrl() {
        return super.getUrl();
    }
}

/*
 * Reports a successful recharge for one order, with channel and game ids and a signature, all read
 * from SdkCore when send() runs.
 */
package com.zaltatro.game.sdk.stat;

import android.content.Context;

import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.HashMap;

public class RechargeSuccessRequest extends BaseStatPackage {

    private String orderId;

    public RechargeSuccessRequest(Context context, String orderid) {
        super(context);

        this.orderId = orderid;
    }

    @Override
    public String getUrl() {
        return "https://sdk.gamesdk.example/index.php?r=Game/RechargeStateSuccess";
    }

    @Override
    public int getRequestType() {
        return 1;
    }

    @Override
    public void fillParams(HashMap<String, String> params) {
        int merchantid = SdkCore.getMerchantId();
        long appid = SdkCore.getAppId();
        int channelid = SdkCore.getChannelId();
        int gameid = SdkCore.getGameId();
        String appkey = SdkCore.getAppKey();

        params.put("merchantid", String.valueOf(merchantid));
        params.put("appid", String.valueOf(appid));
        params.put("channelid", String.valueOf(channelid));
        params.put("gameid", String.valueOf(gameid));
        params.put("orderid", orderId);
        

        // Uses the same signed text as the cancel request: merchant id, app id, app key and sign
        // key joined as strings. Channel id, game id and order id are sent but not signed.
        params.put("sign", SignUtil.sign(merchantid + "" + appid + "" + appkey + "" + SignUtil.getSignKey()));
    }
}

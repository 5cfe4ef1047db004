/*
 * Reports a cancelled recharge for one order, signed with the merchant id, app id and app key from
 * SdkCore.
 */
package com.zaltatro.game.sdk.stat;

import android.content.Context;

import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.HashMap;

public class RechargeCancelRequest extends BaseStatPackage {

    private String username;
    private int chargeType;
    private String orderId;
    private int recordType;
    private int errorCode;
    private String errorMsg;

    public RechargeCancelRequest(Context context, String username, int chargetype, String orderid,
            int recordtype, int errorcode, String errormsg) {
        super(context);
        this.username = username;
        this.chargeType = chargetype;
        this.orderId = orderid;
        this.recordType = recordtype;
        this.errorCode = errorcode;
        this.errorMsg = errormsg;
    }

    @Override
    public String getUrl() {
        return "https://sdk.gamesdk.example/index.php?r=Recharge/Cancelpay";
    }

    @Override
    public int getRequestType() {
        return 1;
    }

    @Override
    public void fillParams(HashMap<String, String> params) {
        int merchantid = SdkCore.getMerchantId();
        long appid = SdkCore.getAppId();
        String appkey = SdkCore.getAppKey();

        params.put("merchantid", String.valueOf(merchantid));
        params.put("appid", String.valueOf(appid));

        // 用户帐号
        params.put("username", username);
        // 充值类型
        params.put("chargetype", String.valueOf(chargeType));
        params.put("orderid", orderId);

        // The signed text is the merchant id, app id, app key and sign key joined with no
        // separator. For example, 12, 34, "k" and "s" give "1234ks". Username, charge type and
        // order id are not part of it.
        params.put("sign", SignUtil.sign(merchantid + "" + appid + "" + appkey + "" + SignUtil.getSignKey()));
        // Record type, error code and message are sent only when recordType is 1. For any other
        // value they stay in the fields but are not sent.
        if (recordType == 1) {
            params.put("recordtype", recordType + "");
            params.put("errorcode", errorCode + "");
            params.put("errormsg", errorMsg);
        }
    }
}

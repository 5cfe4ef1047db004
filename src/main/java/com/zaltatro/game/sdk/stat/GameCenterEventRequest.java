/*
 * Carries one event report whose values are all given by the caller at construction, plus device
 * details read when fillParams() runs. The fields hold the constructor arguments unchanged until
 * send() copies them into the form map.
 */
package com.zaltatro.game.sdk.stat;

import android.content.Context;

import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.HashMap;

public class GameCenterEventRequest extends BaseStatPackage {
    
    private int itemId;
    private String errorLog;
    private String gameId;
    private String positionId;
    private int errorCode;
    private String statValue;
    private String mid;
    private String uuid;
    private String accountId;
    private String accountToken;
    private long clientAppid;
    private String statParams;
    
    /**
     * The account id and token arguments are stored as accountId and accountToken and sent back
     * under the parameter names this constructor uses.
     */
    public GameCenterEventRequest(Context context, String gameid, String positionid, int itemid, 
            String statvalue, int errorcode, String errorlog, String mid, String uuid, String kugouid,
            String kugoutoken, long clientAppid, String statParams) {
        super(context);
        this.gameId = gameid;
        this.positionId = positionid;
        this.itemId = itemid;
        this.statValue = statvalue;
        this.errorCode = errorcode;
        this.errorLog = errorlog;
        this.mid = mid;
        this.uuid = uuid;
        this.accountId = kugouid;
        this.accountToken = kugoutoken;
        this.clientAppid = clientAppid;
        this.statParams = statParams;
    }

    @Override
    public String getUrl() {
        return "https://center.gamesdk.example/index.php?r=GameCenter/index&i=3";
    }

    @Override
    public int getRequestType() {
        return 1;
    }

    @Override
    public void fillParams(HashMap<String, String> params) {
        // Seconds since the epoch, truncated: 12345 ms gives 12.
        long curTimeStamp = System.currentTimeMillis()/1000;
        params.put("ctime", String.valueOf(curTimeStamp));
        
        params.put("platform", "5");

        // sim卡商ID
        params.put("spid", SdkCommonUtils.getSimOperator(context));

        params.put("clientversion", SdkCore.getSdkVersionCode() + "");
        params.put("sysversion", SdkCommonUtils.getSystemVersion());
        params.put("resolution", SdkCommonUtils.getScreenSizeText(context));
        params.put("nettype", SdkCommonUtils.getNetworkTypeCode(context)+"");
        // Only model and statparams are URL-encoded here; the other values enter the map raw.
        params.put("model", UrlEncodeUtil.encode(SdkCommonUtils.getPhoneModel()));
        params.put("imei", SdkCommonUtils.getMachineSn(context));
        params.put("mid", mid);
        params.put("uuid", uuid);
        // Appending "" turns a null gameId or positionId into the text "null". Null statValue,
        // errorLog, mid, uuid, account id or token are stored as null.
        params.put("appid", gameId+"");
        params.put("positionid", positionId+"");
        params.put("itemid", itemId+"");
        // This class always sends stattype empty.
        params.put("stattype", "");
        params.put("statvalue", statValue);
        params.put("errorcode", errorCode+"");
        params.put("errorlog", errorLog);
        params.put("kugouid", accountId);
        params.put("token", accountToken);
        params.put("clientAppid", clientAppid+"");
        params.put("statparams", UrlEncodeUtil.encode(statParams));
    }
}

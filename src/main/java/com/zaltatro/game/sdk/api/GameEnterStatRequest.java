/*
 * Builds one game-enter statistics report for BaseStatPackage. The constructor captures the
 * account, role and game identifiers, and fillParams writes them as string parameters together
 * with a fixed platform "1" and a signature. getUrl and getRequestType fix the endpoint and the
 * request type, while sending is left to BaseStatPackage.
 */
package com.zaltatro.game.sdk.api;

import android.content.Context;

import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.stat.BaseStatPackage;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.HashMap;

public class GameEnterStatRequest extends BaseStatPackage {

    private int merchantId;
    private long appId;
    private String appKey;
    private int gameId;
    private int serverId;
    private String userName;
    private int gameType;
    private int channelId;
    private String imei;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private int statType;

    public GameEnterStatRequest(Context context, int merchantId,
            long appId, String appKey, int gameId, int serverId, String userName,
            int type, int channelId, String imei, String roleId, String roleName,
            int roleLevel, int statType) {
        super(context);
        this.merchantId = merchantId;
        this.appId = appId;
        this.appKey = appKey;
        this.gameId = gameId;
        this.serverId = serverId;
        this.userName = userName;
        // The constructor argument named type is stored as gameType and later sent as the "type"
        // parameter.
        this.gameType = type;
        this.channelId= channelId;
        this.imei = imei;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.statType = statType;
    }

    @Override
    public int getRequestType() {
        return 1;
    }

    @Override
    public String getUrl() {
    	return "https://sdk.game.example/index.php?r=Game/EnterStat";
    }

    @Override
    public void fillParams(HashMap<String, String> params) {
        params.put("MerchantId", String.valueOf(merchantId)+"");
        params.put("AppId", String.valueOf(appId)+"");
        params.put("Platform", "1");
        params.put("imei", imei);
        params.put("GameId", String.valueOf(gameId)+"");
        params.put("ServerId", String.valueOf(serverId)+"");
        // The user name is URL-encoded in GBK before sending, while imei and the role name are
        // sent as given.
        params.put("UserName", UrlEncodeUtil.encode(userName, "gbk"));
        params.put("type", String.valueOf(gameType)+"");
        params.put("ChannelId", String.valueOf(channelId)+"");
        params.put("Sign", SdkCommonUtils.generateSign(
        		merchantId, appId, appKey));
        
        // A null role id or role name is sent as an empty string, whereas a null imei goes into
        // the map as null.
        params.put("roleid", roleId==null?"":roleId);
        params.put("rolename", roleName==null?"":roleName);
        // Appending "" to String.valueOf changes nothing, so roleLevel 5 is sent as "5".
        params.put("rolelevel", String.valueOf(roleLevel)+"");
        params.put("stattype", String.valueOf(statType)+"");
        
    }

}

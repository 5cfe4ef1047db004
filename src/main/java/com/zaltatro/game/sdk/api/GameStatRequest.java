/*
 * Builds one game statistics report for BaseStatPackage. The constructor stores the identifiers,
 * and fillParams turns them into string parameters with a signature and a fixed platform value of
 * "1". When the game type is single, it also flags temporary accounts by the length of the user
 * name.
 */
package com.zaltatro.game.sdk.api;

import android.content.Context;

import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.api.common.BaseSDKConfig;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.stat.BaseStatPackage;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.HashMap;

public class GameStatRequest extends BaseStatPackage {

    private int merchantId;
    private long appId;
    private String appKey;
    private int gameId;
    private int serverId;
    private String userName;
    private int statType;
    private int channelId;
    private String imei;
    
    public GameStatRequest(Context context, int merchantId,
            long appId, String appKey, int gameId, int serverId, String userName,
            int statType, int channelId, String imei) {
        super(context);
        this.merchantId = merchantId;
        this.appId = appId;
        this.appKey = appKey;
        this.gameId = gameId;
        this.serverId = serverId;
        this.userName = userName;
        this.statType = statType;
        this.channelId= channelId;
        this.imei = imei;
    }

    @Override
    public int getRequestType() {
        return 1;
    }

    @Override
    public String getUrl() {
    	return "https://sdk.game.example/index.php?r=Game/Stat";
    }

    @Override
    public void fillParams(HashMap<String, String> params) {
        params.put("MerchantId", String.valueOf(merchantId));
        params.put("AppId", String.valueOf(appId));
        params.put("GameId", String.valueOf(gameId));
        params.put("ServerId", String.valueOf(serverId));
        // The user name is URL-encoded in GBK. It must be non-null, because the length check below
        // also reads it when the game type is single.
        params.put("UserName", UrlEncodeUtil.encode(userName, "gbk"));
        params.put("StatTypeId", String.valueOf(statType));
        params.put("ChannelId", String.valueOf(channelId));
        params.put("Sign", SdkCommonUtils.generateSign(
        		merchantId, appId, appKey));
        params.put("imei", imei);
        params.put("platform", "1");
        // The istempaccount flag is added only for single-type games; other game types omit the
        // parameter entirely.
        if(SdkCore.getGameType() == BaseSDKConfig.GAME_TYPE_SINGLE) {
        // A 32-character name is sent as a temporary account ("1") and any other length as "0";
        // names of 31 or 33 characters give "0".
        if(userName.length() == 32) {
        	params.put("istempaccount", "1");
        } else {
        	params.put("istempaccount", "0");
        }
        }
    }

}

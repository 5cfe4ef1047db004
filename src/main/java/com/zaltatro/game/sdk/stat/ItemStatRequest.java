/*
 * Reports an item or experience change for an item id and stat type. It is tagged with merchant
 * and app ids from SdkCore, and with a user name when one is given.
 */
package com.zaltatro.game.sdk.stat;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.HashMap;

public class ItemStatRequest extends BaseStatPackage {

    private int itemId;
    private int statType;
    private String nickname;

    public ItemStatRequest(Context context, int itemid, int stattype, String nickname) {
        super(context);
        this.itemId = itemid;
        this.statType = stattype;
        this.nickname = nickname;
    }

    @Override
    public String getUrl() {
        return "https://sdk.gamesdk.example/index.php?r=NewSdkKuGou/stat";
    }

    @Override
    public int getRequestType() {
        return 1;
    }

    @Override
    public void fillParams(HashMap<String, String> params) {
        // Merchant and app ids are read when send() runs, not when the request is built.
        int merchantid = SdkCore.getMerchantId();
        long appid = SdkCore.getAppId();
        
        params.put("merchantid", String.valueOf(merchantid));
        params.put("appid", String.valueOf(appid));
        // sim卡商ID
        params.put("spid", SdkCommonUtils.getSimOperator(context));
        params.put("stattype", String.valueOf(statType));
        params.put("itemid", String.valueOf(itemId));
        // UserName is sent only for a non-null, non-empty nickname, so the anonymous StatTasks
        // path, which passes "", omits it. The name is URL-encoded with the gbk charset.
        if (!TextUtils.isEmpty(nickname)) {
            params.put("UserName", UrlEncodeUtil.encode(nickname, "gbk"));
        }
    }
}

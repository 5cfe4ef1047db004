/*
 * Reports a register event as a caller-chosen cmd and type, with the game id and a signature.
 */
package com.zaltatro.game.sdk.stat;

import android.content.Context;

import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.HashMap;

public class RegisterStatRequest extends BaseStatPackage {

    private int cmd;
    private int type;

    public RegisterStatRequest(Context context, int cmd, int type) {
        super(context);
        this.cmd = cmd;
        this.type = type;
    }

    @Override
    public String getUrl() {
         return "https://log.gamesdk.example/index.php?r=SdkRegister/RegisterStat";
    }

    @Override
    public int getRequestType() {
        return 1;
    }

    @Override
    public void fillParams(HashMap<String, String> params) {
        params.put("cmd", String.valueOf(cmd));
        params.put("type", String.valueOf(type));
        params.put("gameid", SdkCore.getGameId() + "");
        // The "" makes + join text instead of adding numbers: cmd 3 and type 1 give "31" followed
        // by the sign key, not 4. Game id is not signed.
        params.put("sign", SignUtil.sign(cmd + "" + type + SignUtil.getSignKey()));
    }
}

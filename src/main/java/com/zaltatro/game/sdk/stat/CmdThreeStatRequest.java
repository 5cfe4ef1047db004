package com.zaltatro.game.sdk.stat;

import android.content.Context;

import java.util.HashMap;

public class CmdThreeStatRequest extends CommonStatRequest {

    public CmdThreeStatRequest(Context context) {
        super(context);
    }

    @Override
    public void fillParams(HashMap<String, String> params) {
        params.put("cmd", "3");
    }

}

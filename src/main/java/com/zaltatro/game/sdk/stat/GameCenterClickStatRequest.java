/*
 * Reports a click as cmd 3 to the shared stat endpoint, with no other fields of its own.
 */
package com.zaltatro.game.sdk.stat;

import android.content.Context;

import java.util.HashMap;

public class GameCenterClickStatRequest extends CommonStatRequest {

    public GameCenterClickStatRequest(Context context) {
        super(context);
    }

    @Override
    public void fillParams(HashMap<String, String> params) {
        params.put("cmd", "3");
    }

}

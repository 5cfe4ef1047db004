/*
 * Reports a click as cmd 2 to the shared stat endpoint, with no other fields of its own.
 */
package com.zaltatro.game.sdk.stat;

import android.content.Context;

import java.util.HashMap;

public class UserCenterClickStatRequest extends CommonStatRequest {

    public UserCenterClickStatRequest(Context context) {
        super(context);
    }

    @Override
    public void fillParams(HashMap<String, String> params) {
        params.put("cmd", "2");
    }

}

/*
 * Sends an error log string and an integer mark as cmd 8 to the shared stat endpoint.
 */
package com.zaltatro.game.sdk.stat;

import android.content.Context;

import java.util.HashMap;

public class ErrorLogRequest extends CommonStatRequest {

    private String errorStr;
    private int mark;

    public ErrorLogRequest(Context context, String errorStr, int mark) {
        super(context);
        this.errorStr = errorStr;
        this.mark = mark;
    }

    @Override
    public void fillParams(HashMap<String, String> params) {
        params.put("cmd", "8");
        params.put("errorlog", errorStr);
        params.put("mark", mark + "");
    }

    /**
     * The only request type in these stat classes other than 1.
     */
    @Override
    public int getRequestType() {
        return 2;
    }
}

/*
 * Stand-in for the UnionPay payment SDK (com.unionpay.*), which is not in the source: only the
 * members that the app's code calls.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
    /** The request code the pay activity's result comes back with. */
    public static final int REQUEST_CODE = 10;

    /** Starts the pay activity for the order's transaction number (tn); its result carries pay_result. */
    public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId,
            String sysProvider, String orderInfo, String mode) {
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("tn", orderInfo);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }
}

/*
 * Stand-in for the UnionPay payment SDK's pay activity (com.unionpay.uppay.PayActivity), which is
 * not in the source. It takes no payment: it finishes at once with pay_result "cancel", unless a
 * test's own call to setNextResult says otherwise for the next payment.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    private static String nextResult = "cancel";

    /** For tests: the pay_result ("success", "fail" or "cancel") of the next payment. */
    public static synchronized void setNextResult(String payResult) {
        nextResult = payResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result;
        synchronized (PayActivity.class) {
            result = nextResult;
            nextResult = "cancel";
        }
        Intent data = new Intent();
        data.putExtra("pay_result", result);
        setResult(RESULT_OK, data);
        // Closes at once; UnionPay's activity first shows its payment screen.
        finish();
    }
}

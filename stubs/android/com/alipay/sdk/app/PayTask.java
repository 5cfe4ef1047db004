/*
 * Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask), which is not in the source.
 * It takes no payment: every order comes back as cancelled by the user (resultStatus 6001),
 * unless a test's own call to setNextResultStatus says otherwise for the next order.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String CANCELLED = "6001";
    private static String nextResultStatus = CANCELLED;

    public PayTask(Activity activity) {
    }

    /** For tests: the resultStatus that the next call of pay() answers with. */
    public static synchronized void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    /** Blocks like the SDK and answers in its format: resultStatus={..};memo={..};result={..}. */
    public String pay(String orderInfo) {
        // Answers at once, unlike the Alipay SDK, which waits on its own pay screen.
        String status;
        synchronized (PayTask.class) {
            status = nextResultStatus;
            nextResultStatus = CANCELLED;
        }
        return "resultStatus={" + status + "};memo={};result={" + ("9000".equals(status) ? orderInfo : "") + "}";
    }
}

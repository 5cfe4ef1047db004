/*
 * Stand-in for the UnionPay payment SDK (com.unionpay.*), which is not in the source: only the
 * members that the app's code calls.
 */
package com.unionpay.mobile.android.global;

/** The SDK's layout sizes, in pixels. */
public class Dimens {
    public static int defaultMargin = 10;
}

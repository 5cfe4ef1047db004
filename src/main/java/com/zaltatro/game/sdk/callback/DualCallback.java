/*
 * Callback with a readiness signal and a result carrying message and code.
 */
package com.zaltatro.game.sdk.callback;

public interface DualCallback {
    void onReady();
    void onResult(String errorMsg, String errorCode);
}

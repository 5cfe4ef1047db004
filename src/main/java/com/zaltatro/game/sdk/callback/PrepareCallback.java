/*
 * Callback with a prepare signal and a dismissal carrying a message.
 */
package com.zaltatro.game.sdk.callback;

public interface PrepareCallback {
    void onPrepare();
    void onDismiss(String msg);
}

/*
 * Single-method callback that passes one message string.
 */
package com.zaltatro.game.sdk.callback;

public interface MessageCallback {
    void onMessage(String msg);
}

/*
 * Callback for a two-way choice, each outcome carrying a message.
 */
package com.zaltatro.game.sdk.callback;

/**
 * 选择回调
 */
public interface ChoiceCallback {
    void onAccept(String msg);

    void onReject(String msg);
}

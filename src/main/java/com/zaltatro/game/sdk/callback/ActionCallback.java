/*
 * Action callback carrying either a message with a code, or nothing.
 */
package com.zaltatro.game.sdk.callback;

/**
 * 无返回值的动作回调接口
 */
public interface ActionCallback {
    void onActionDetail(String msg, String code);
    void onAction();
}

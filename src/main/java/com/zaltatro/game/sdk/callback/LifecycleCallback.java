/*
 * Callback for a task's begin, its text progress updates and its finish.
 */
package com.zaltatro.game.sdk.callback;

public interface LifecycleCallback {
    void onBegin();

    void onProgressUpdate(String msg);

    void onFinish();
}

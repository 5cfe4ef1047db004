/*
 * Callback passing the User on success, or a message on failure.
 */
package com.zaltatro.game.sdk.callback;

import com.zaltatro.game.sdk.api.common.User;

public interface UserResultCallback {
    void onSuccess(User user);
    void onFailed(String msg);
}

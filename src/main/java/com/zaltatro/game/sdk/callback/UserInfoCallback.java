/*
 * Callback passing an updated User, or an error message.
 */
package com.zaltatro.game.sdk.callback;

import com.zaltatro.game.sdk.api.common.User;

public interface UserInfoCallback {
    void onUserUpdated(User user);
    void onUserError(String msg);
}

/*
 * Login result callback: the User on success, a message on failure.
 */
package com.zaltatro.game.sdk.callback;

import com.zaltatro.game.sdk.api.common.User;

public  interface LoginCallback {

    void onSuccess(User user);

    void onFailed(String msg);
}

/*
 * Registration callback: the User on success, a code and message on failure, or suggested names.
 */
package com.zaltatro.game.sdk.callback;

import com.zaltatro.game.sdk.api.common.User;

import java.util.ArrayList;

public interface RegisterCallback {

    void onSuccess(User user);

    void onFailed(String code, String msg);

    void onRecommendRegisterName(ArrayList<String> names);
}

/*
 * Payment result callback: GameDetailInfo on success, a message on failure.
 */
package com.zaltatro.game.sdk.callback;

import com.zaltatro.game.sdk.entity.GameDetailInfo;

public interface PayCallback {
    void onSuccess(GameDetailInfo info);

    void onFailed(String msg);
}

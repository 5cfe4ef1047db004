/*
 * Configures an online game: the constructor sets the game type to GAME_TYPE_ONLINE.
 */
package com.zaltatro.game.sdk.api.online;

import com.zaltatro.game.sdk.api.common.BaseSDKConfig;

/**
 * 三方SDK配置
 *
 *
 */
public class OnlineConfig extends BaseSDKConfig {

    public OnlineConfig() {
        setGameType(GAME_TYPE_ONLINE);
    }

}

/*
 * Event codes 1 through 7 passed to OnPlatformEventListener.onEventOccur to say which SDK event
 * happened, such as login, account switch or recharge.
 */
package com.zaltatro.game.sdk.api.common;

public interface IEventCode {
    
    /**
     * 登录成功
     */
    int ENTER_GAME_SUCCESS = 1;
    
    /**
     * 登录失败
     */
    int ENTER_GAME_FAILED = 2;
    
    /**
     * 帐号切换成功
     */
    int ACCOUNT_CHANGED_SUCCESS = 3;
    
    /**
     * 意图重启app
     */
    int INTENT_TO_REBOOT_APP = 4;
    
    /**
     * 注册成功
     */
    int REGISTER_SUCCESS = 5;
    
    /**
     * 充值成功
     */
    int RECHARGE_SUCCESS = 6;
    
    /**
     * 返回游戏
     */
    int GO_BACK_TO_GAME = 7;

}

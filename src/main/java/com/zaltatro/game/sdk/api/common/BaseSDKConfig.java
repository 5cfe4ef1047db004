/*
 * Holds the settings a game supplies when the SDK is initialized: merchant, app, channel and game
 * identifiers, an app key and a code, plus flags for screen orientation, full screen, restart on
 * account change, hiding the pay and game center modules, push messages, game type and forced
 * updates. Each flag starts at the default in its field initializer, so a caller only needs to set
 * the values that differ. The class is abstract, and gameType can change only through a protected
 * setter, so the game type is fixed by a subclass or by code in this package.
 */
package com.zaltatro.game.sdk.api.common;

import android.text.TextUtils;

public abstract class  BaseSDKConfig {

    /**
     * 网游
     */
    public static final int GAME_TYPE_ONLINE = 0;

    /**
     * 单机游戏
     */
    public static final int GAME_TYPE_SINGLE = 1;

    /**
     * Numeric ids keep the Java default of 0 until they are set, and appKey and code stay null
     * until their setters run.
     */
    private int merchantId;

    private long appId;

    private String appKey;

    private int channelId;

    private String code;

    
    /**
     * 游戏id
     */
    private int gameId;

    /**
     * 横屏， 竖屏，默认横屏，见 {@link ActivityOrientation}
     */
    private int activityOrientation = ActivityOrientation.LANDSCAPE;

    /**
     * 是否全屏, 默认true
     */
    private boolean isFullScreen = true;

    /**
     * 帐号切换以后是否需要重启app
     */
    private boolean needRestartWhenAccountChanged = true;

    /**
     * 是否需要隐藏充值模块
     */
    private boolean needHidePayModule = false;

    /**
     * 游戏中是否需要隐藏游戏中心模块
     */
    private boolean needHideGameCenter = false;

    /**
     * 是否推送消息, 默认true
     */
    private boolean isPushMessage = true;
    
    /**
     * 游戏类型：见{@link BaseSDKConfig}中的GAME_TYPE_常量，默认为网游.
     */
    private int gameType = GAME_TYPE_ONLINE;

    /**
     * 是否支持强制更新
     */
    private boolean isSupportForceUpdate = true;

    public int getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(int merchantId) {
        this.merchantId = merchantId;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        // Null and empty keys both become an empty string before the trim, so the key is never
        // null once it has been set; for example " abc " is stored as "abc".
        if (TextUtils.isEmpty(appKey)) {
            appKey = "";
        }
        this.appKey = appKey.trim();
    }

    public String getCode() {
        return code;
    }

    /**
     * Uses the same rule as setAppKey: null or empty input becomes "" and any other value is
     * trimmed.
     */
    public void setCode(String code) {
        if (TextUtils.isEmpty(code)) {
            code = "";
        }
        this.code = code.trim();
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getActivityOrientation() {
        return activityOrientation;
    }

    public void setActivityOrientation(int activityOrientation) {
        this.activityOrientation = activityOrientation;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public void setFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    public boolean isNeedRestartWhenAccountChanged() {
        return needRestartWhenAccountChanged;
    }

    public void setNeedRestartWhenAccountChanged(
            boolean needRestartWhenAccountChanged) {
        this.needRestartWhenAccountChanged = needRestartWhenAccountChanged;
    }

    public boolean isNeedHidePayModule() {
        return needHidePayModule;
    }

    public void setNeedHidePayModule(boolean needHidePayModule) {
        this.needHidePayModule = needHidePayModule;
    }

    public boolean isNeedHideGameCenter() {
        return needHideGameCenter;
    }

    public void setNeedHideGameCenter(boolean needHideGameCenter) {
        this.needHideGameCenter = needHideGameCenter;
    }

    public boolean isPushMessage() {
        return isPushMessage;
    }

    public void setPushMessage(boolean isPushMessage) {
        this.isPushMessage = isPushMessage;
    }
    
    public int getGameType() {
		return gameType;
	}

	/**
	 * Protected, so only subclasses or code in this package choose between GAME_TYPE_ONLINE (0)
	 * and GAME_TYPE_SINGLE (1); no range check is made.
	 */
	protected void setGameType(int gameType) {
		this.gameType = gameType;
	}

	public boolean isSupportForceUpdate() {
        return isSupportForceUpdate;
    }

    public void setSupportForceUpdate(boolean isSupportForceUpdate) {
        this.isSupportForceUpdate = isSupportForceUpdate;
    }

}

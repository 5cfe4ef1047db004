/*
 * Gathers the values for a price quote: the merchant and app identifiers and key, the game, the
 * amount and the charge type. The kubi flag picks which quote is wanted. Every field is set and
 * read as is, with no checks.
 */
package com.zaltatro.game.sdk.entity;

/**
 * The amount to quote in game coins (Game/GameInfo); kubi asks for the Kubi quote.
 */
public class KubiChargeParams {
    private int merchantId;
    private long appId;
    private String appKey;
    private int gameId;
    private int serverId;
    /**
     * An int, so only whole amounts can be quoted.
     */
    private int money;
    private int chargeType;
    /**
     * False by default, so a caller that never calls setKubi asks for the game-coin quote.
     */
    private boolean kubi;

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
        this.appKey = appKey;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getChargeType() {
        return chargeType;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public boolean isKubi() {
        return kubi;
    }

    public void setKubi(boolean kubi) {
        this.kubi = kubi;
    }
}

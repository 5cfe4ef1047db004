/*
 * A plain mutable bean naming one order by merchant, app, user and order id, with the key and
 * charge type that go with it. Unlike DirectChargeInfo it is not Serializable, so it cannot be put
 * in an Intent or Bundle as it stands.
 */
package com.zaltatro.game.sdk.entity;

/**
 * The order whose state Recharge/RechargeStatus is asked for.
 */
public class ChargeOrder {
    private int merchantId;
    /**
     * appId is a long and merchantId an int, the same types DirectChargeInfo uses, so values copy
     * across without casts.
     */
    private long appId;
    private String appKey;
    private int gameId;
    private String userName;
    private String orderId;
    private int chargeType;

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

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getChargeType() {
        return chargeType;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }
}

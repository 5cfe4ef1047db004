/*
 * A Serializable bean of one charge order, so a whole order can be put in an Intent or Bundle;
 * CardChargeInfo extends it, so these fields travel with the subclass's. Each field has a getter
 * and a setter except status, roleId and sdkVersion, which have setters only.
 */
package com.zaltatro.game.sdk.entity;

import java.io.Serializable;

/**
 * An order of Recharge/Recharge (Alipay); the bank-card and phone-card orders add their fields.
 */
public class DirectChargeInfo implements Serializable {
    /**
     * With the id fixed, adding or removing a field keeps earlier serialized orders readable, with
     * missing fields read as defaults; changing a field's type does not.
     */
    private static final long serialVersionUID = 1L;

    /**
     * merchantId, appId, appKey, userName, gameId and chargeType share ChargeOrder's names and
     * types, so a status query for this order can be filled from it field by field.
     */
    private int merchantId;
    private long appId;
    private String appKey;
    private int channelId;
    private String userName;
    private String outOrderId;
    private int gameId;
    private int serverId;
    private int directCharge;
    /**
     * An int, so money holds no fraction of its unit.
     */
    private int money;
    private int chargeType;
    private String role;
    private String extension1;
    private String extension2;
    // Kept with the order by the pay screens; the request doesn't send them.
    private int status;
    private String roleId;
    private int sdkVersion;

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

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOutOrderId() {
        return outOrderId;
    }

    public void setOutOrderId(String outOrderId) {
        this.outOrderId = outOrderId;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getDirectCharge() {
        return directCharge;
    }

    public void setDirectCharge(int directCharge) {
        this.directCharge = directCharge;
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

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getExtension1() {
        return extension1;
    }

    public void setExtension1(String extension1) {
        this.extension1 = extension1;
    }

    public String getExtension2() {
        return extension2;
    }

    public void setExtension2(String extension2) {
        this.extension2 = extension2;
    }

    /**
     * status, roleId and sdkVersion cannot be read through this class, but serialization still
     * carries them with the order.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}

/*
 * Gathers every value of one paid order: the merchant and app identity, the user, the caller's own
 * order id, the game, server, amount and role, and how the user proves who they are. The source
 * field picks between password and token. The class does not enforce that choice, and keeps
 * whatever is set in each field.
 */
package com.zaltatro.game.sdk.entity;

/**
 * A game order paid with Kubi (NewSdkKuGou/Kbtocoin); source 0 sends the password, else the token.
 */
public class PayRequest {
    private int merchantId;
    private long appId;
    private String appKey;
    private String userName;
    /**
     * The caller's own id for the order, kept as text.
     */
    private String outOrderId;
    private int gameId;
    private int serverId;
    /**
     * An int, so only whole amounts fit.
     */
    private int money;
    private String role;
    private int source;
    /**
     * Stored as given; nothing here hashes or trims it.
     */
    private String password;
    /**
     * A long id separate from appId; nothing here links the two.
     */
    private long kugouTokenAppId;
    /**
     * Two free text slots carried with the order unchanged; this class gives them no meaning.
     */
    private String extension1;
    private String extension2;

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

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getKugouTokenAppId() {
        return kugouTokenAppId;
    }

    public void setKugouTokenAppId(long kugouTokenAppId) {
        this.kugouTokenAppId = kugouTokenAppId;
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
}

/*
 * Holds the details of a single game as plain fields, filled one at a time through setters, and
 * bbsUrl is the only value this class hands back out. No setter checks or converts its argument,
 * so each field keeps exactly what the caller passes, null included. A field that is never set
 * keeps its Java default: null, 0 or 0L.
 */
package com.zaltatro.game.sdk.entity;

/**
 * The game's details (game/gameInfo); the forum link is bbsUrl.
 */
public class GameDetailInfo {
    private String adapt;
    private String coinName;
    private String company;
    private String date;
    /**
     * A whole number, so a ratio with a fractional part can't be held here.
     */
    private int exchangeRatio;
    private int gameId;
    private String gameName;
    private String installPath;
    private String introduce;
    private String kubitocoin;
    private String lang;
    private String money;
    private String packageName;
    private int recommend;
    /**
     * A long, so a size beyond the int range (about 2.1 billion) still fits.
     */
    private long size;
    private String thumbnail;
    private String type;
    private String version;
    /**
     * The only array field; it stays null until setImgUrls is called.
     */
    private String[] imgUrls;
    private String bbsUrl;

    public void setAdapt(String adapt) {
        this.adapt = adapt;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setExchangeRatio(int exchangeRatio) {
        this.exchangeRatio = exchangeRatio;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setInstallPath(String installPath) {
        this.installPath = installPath;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setKubitocoin(String kubitocoin) {
        this.kubitocoin = kubitocoin;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Keeps the caller's array itself, not a copy, so later changes to its elements show through
     * this object.
     */
    public void setImgUrls(String[] imgUrls) {
        this.imgUrls = imgUrls;
    }

    /**
     * Returns null until setBbsUrl has been called.
     */
    public String getBbsUrl() {
        return bbsUrl;
    }

    public void setBbsUrl(String bbsUrl) {
        this.bbsUrl = bbsUrl;
    }
}

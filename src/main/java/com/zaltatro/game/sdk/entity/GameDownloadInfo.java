/*
 * Carries what one download needs: where to fetch the file (downloadUrl), how large it is
 * (fileSize), which version it is (versionCode and versionName), and which game and package it
 * belongs to. Values are set one by one, with no checks or conversion. A field that is never set
 * keeps its Java default.
 */
package com.zaltatro.game.sdk.entity;

/**
 * What a download of a game or update needs; the file hash is the download key.
 */
public class GameDownloadInfo {
    private long appId;
    private int gameId;
    private String appName;
    private String fileHash;
    private String packageName;
    private long fileSize;
    private String downloadUrl;
    /**
     * Held apart from the text in versionName, and nothing here keeps the two in step.
     */
    private int versionCode;
    private String versionName;
    private int downloadSourceId;
    /**
     * An int, not a boolean; this class gives no meaning to its values.
     */
    private int needAutoDownload;
    // No caller gives the app id, the icon (savePath), the update time or the tag: they stay unset.
    private String savePath;
    private long updateTime;
    private String tag;

    /**
     * The class has no setter for appId, so through its methods this stays 0.
     */
    public long getAppId() {
        return appId;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getDownloadSourceId() {
        return downloadSourceId;
    }

    public void setDownloadSourceId(int downloadSourceId) {
        this.downloadSourceId = downloadSourceId;
    }

    public int getNeedAutoDownload() {
        return needAutoDownload;
    }

    public void setNeedAutoDownload(int needAutoDownload) {
        this.needAutoDownload = needAutoDownload;
    }

    /**
     * Returns null, because no method here sets savePath.
     */
    public String getSavePath() {
        return savePath;
    }

    /**
     * Returns 0, and getTag below returns null, because neither field has a setter.
     */
    public long getUpdateTime() {
        return updateTime;
    }

    public String getTag() {
        return tag;
    }

}

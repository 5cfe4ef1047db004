/*
 * Carries the update offer between screens as a Parcelable: writeToParcel writes the ten fields in
 * one fixed order and CREATOR reads them back in that same order into a fresh instance. Several
 * setters are named after the server's keys rather than the fields they fill, e.g.
 * setPackageAddress fills downloadUrl and setBannerUrl fills iconUrl, so getter and setter names
 * differ.
 */
package com.zaltatro.game.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The update Game/ForceUpdate offers; handed to ForceUpdateActivity as a Parcelable extra.
 */
public class ForceUpdateInfo implements Parcelable {
    private int versionCode;
    private boolean forceUpdate;
    private String downloadUrl;
    private String updateContent;
    private String bannerTitle;
    private String iconUrl;
    private String appName;
    private String packageName;
    private long fileSize;
    private String linkUrl;

    /**
     * The no-argument constructor is what CREATOR uses before filling the fields directly.
     */
    public ForceUpdateInfo() {
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /** isupdate: the update must be installed before playing on. */
    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setIsUpdate(boolean isUpdate) {
        this.forceUpdate = isUpdate;
    }

    /** packageaddress: the APK's URL. */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setPackageAddress(String packageAddress) {
        this.downloadUrl = packageAddress;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public void setBannerTitle(String bannerTitle) {
        this.bannerTitle = bannerTitle;
    }

    /** bannerurl: the banner image shown above the update text. */
    public String getIconUrl() {
        return iconUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.iconUrl = bannerUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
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

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    /** The server sends no version name. */
    public String getVersionName() {
        return null;
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format: each write must match the read at the same position
        // in createFromParcel, and a new field must go into both at the same place, or every later
        // field reads shifted.
        dest.writeInt(versionCode);
        dest.writeInt(forceUpdate ? 1 : 0);
        // writeString accepts null and readString gives null back, so unset strings survive the
        // round trip.
        dest.writeString(downloadUrl);
        dest.writeString(updateContent);
        dest.writeString(bannerTitle);
        dest.writeString(iconUrl);
        dest.writeString(appName);
        dest.writeString(packageName);
        // fileSize goes as a long, so the read must be readLong; a readInt there would split it
        // and shift the rest.
        dest.writeLong(fileSize);
        dest.writeString(linkUrl);
    }

    public static final Parcelable.Creator<ForceUpdateInfo> CREATOR = new Parcelable.Creator<ForceUpdateInfo>() {
        @Override
        public ForceUpdateInfo createFromParcel(Parcel in) {
            ForceUpdateInfo info = new ForceUpdateInfo();
            info.versionCode = in.readInt();
            // Any value other than 1 reads as false, matching the 1 or 0 written for the flag.
            info.forceUpdate = in.readInt() == 1;
            info.downloadUrl = in.readString();
            info.updateContent = in.readString();
            info.bannerTitle = in.readString();
            info.iconUrl = in.readString();
            info.appName = in.readString();
            info.packageName = in.readString();
            info.fileSize = in.readLong();
            info.linkUrl = in.readString();
            return info;
        }

        @Override
        public ForceUpdateInfo[] newArray(int size) {
            // An array of nulls of the asked size, for Parcel's array reads to fill.
            return new ForceUpdateInfo[size];
        }
    };
}

/*
 * Holds one push message as text fields plus a list of strings, each set and read unchanged. Which
 * of note, images, downloadUrl and packagename matter depends on type. This class stores type but
 * never reads it.
 */
package com.zaltatro.game.sdk.entity;

import java.util.List;

/**
 * A push message (Message/PushMessageList); note is the type-4 link, images the type-3 package list.
 */
public class MessageInfo {
    private String content;
    private String downloadUrl;
    private String imageUrl;
    private String messageId;
    private String packagename;
    private String title;
    /**
     * Held as a String, not a number, and nothing here parses it.
     */
    private String type;
    private String note;
    /**
     * Null until set; setImages keeps the caller's list itself, not a copy.
     */
    private List<String> images;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * The getter and setter spell it packagename, all lower case, to match the field, unlike
     * packageName in the download and game classes.
     */
    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}

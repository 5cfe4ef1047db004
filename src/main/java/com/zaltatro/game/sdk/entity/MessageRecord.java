/*
 * Holds one inbox message: its id, class, title, content, read flag, insert time and the page it
 * came from. Each field has a getter and a setter that pass the value through unchanged.
 */
package com.zaltatro.game.sdk.entity;

/**
 * A message of the inbox (message/messageslist, message/messageinfo).
 */
public class MessageRecord {
    private int classId;
    private String content;
    /**
     * An int flag, not a boolean; this class does not say which values mean read.
     */
    private int isRead;
    private int messageId;
    private String title;
    /**
     * Text as given; nothing here parses it as a date.
     */
    private String insertTime;
    /**
     * Stored on each record rather than once for a page.
     */
    private int pageIndex;

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}

/*
 * Adds to BaseResponse a version id and two lists for a batch of push messages: their ids and the
 * full messages.
 */
package com.zaltatro.game.sdk.entity;

import java.util.List;

/**
 * The answer of Message/PushMessageList.
 */
public class MessageHttpResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;

    private String mesVersionId;
    /**
     * Kept apart from messageInfoList; nothing here checks that the two lists match in size or
     * order.
     */
    private List<String> messageIds;
    private List<MessageInfo> messageInfoList;

    public String getMesVersionId() {
        return mesVersionId;
    }

    public void setMesVersionId(String mesVersionId) {
        this.mesVersionId = mesVersionId;
    }

    public List<String> getMessageIds() {
        return messageIds;
    }

    public void setMessageIds(List<String> messageIds) {
        this.messageIds = messageIds;
    }

    public List<MessageInfo> getMessageInfoList() {
        return messageInfoList;
    }

    public void setMessageInfoList(List<MessageInfo> messageInfoList) {
        this.messageInfoList = messageInfoList;
    }
}

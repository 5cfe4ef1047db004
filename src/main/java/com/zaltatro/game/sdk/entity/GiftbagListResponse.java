/*
 * Adds one list of gifts to BaseResponse, for a page of the gift list.
 */
package com.zaltatro.game.sdk.entity;

import java.util.ArrayList;

/**
 * The gifts a page of Gift/GiftsList holds.
 */
public class GiftbagListResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;

    private ArrayList<GiftInfo> giftbagList;

    public ArrayList<GiftInfo> getGiftbagList() {
        return giftbagList;
    }

    /**
     * Keeps the list as passed, so changes made through getGiftbagList change this response too.
     */
    public void setGiftbagList(ArrayList<GiftInfo> giftbagList) {
        this.giftbagList = giftbagList;
    }
}

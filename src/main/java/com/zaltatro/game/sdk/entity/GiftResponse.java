package com.zaltatro.game.sdk.entity;

/**
 * The answer of Gift/TaoHao: the gift with its code and status.
 */
public class GiftResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;

    private int status;
    /**
     * Null until a parser sets it; check it before reading the gift code.
     */
    private GiftInfo gift;

    public void setStatus(int status) {
        this.status = status;
    }

    public GiftInfo getGift() {
        return gift;
    }

    public void setGift(GiftInfo gift) {
        this.gift = gift;
    }
}

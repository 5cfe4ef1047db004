/*
 * Describes one gift as plain fields, each with a getter and a setter. Values pass through
 * unchanged, and nothing ties the counts to each other.
 */
package com.zaltatro.game.sdk.entity;

/**
 * A gift of the gift centre (Gift/GiftsList, Gift/UserGiftsList) or the code a claim returns.
 */
public class GiftInfo {
    private long id;
    private String giftName;
    private String giftContent;
    private int totalNumber;
    /**
     * Nothing here keeps leftNumber between 0 and totalNumber.
     */
    private int leftNumber;
    /**
     * A bare int; this class gives no meaning to its values.
     */
    private int extStatus;
    private String url;
    /**
     * Kept as text, not a number, so leading zeros or letters stay exactly as given.
     */
    private String existsCardNumber;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftContent() {
        return giftContent;
    }

    public void setGiftContent(String giftContent) {
        this.giftContent = giftContent;
    }

    public int getTotalNumber() {
        return totalNumber;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }

    public int getLeftNumber() {
        return leftNumber;
    }

    public void setLeftNumber(int leftNumber) {
        this.leftNumber = leftNumber;
    }

    public int getExtStatus() {
        return extStatus;
    }

    public void setExtStatus(int extStatus) {
        this.extStatus = extStatus;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExistsCardNumber() {
        return existsCardNumber;
    }

    public void setExistsCardNumber(String existsCardNumber) {
        this.existsCardNumber = existsCardNumber;
    }
}

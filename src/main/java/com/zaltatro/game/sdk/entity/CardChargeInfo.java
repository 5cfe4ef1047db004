/*
 * Adds the bank-card type to a direct-charge order; every other field and the serialization come
 * from DirectChargeInfo.
 */
package com.zaltatro.game.sdk.entity;

/**
 * A bank-card (UnionPay) order of Recharge/Recharge.
 */
public class CardChargeInfo extends DirectChargeInfo {
    private static final long serialVersionUID = 1L;

    private String cardType;

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}

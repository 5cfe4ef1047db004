/*
 * Holds one line of charge history as four strings, each set and read unchanged.
 */
package com.zaltatro.game.sdk.entity;

/**
 * A line of the charge history (Consume/ConsumeRecords).
 */
public class PayRecord {
    private String payType;
    /**
     * Text, not a number, so any sum of amounts or sort by amount must parse it first.
     */
    private String money;
    private String payOption;
    /**
     * Also text; nothing here parses it as a time.
     */
    private String payTime;

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPayOption() {
        return payOption;
    }

    public void setPayOption(String payOption) {
        this.payOption = payOption;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }
}

/*
 * Adds the phone-card data of one recharge order to the fields DirectChargeInfo already holds. The
 * card type, card number and card password each have a getter and a setter. The device id and
 * phone model have setters only.
 */
package com.zaltatro.game.sdk.entity;

/**
 * A phone recharge-card order of Recharge/Recharge.
 */
public class PhoneCardChargeInfo extends DirectChargeInfo {
    private static final long serialVersionUID = 1L;

    /**
     * Text, not a number or an enum; nothing here checks it against a list of card types.
     */
    private String phoneCardType;
    private String phoneCardId;
    private String phoneCardPwd;
    // Kept with the order by the phone-card screen; the request doesn't send them.
    private String deviceId;
    private String phoneModel;

    public String getPhoneCardType() {
        return phoneCardType;
    }

    public void setPhoneCardType(String phoneCardType) {
        this.phoneCardType = phoneCardType;
    }

    public String getPhoneCardId() {
        return phoneCardId;
    }

    public void setPhoneCardId(String phoneCardId) {
        this.phoneCardId = phoneCardId;
    }

    public String getPhoneCardPwd() {
        return phoneCardPwd;
    }

    public void setPhoneCardPwd(String phoneCardPwd) {
        this.phoneCardPwd = phoneCardPwd;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }
}

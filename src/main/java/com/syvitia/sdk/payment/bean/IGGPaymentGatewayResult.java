package com.syvitia.sdk.payment.bean;

import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;

/**
 * What the payment gateway answered for a purchase: its delivery state, the IGG ID it was paid
 * for and the item bought (null when the item list has not been loaded).
 */
public class IGGPaymentGatewayResult {
    /**
     * Nothing is checked when fields are set, so any of the three can still be null when read.
     */
    private IGGPaymentDeliveryState deliveryState;
    private String IGGID;
    private IGGGameItem item;

    public IGGPaymentDeliveryState getDeliveryState() {
        return deliveryState;
    }

    public void setDeliveryState(IGGPaymentDeliveryState deliveryState) {
        this.deliveryState = deliveryState;
    }

    public String getIGGID() {
        return IGGID;
    }

    public void setIGGID(String IGGID) {
        this.IGGID = IGGID;
    }

    public IGGGameItem getItem() {
        return item;
    }

    public void setItem(IGGGameItem item) {
        this.item = item;
    }
}

package com.syvitia.sdk.payment.service;

/**
 * How far the payment gateway got with a purchase (gateway code 0, 1, 2).
 */
public enum IGGPaymentDeliveryState {
    /**
     * Declared in gateway-code order: REQUEST_ACK is 0, PROCESSING 1, DELIVERED 2.
     */
    REQUEST_ACK,
    PROCESSING,
    DELIVERED
}

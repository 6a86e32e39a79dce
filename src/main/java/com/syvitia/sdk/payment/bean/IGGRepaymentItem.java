package com.syvitia.sdk.payment.bean;

/**
 * The product to repay, by its id (the store SKU).
 */
public class IGGRepaymentItem {
    /**
     * This is public and unchecked, and reads null when never assigned.
     */
    public String id;
}

package com.syvitia.sdk.payment.bean;

/**
 * A repayment product with its store price.
 */
public class IGGProduct {
    public String id;
    /**
     * Fields are public and unchecked, and read null when never assigned.
     */
    public String price;
    public String currencySymbol;
    public String currencyCode;
    public long priceAmountMicros;
}

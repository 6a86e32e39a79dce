/*
 * Holds an Amazon user id and its marketplace. Only the user id can be read back.
 */
package com.syvitia.sdk.payment.amazon_iap;

/**
 * The Amazon user a purchase belongs to.
 */
public class IGGUserIapData {
    private final String amazonUserId;
    private final String marketplace;

    public IGGUserIapData(String amazonUserId, String marketplace) {
        this.amazonUserId = amazonUserId;
        this.marketplace = marketplace;
    }

    public String getAmazonUserId() {
        return amazonUserId;
    }
}

package com.syvitia.sdk.bean;

/**
 * Set on the SDK while the app is under store compliance review.
 */
public class ComplianceReviewConfiguration {
    private String walletId;

    /**
     * Null is accepted and stored without checks.
     */
    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }
}

// Stand-in for the TrivialDrive in-app billing helper (com.android.trivialdrives.util) SkuDetails: every SKU asked for costs $0.99 (USD).
package com.android.trivialdrives.util;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        // Fixed for every SKU; TrivialDrive's SkuDetails reads the price from the store's JSON.
        return "$0.99";
    }

    public String getPriceCurrencyCode() {
        return "USD";
    }

    public long getPriceAmountMicros() {
        return 990000L;
    }
}

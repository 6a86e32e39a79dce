// Stand-in for Google Play Billing Library (com.android.billingclient) class SkuDetails: every SKU asked for costs $0.99 (USD).
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return "$0.99";
    }

    public String getOriginalPrice() {
        return "$0.99";
    }

    public String getPriceCurrencyCode() {
        return "USD";
    }

    public long getPriceAmountMicros() {
        return 990000L;
    }
}

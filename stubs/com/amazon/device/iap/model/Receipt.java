// Stand-in for Amazon In-App Purchasing API (com.amazon.device.iap) model Receipt.
package com.amazon.device.iap.model;

import org.json.JSONObject;

public final class Receipt {
    private final String receiptId;
    private final String sku;
    private final ProductType productType;
    private final boolean canceled;

    /**
     * Holds no purchase or cancel date, which the Amazon receipt carries.
     */
    public Receipt(String receiptId, String sku, ProductType productType, boolean canceled) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.productType = productType;
        this.canceled = canceled;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public JSONObject toJSON() {
        try {
            return new JSONObject().put("receiptId", receiptId).put("sku", sku).put("itemType", productType)
                    .put("canceled", canceled);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}

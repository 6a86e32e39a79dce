// Stand-in for Google Play Billing Library (com.android.billingclient) class Purchase.
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONObject;

/**
 * getPurchaseState always gives PURCHASED and getSignature a fixed string, where the library reads
 * both from the store's data; getOriginalJson builds its JSON from three fields.
 */
public class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String sku;
    private final String orderId;
    private final String purchaseToken;
    final String type;

    Purchase(String sku, String orderId, String purchaseToken, String type) {
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getOriginalJson() {
        try {
            return new JSONObject().put("orderId", orderId).put("productId", sku).put("purchaseToken", purchaseToken)
                    .put("purchaseState", 0).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    public String getSignature() {
        return "stand-in-signature";
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}

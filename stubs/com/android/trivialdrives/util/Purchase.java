// Stand-in for the TrivialDrive in-app billing helper (com.android.trivialdrives.util) Purchase: read from the store's purchase JSON.
package com.android.trivialdrives.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads three fields; a missing productId throws here, while the helper's Purchase reads more and
 * gives an empty SKU.
 */
public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String orderId;
    private final String token;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.sku = json.getString("productId");
        this.orderId = json.optString("orderId");
        this.token = json.optString("purchaseToken");
    }

    public String getItemType() {
        return itemType;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }
}

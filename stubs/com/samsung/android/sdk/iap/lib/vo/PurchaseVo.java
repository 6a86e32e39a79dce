// Stand-in for Samsung In-App Purchase SDK (com.samsung.android.sdk.iap.lib) PurchaseVo.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONObject;

public class PurchaseVo {
    private final String itemId;
    private final String paymentId;
    private final String purchaseId;
    private final String passThroughParam;

    public PurchaseVo(String itemId, String paymentId, String purchaseId, String passThroughParam) {
        this.itemId = itemId;
        this.paymentId = paymentId;
        this.purchaseId = purchaseId;
        this.passThroughParam = passThroughParam;
    }

    public String getItemId() {
        return itemId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getPassThroughParam() {
        return passThroughParam;
    }

    /**
     * Always true here, so every purchase counts as consumable, where the real class reports the
     * item's own type.
     */
    public boolean getIsConsumable() {
        return true;
    }

    public String getJsonString() {
        try {
            return new JSONObject().put("mItemId", itemId).put("mPaymentId", paymentId).put("mPurchaseId", purchaseId)
                    .put("mPassThroughParam", passThroughParam).put("mConsumableYN", "Y").toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}

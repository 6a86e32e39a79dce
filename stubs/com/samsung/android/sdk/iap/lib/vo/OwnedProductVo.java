// Stand-in for Samsung In-App Purchase SDK (com.samsung.android.sdk.iap.lib) OwnedProductVo.
package com.samsung.android.sdk.iap.lib.vo;

public class OwnedProductVo {
    private final PurchaseVo purchase;

    public OwnedProductVo(PurchaseVo purchase) {
        this.purchase = purchase;
    }

    public String getItemId() {
        return purchase.getItemId();
    }

    public String getPaymentId() {
        return purchase.getPaymentId();
    }

    public String getPurchaseId() {
        return purchase.getPurchaseId();
    }

    public boolean getIsConsumable() {
        return purchase.getIsConsumable();
    }

    public String getJsonString() {
        return purchase.getJsonString();
    }
}

// Stand-in for Samsung In-App Purchase SDK (com.samsung.android.sdk.iap.lib) ProductVo.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONObject;

/**
 * Price and currency are fixed here, while the real class carries the values the store returns.
 */
public class ProductVo {
    private final String itemId;

    public ProductVo(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }

    public double getItemPrice() {
        return 0.99;
    }

    public String getItemPriceString() {
        return "$0.99";
    }

    public String getCurrencyCode() {
        return "USD";
    }

    public String getJsonString() {
        try {
            return new JSONObject().put("mItemId", itemId).put("mItemPrice", getItemPrice())
                    .put("mCurrencyCode", getCurrencyCode()).toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}

/*
 * Turns one card object into an item. Its prices are filled in later through the setters of its
 * purchase part. Only createFromJSON sets the item's own fields, and there are no setters for
 * them, so an item built from JSON stays as read.
 */
package com.syvitia.sdk.payment.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of the item list (a "card"). Its id is the store SKU. Read from a card object:
 * {"id","type","category","title","flag","point","free_point","memo","associated_sub_item_id"};
 * only "id" is required.
 */
public class IGGGameItem {
    /**
     * Boxed, but always set once createFromJSON returns, because a missing id throws there.
     */
    private Integer id;
    private int type;
    private int category;
    /**
     * Null when the card lacks the key or holds JSON null there.
     */
    private Integer associatedSubscriptionItemId;
    private String title;
    private String flag;
    private int point;
    private int freePoint;
    /**
     * Never null: each item owns its own purchase part from construction.
     */
    private IGGItemPurchase purchase = new IGGItemPurchase();

    public static IGGGameItem createFromJSON(JSONObject json) throws JSONException {
        IGGGameItem item = new IGGGameItem();
        // getInt throws JSONException when "id" is missing or not a number, so no item is returned
        // for such a card.
        item.id = json.getInt("id");
        // optInt gives 0 for a missing or unreadable field, so type, category, point and
        // free_point all default to 0.
        item.type = json.optInt("type");
        item.category = json.optInt("category");
        // The has and isNull checks keep getInt from throwing on an absent or null value.
        if (json.has("associated_sub_item_id") && !json.isNull("associated_sub_item_id")) {
            item.associatedSubscriptionItemId = json.getInt("associated_sub_item_id");
        }
        // optString gives an empty string for a missing title, flag or memo, never null.
        item.title = json.optString("title");
        item.flag = json.optString("flag");
        item.point = json.optInt("point");
        item.freePoint = json.optInt("free_point");
        item.purchase.memo = json.optString("memo");
        return item;
    }

    public Integer getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getCategory() {
        return category;
    }

    /** The subscription an item of category 99 and type 1 belongs to, or null. */
    public Integer getAssociatedSubscriptionItemId() {
        return associatedSubscriptionItemId;
    }

    public String getTitle() {
        return title;
    }

    public String getFlag() {
        return flag;
    }

    public int getPoint() {
        return point;
    }

    public int getFreePoint() {
        return freePoint;
    }

    public IGGItemPurchase getPurchase() {
        return purchase;
    }

    /** What buying the item costs: its memo and the prices the store reports for its SKU. */
    public static class IGGItemPurchase {
        /**
         * Has no setter; only createFromJSON in the outer class writes it.
         */
        private String memo;
        /**
         * The price fields start null and the micros start at 0 until the store's SKU details are
         * copied in.
         */
        private String thirdPlatformCurrencyPrice;
        private String thirdPlatformPriceCurrencyCode;
        private String thirdPlatformOriginalCurrencyPrice;
        private long googlePlayPriceAmountMicros;

        public String getMemo() {
            return memo;
        }

        public String getThirdPlatformCurrencyPrice() {
            return thirdPlatformCurrencyPrice;
        }

        public void setThirdPlatformCurrencyPrice(String price) {
            this.thirdPlatformCurrencyPrice = price;
        }

        public String getThirdPlatformPriceCurrencyCode() {
            return thirdPlatformPriceCurrencyCode;
        }

        public void setThirdPlatformPriceCurrencyCode(String currencyCode) {
            this.thirdPlatformPriceCurrencyCode = currencyCode;
        }

        public String getThirdPlatformOriginalCurrencyPrice() {
            return thirdPlatformOriginalCurrencyPrice;
        }

        public void setThirdPlatformOriginalCurrencyPrice(String price) {
            this.thirdPlatformOriginalCurrencyPrice = price;
        }

        public long getGooglePlayPriceAmountMicros() {
            return googlePlayPriceAmountMicros;
        }

        public void setGooglePlayPriceAmountMicros(long micros) {
            this.googlePlayPriceAmountMicros = micros;
        }
    }
}

/*
 * Persists payment data across restarts in a LocalStorage named igg_payment_storage. It holds one
 * integer under retry_interval. For each order id it also holds a JSON object of iggId, gameId and
 * payload, keyed purchase_ plus the order id. cachePurchaseInfo writes that entry,
 * loadPurchaseInfo parses it back into a PurchaseInfoCache, and removePurchaseInfo deletes it.
 */
package com.syvitia.sdk.payment.utils;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;

import org.json.JSONObject;

/**
 * Keeps payment state across restarts: the purchase-query interval the gateway last gave (in
 * seconds, 0 when none was saved) and, by store order id, who a purchase was made for.
 */
public class IGGPaymentStorage {
    private static final String TAG = "IGGPaymentStorage";
    private static final String STORAGE_NAME = "igg_payment_storage";
    private static final String KEY_RETRY_INTERVAL = "retry_interval";
    private static final String KEY_PURCHASE_PREFIX = "purchase_";
    private LocalStorage localStorage;

    public IGGPaymentStorage(Context context) {
        localStorage = new LocalStorage(context, STORAGE_NAME);
    }

    public int currentRetryInterval() {
        return localStorage.readInt(KEY_RETRY_INTERVAL);
    }

    public void saveRetryInterval(int seconds) {
        localStorage.writeInt(KEY_RETRY_INTERVAL, seconds);
    }

    /** A purchase without an order id is not cached. */
    public void cachePurchaseInfo(PurchaseInfoCache cache) {
        if (TextUtils.isEmpty(cache.orderId)) {
            return;
        }
        // JSON and write failures are logged and swallowed, so a failed cache leaves any earlier
        // entry for the same order as it was.
        try {
            JSONObject json = new JSONObject();
            json.put("iggId", cache.iggId);
            json.put("gameId", cache.gameId);
            json.put("payload", cache.payload);
            // Key example: order id A1 is stored under purchase_A1.
            localStorage.writeString(KEY_PURCHASE_PREFIX + cache.orderId, json.toString());
        } catch (Exception e) {
            LogUtils.e(TAG, "cachePurchaseInfo", e);
        }
    }

    /** Returns null when nothing was cached for the order id. */
    public PurchaseInfoCache loadPurchaseInfo(String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return null;
        }
        String value = localStorage.readString(KEY_PURCHASE_PREFIX + orderId);
        // isEmpty covers both a null and an empty stored value.
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(value);
            // optString yields an empty string for a missing field, so a partial entry loads with
            // blanks instead of failing; orderId comes from the argument, not the JSON.
            return new PurchaseInfoCache(orderId, json.optString("iggId"), json.optString("gameId"),
                    json.optString("payload"));
        } catch (Exception e) {
            LogUtils.e(TAG, "loadPurchaseInfo", e);
            return null;
        }
    }

    /**
     * No empty-id guard here; the key is built the same way as in cachePurchaseInfo.
     */
    public void removePurchaseInfo(String orderId) {
        localStorage.remove(KEY_PURCHASE_PREFIX + orderId);
    }

    /**
     * Value holder whose last three fields map to the JSON entry, while orderId forms the storage
     * key.
     */
    public static class PurchaseInfoCache {
        public final String orderId;
        public final String iggId;
        public final String gameId;
        public final String payload;

        public PurchaseInfoCache(String orderId, String iggId, String gameId, String payload) {
            this.orderId = orderId;
            this.iggId = iggId;
            this.gameId = gameId;
            this.payload = payload;
        }
    }
}

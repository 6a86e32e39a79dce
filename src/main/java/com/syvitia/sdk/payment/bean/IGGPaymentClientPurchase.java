/*
 * Copies a purchase from the IabHelper class, the Play Billing library or the Samsung IAP classes
 * into one set of fields. All four public constructors pass through the private one. Each maps the
 * store's token or id to purchaseId. The Samsung forms then replace the consumable flag with the
 * store's own. createIabHelperPurchase turns the kept JSON and signature back into an IabHelper
 * purchase.
 */
package com.syvitia.sdk.payment.bean;

import com.android.trivialdrives.util.Purchase;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;
import com.syvitia.util.LogUtils;

/**
 * A store purchase in one form for every billing client. The purchase id is the Google purchase
 * token or the Samsung purchase id.
 */
public class IGGPaymentClientPurchase {
    private static final String TAG = "PaymentClientPurchase";
    private String sku;
    private String itemType;
    private String orderId;
    private String originalJson;
    private String signature;
    private String purchaseId;
    private boolean consumable;

    /**
     * The IabHelper purchase brings its own item type, and its token becomes the purchase id.
     */
    public IGGPaymentClientPurchase(Purchase purchase) {
        this(purchase.getSku(), purchase.getItemType(), purchase.getOrderId(), purchase.getOriginalJson(),
                purchase.getSignature(), purchase.getToken());
    }

    /**
     * The caller supplies the item type, and the purchase token becomes the purchase id.
     */
    public IGGPaymentClientPurchase(com.android.billingclient.api.Purchase purchase, String itemType) {
        this(purchase.getSku(), itemType, purchase.getOrderId(), purchase.getOriginalJson(),
                purchase.getSignature(), purchase.getPurchaseToken());
    }

    /**
     * Samsung purchases are always typed "inapp" with an empty signature, and the payment id is
     * used as the order id.
     */
    public IGGPaymentClientPurchase(PurchaseVo purchase) {
        this(purchase.getItemId(), "inapp", purchase.getPaymentId(), purchase.getJsonString(), "",
                purchase.getPurchaseId());
        // Replaces the true that "inapp" gave in the private constructor, so a non-consumable
        // Samsung item stays non-consumable.
        consumable = purchase.getIsConsumable();
    }

    /**
     * Same mapping as the PurchaseVo form, for owned products.
     */
    public IGGPaymentClientPurchase(OwnedProductVo purchase) {
        this(purchase.getItemId(), "inapp", purchase.getPaymentId(), purchase.getJsonString(), "",
                purchase.getPurchaseId());
        consumable = purchase.getIsConsumable();
    }

    private IGGPaymentClientPurchase(String sku, String itemType, String orderId, String originalJson,
                                     String signature, String purchaseId) {
        this.sku = sku;
        this.itemType = itemType;
        this.orderId = orderId;
        this.originalJson = originalJson;
        this.signature = signature;
        this.purchaseId = purchaseId;
        // Google in-app products are consumed, subscriptions are acknowledged.
        this.consumable = "inapp".equals(itemType);
    }

    public String getSku() {
        return sku;
    }

    /** "inapp" or "subs". */
    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public boolean isConsumable() {
        return consumable;
    }

    /**
     * Rebuilds the IabHelper purchase from the store's own data, or returns null when that data
     * does not make one.
     */
    public Purchase createIabHelperPurchase() {
        try {
            // Parsing the kept JSON can throw. Any exception is logged and gives null, so callers
            // must check for null.
            return new Purchase(itemType, originalJson, signature);
        } catch (Exception e) {
            LogUtils.e(TAG, "createIabHelperPurchase", e);
            return null;
        }
    }

    @Override
    public String toString() {
        // Only the SKU, type and order id are printed, not the JSON, signature or purchase id.
        return "IGGPaymentClientPurchase{sku=" + sku + ", itemType=" + itemType + ", orderId=" + orderId + "}";
    }
}

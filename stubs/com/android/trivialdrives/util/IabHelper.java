// Stand-in for the TrivialDrive in-app billing helper (com.android.trivialdrives.util) IabHelper: setup succeeds, nothing is owned, a purchase flow ends user-cancelled unless a test calls succeedNextPurchase(); then the store's purchase screen answers through handleActivityResult.
package com.android.trivialdrives.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Unlike the helper it imitates, it binds no billing service: calls need no prior setup and have
 * no one-operation-at-a-time check, both of which the helper enforces with IllegalStateException,
 * and consume and inventory queries answer on the calling thread. Ownership is a static list
 * shared by every instance in the process. A paid flow starts an activity with
 * startActivityForResult rather than the store's buy intent sender. handleActivityResult verifies
 * no signature, as setSignatureBase64 is ignored, and turns every failed result, whether cancel,
 * error code or missing data, into user-cancelled, where the helper reports distinct codes.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_ERROR_BASE = -1000;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    private static final String RESPONSE_CODE = "RESPONSE_CODE", PURCHASE_DATA = "INAPP_PURCHASE_DATA", SIGNATURE = "INAPP_DATA_SIGNATURE";

    private static final List<Purchase> owned = new ArrayList<Purchase>();
    private static boolean nextPurchaseSucceeds;
    private static int orderCount;
    private int pendingRequestCode;
    private String pendingItemType;
    private OnIabPurchaseFinishedListener pendingListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface QuerySkuDetailsFinishedListener {
        void onQuerySkuDetailsFinished(IabResult result, List<SkuDetails> skuDetails);
    }

    /** For tests: the store of a fresh device, owning nothing. */
    public static synchronized void reset() {
        owned.clear();
        nextPurchaseSucceeds = false;
    }

    /** For tests: the next purchase flow starts the store's purchase screen; its result buys the SKU, owned until consumed. */
    public static synchronized void succeedNextPurchase() {
        nextPurchaseSucceeds = true;
    }

    public void setServiceIntent(Intent intent) {
    }

    public void setContext(Context context) {
    }

    public void setSignatureBase64(String signatureBase64) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData, Bundle extras) {
        launch(activity, sku, requestCode, "inapp", listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData, Bundle extras) {
        launch(activity, sku, requestCode, "subs", listener, extraData);
    }

    /** Unpaid: cancelled at once. Paid: the store's purchase screen starts for result and answers through handleActivityResult. */
    private void launch(Activity activity, String sku, int requestCode, String itemType, OnIabPurchaseFinishedListener listener,
                        String extraData) {
        int order;
        synchronized (IabHelper.class) {
            order = nextPurchaseSucceeds ? ++orderCount : 0;
            nextPurchaseSucceeds = false;
        }
        if (order == 0) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return;
        }
        try {
            String json = new JSONObject().put("orderId", "GPA.stand-in-" + order).put("productId", sku)
                    .put("purchaseToken", "token-" + order).put("developerPayload", extraData).toString();
            pendingRequestCode = requestCode;
            pendingItemType = itemType;
            pendingListener = listener;
            activity.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra(RESPONSE_CODE, 0)
                    .putExtra(PURCHASE_DATA, json).putExtra(SIGNATURE, "stand-in-signature"), requestCode);
        } catch (Exception e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR_BASE, e.toString()), null);
        }
    }

    /** The purchase screen's result: RESULT_OK with RESPONSE_CODE 0 buys the purchase data it holds. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener = pendingListener;
        if (listener == null || requestCode != pendingRequestCode) {
            return false;
        }
        pendingListener = null;
        Purchase purchase = null;
        try {
            if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra(RESPONSE_CODE, -1) == 0) {
                purchase = new Purchase(pendingItemType, data.getStringExtra(PURCHASE_DATA), data.getStringExtra(SIGNATURE));
            }
        } catch (Exception e) {
            purchase = null;
        }
        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        synchronized (IabHelper.class) {
            owned.add(purchase);
        }
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        boolean removed = false;
        synchronized (IabHelper.class) {
            for (Purchase p : owned) {
                if (p.getToken().equals(purchase.getToken())) {
                    removed = owned.remove(p);
                    break;
                }
            }
        }
        listener.onConsumeFinished(purchase, removed ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume")
                : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        List<Purchase> purchases;
        synchronized (IabHelper.class) {
            purchases = new ArrayList<Purchase>(owned);
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                new Inventory(purchases));
    }

    public void getSkuDetails(ArrayList<String> inappSkus, ArrayList<String> subsSkus,
                              QuerySkuDetailsFinishedListener listener) {
        List<SkuDetails> details = new ArrayList<SkuDetails>();
        for (String sku : inappSkus) {
            details.add(new SkuDetails(sku));
        }
        for (String sku : subsSkus) {
            details.add(new SkuDetails(sku));
        }
        listener.onQuerySkuDetailsFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "OK"), details);
    }

    public void disposeWhenFinished() {
    }
}

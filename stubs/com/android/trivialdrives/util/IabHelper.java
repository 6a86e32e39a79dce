// Stand-in for the TrivialDrive in-app billing helper (com.android.trivialdrives.util) IabHelper: setup succeeds, nothing is owned, a purchase flow ends user-cancelled unless a test calls succeedNextPurchase().
package com.android.trivialdrives.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private static final List<Purchase> owned = new ArrayList<Purchase>();
    private static boolean nextPurchaseSucceeds;
    private static int orderCount;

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

    /** For tests: the next purchase flow buys its SKU, which is then owned until consumed. */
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
        launch(sku, "inapp", listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData, Bundle extras) {
        launch(sku, "subs", listener, extraData);
    }

    private void launch(String sku, String itemType, OnIabPurchaseFinishedListener listener, String extraData) {
        Purchase purchase = null;
        synchronized (IabHelper.class) {
            if (nextPurchaseSucceeds) {
                nextPurchaseSucceeds = false;
                orderCount++;
                try {
                    String json = new JSONObject().put("orderId", "GPA.stand-in-" + orderCount).put("productId", sku)
                            .put("purchaseToken", "token-" + orderCount).put("developerPayload", extraData).toString();
                    purchase = new Purchase(itemType, json, "stand-in-signature");
                    owned.add(purchase);
                } catch (Exception e) {
                    purchase = null;
                }
            }
        }
        if (purchase != null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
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

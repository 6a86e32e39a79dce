/*
 * Wraps the Play Billing BillingClient behind IIGGPaymentClient. init builds the client and starts
 * the connection; every other store call is wrapped in a Runnable and passed to whenReady, which
 * queues it until onBillingSetupFinished marks setup done and drains the queue, and runs later
 * calls at once. Only one purchase flow may be open: purchaseFlow stores its listener and SKU
 * type, and the library's onPurchasesUpdated hands the result to a private overload that clears
 * that listener and notifies it at most once. Results reach callers as IGGException values rather
 * than library response codes.
 */
package com.syvitia.sdk.payment.flow.client.google;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentClientSkuDetails;
import com.syvitia.sdk.payment.flow.client.IIGGPaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientAcknowledgePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientConsumePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientPurchasedListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQueryPurchasesListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Play client on the Play Billing library. It must be initialized: calls made before the
 * connection is set up wait for it. The developer payload is not sent to the store; the gateway
 * gets it from the purchase info cached for the order.
 */
public class GoogleBillingPaymentClient implements IIGGPaymentClient, PurchasesUpdatedListener {
    private static final String TAG = "GBPaymentClient";

    private Activity activity;
    /**
     * Null until init; whenReady also treats a null client as not ready, so calls made before init
     * are queued rather than dropped.
     */
    private BillingClient billingClient;
    /**
     * Set when setup answers, whether it succeeded or failed, and not reset anywhere in this
     * class.
     */
    private boolean isSetupFinished = false;
    /**
     * Calls made before setup finished, guarded by the instance lock and run in arrival order.
     */
    private final List<Runnable> pendingRequests = new ArrayList<Runnable>();
    /**
     * Non-null while a purchase flow is open; its presence is what makes a second purchaseFlow
     * fail with "-2".
     */
    private IGGPaymentClientPurchasedListener purchasedListener;
    /**
     * SKU type of the open purchase, used to tag the purchases the library returns, because
     * onPurchasesUpdated does not say which type was bought.
     */
    private String purchasingType;

    public GoogleBillingPaymentClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public synchronized void init(final IGGPaymentClientInitializeListener listener) {
        // A second init is ignored with a warning, so the listener passed to that call is never
        // called.
        if (billingClient != null) {
            LogUtils.w(TAG, "Developer Error!");
            return;
        }
        // Purchase results from the library come back to this object's onPurchasesUpdated; pending
        // purchases are allowed by the library here, and convertPurchases later leaves them out.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                boolean ok = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
                LogUtils.i(TAG, "onBillingSetupFinished:" + result.getResponseCode() + " " + result.getDebugMessage());
                List<Runnable> requests;
                // The queue is copied and cleared under the lock and then run outside it, so a
                // request that calls whenReady again sees setup finished and runs at once instead
                // of re-queuing.
                synchronized (GoogleBillingPaymentClient.this) {
                    isSetupFinished = true;
                    requests = new ArrayList<Runnable>(pendingRequests);
                    pendingRequests.clear();
                }
                // The init listener hears of success or failure before any queued request runs.
                if (listener != null) {
                    listener.onInitialized(ok ? IGGException.noneException() : IGGExceptionUtils.instantiatedIGGException(
                            "120303", "10", IGGPayment.IGGPurchaseFailureType.IAB_SETUP.ordinal()));
                }
                // Requests that waited run either way; after a failed setup the library fails them.
                for (Runnable request : requests) {
                    request.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged: nothing here reconnects or clears isSetupFinished, so later calls
                // still go straight to the client.
                LogUtils.w(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Runs the request now if the client exists and setup has finished, otherwise stores it for
     * onBillingSetupFinished; the check is made under the lock but the request runs after the lock
     * is released.
     */
    private void whenReady(Runnable request) {
        synchronized (this) {
            if (billingClient == null || !isSetupFinished) {
                pendingRequests.add(request);
                return;
            }
        }
        request.run();
    }

    /**
     * A null result counts as failure, so such callbacks take the error path.
     */
    private static boolean isOk(BillingResult result) {
        return result != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    @Override
    public void purchaseFlow(final String sku, final String billingType, final String accountId, String developerPayload,
                             final IGGPaymentClientPurchasedListener listener) {
        // Checking and setting purchasedListener in one lock section makes purchase flows
        // exclusive: while one is open, another call fails at once with "-2" and leaves the first
        // flow untouched.
        synchronized (this) {
            if (purchasedListener != null) {
                listener.onPurchased(IGGException.exception("-2"), null);
                return;
            }
            purchasedListener = listener;
            // Any billingType other than "subs" is bought as in-app, e.g. "inapp" or null.
            purchasingType = TextUtils.equals("subs", billingType) ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        }
        whenReady(new Runnable() {
            @Override
            public void run() {
                // The SKU's details are fetched first because launchBillingFlow takes a SkuDetails
                // object, not a SKU string.
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(sku)).setType(purchasingType).build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                        // A failed lookup or an unknown SKU closes the open flow through the
                        // private onPurchasesUpdated, so the listener hears "-1" and a new
                        // purchase may start.
                        if (!isOk(result) || skuDetailsList == null || skuDetailsList.isEmpty()) {
                            LogUtils.e(TAG, "no SkuDetails for " + sku);
                            onPurchasesUpdated(IGGException.exception("-1"), null);
                            return;
                        }
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetailsList.get(0)).setObfuscatedAccountId(accountId).build();
                        BillingResult launchResult = billingClient.launchBillingFlow(activity, flowParams);
                        // A launch that fails synchronously ends the flow here; a successful
                        // launch leaves it open until the library calls onPurchasesUpdated.
                        if (!isOk(launchResult)) {
                            LogUtils.e(TAG, "launchBillingFlow:" + launchResult.getResponseCode());
                            onPurchasesUpdated(IGGException.exception("-1"), null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Success with purchased (not pending) purchases, "-3" for a user cancel and "-1" otherwise.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // An OK result with a null list still ends as "-1"; with a list, pending purchases are
        // dropped, so the listener can get success with an empty list.
        if (isOk(result) && purchases != null) {
            onPurchasesUpdated(IGGException.noneException(), convertPurchases(purchases, purchasingType));
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            onPurchasesUpdated(IGGException.exception("-3"), null);
        } else {
            onPurchasesUpdated(IGGException.exception("-1"), null);
        }
    }

    /**
     * Reads and clears purchasedListener under the lock before calling it, so each flow's result
     * is delivered at most once and the listener may start the next purchase from inside its
     * callback.
     */
    private void onPurchasesUpdated(IGGException exception, List<IGGPaymentClientPurchase> purchases) {
        IGGPaymentClientPurchasedListener listener;
        synchronized (this) {
            listener = purchasedListener;
            purchasedListener = null;
        }
        if (listener != null) {
            listener.onPurchased(exception, purchases);
        }
    }

    private List<IGGPaymentClientPurchase> convertPurchases(List<Purchase> purchases, String itemType) {
        List<IGGPaymentClientPurchase> result = new ArrayList<IGGPaymentClientPurchase>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // Pending and any other non-purchased states are skipped; each kept purchase is
                // tagged with itemType, e.g. results of a SUBS query are tagged "subs".
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    result.add(new IGGPaymentClientPurchase(purchase, itemType));
                }
            }
        }
        return result;
    }

    @Override
    public void queryPurchases(final IGGPaymentClientQueryPurchasesListener listener) {
        whenReady(new Runnable() {
            @Override
            public void run() {
                List<IGGPaymentClientPurchase> purchases = new ArrayList<IGGPaymentClientPurchase>();
                IGGException exception = IGGException.noneException();
                for (String type : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
                    // The synchronous query reads owned purchases of each type in turn; a failed
                    // type adds nothing and sets the reported error to its response code while the
                    // other type's purchases are still returned, and if both fail the SUBS code is
                    // the one reported.
                    Purchase.PurchasesResult result = billingClient.queryPurchases(type);
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        purchases.addAll(convertPurchases(result.getPurchasesList(), type));
                    } else {
                        exception = IGGException.exception("" + result.getResponseCode());
                    }
                }
                listener.onQueryPurchasesFinished(exception, purchases);
            }
        });
    }

    @Override
    public void acknowledgePurchase(final IGGPaymentClientPurchase purchase, String productType,
                                    final IGGPaymentClientAcknowledgePurchaseListener listener) {
        whenReady(new Runnable() {
            @Override
            public void run() {
                // getPurchaseId supplies the purchase token; productType is not used by this
                // client.
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseId()).build();
                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult result) {
                        // A failure is reported with the library's own response code as the error
                        // code.
                        listener.onAcknowledgeFinished(isOk(result) ? IGGException.noneException()
                                : IGGException.exception("" + result.getResponseCode()));
                    }
                });
            }
        });
    }

    @Override
    public void consume(final IGGPaymentClientPurchase purchase, String productType,
                        final IGGPaymentClientConsumePurchaseListener listener) {
        whenReady(new Runnable() {
            @Override
            public void run() {
                ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseId()).build();
                billingClient.consumeAsync(params, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult result, String purchaseToken) {
                        // Unlike acknowledge, any consume failure is reported as "-1"; the
                        // purchase is passed back either way so the caller can match the reply to
                        // its request.
                        listener.onConsumeFinished(isOk(result) ? IGGException.noneException() : IGGException.exception("-1"),
                                purchase);
                    }
                });
            }
        });
    }

    /** In-app SKUs are asked for first, then subscriptions; failed lookups leave their SKUs out. */
    @Override
    public void querySkuDetails(final List<String> inAppSkus, final List<String> subsSkus,
                                final IGGPaymentClientQuerySkuDetailsResponseListener listener) {
        whenReady(new Runnable() {
            @Override
            public void run() {
                // Both lookups append to this one list; the chain runs in-app, then subscriptions,
                // then the listener, so the listener is called once with everything found.
                final List<IGGPaymentClientSkuDetails> details = new ArrayList<IGGPaymentClientSkuDetails>();
                querySkuDetails(BillingClient.SkuType.INAPP, inAppSkus, details, new Runnable() {
                    @Override
                    public void run() {
                        querySkuDetails(BillingClient.SkuType.SUBS, subsSkus, details, new Runnable() {
                            @Override
                            public void run() {
                                // The listener always gets noneException, so an empty list may
                                // mean nothing was asked for or every lookup failed.
                                listener.onSkuDetailsResponse(IGGException.noneException(), details);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Appends details for one SKU type and then runs then exactly once, on every path, which is
     * what lets the caller chain the two types.
     */
    private void querySkuDetails(String type, List<String> skus, final List<IGGPaymentClientSkuDetails> details,
                                 final Runnable then) {
        // A null or empty list skips the library call and continues the chain at once.
        if (skus == null || skus.isEmpty()) {
            then.run();
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(new ArrayList<String>(skus)).setType(type).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                if (isOk(result) && skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        details.add(new IGGPaymentClientSkuDetails(skuDetails));
                    }
                }
                then.run();
            }
        });
    }

    @Override
    public synchronized void destroy() {
        // endConnection is called only if init ran; queued requests are discarded, so their
        // listeners never hear back.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        pendingRequests.clear();
    }

    /** Play Billing returns purchases through onPurchasesUpdated, not activity results. */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}

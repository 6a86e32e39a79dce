/*
 * Chooses one store billing client when it is constructed and forwards every IIGGPaymentClient
 * call to it unchanged, so the rest of the payment flow talks to one type whatever store backs it.
 * The constructor tests SAMSUNG first, so that type gets Samsung IAP even when USE_LEGACY_VERSION
 * is set. BAZAAR or the legacy flag selects the IabHelper client, and every other payment type
 * gets the Play Billing client. The proxy adds no state or checks of its own.
 */
package com.syvitia.sdk.payment.flow.client;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.flow.client.google.GoogleBillingPaymentClient;
import com.syvitia.sdk.payment.flow.client.google.GoogleIabHelperPaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientAcknowledgePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientConsumePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientPurchasedListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQueryPurchasesListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;
import com.syvitia.sdk.payment.flow.client.samsung.SamsungPaymentClient;

import java.util.List;

/**
 * Picks the billing client of a payment type and passes every call on to it: Samsung IAP for
 * SAMSUNG, the IabHelper client for BAZAAR or when USE_LEGACY_VERSION is set, and the Play Billing
 * client otherwise. The choice is made once, in the constructor.
 */
public class IGGPaymentClientProxy implements IIGGPaymentClient {
    /**
     * Static, and read only inside the constructor: changing it after a proxy exists leaves that
     * proxy's client as it is and affects only proxies built later.
     */
    public static boolean USE_LEGACY_VERSION = false;

    /**
     * Assigned in every constructor branch, so the forwarding methods never find it unset.
     */
    private IIGGPaymentClient paymentClient;

    /**
     * The activity goes to whichever client is built; only the IabHelper client also receives the
     * payment type, because it serves both BAZAAR and the legacy Google path.
     */
    public IGGPaymentClientProxy(Activity activity, IGGSDKConstant.PaymentType paymentType) {
        if (paymentType == IGGSDKConstant.PaymentType.SAMSUNG) {
            paymentClient = new SamsungPaymentClient(activity);
        } else if (USE_LEGACY_VERSION || paymentType == IGGSDKConstant.PaymentType.BAZAAR) {
            paymentClient = new GoogleIabHelperPaymentClient(activity, paymentType);
        } else {
            paymentClient = new GoogleBillingPaymentClient(activity);
        }
    }

    /**
     * Returns the same instance every call below delegates to; calls made on it directly skip the
     * proxy, which changes nothing since the proxy only forwards.
     */
    public IIGGPaymentClient getPaymentClient() {
        return paymentClient;
    }

    @Override
    public void init(IGGPaymentClientInitializeListener listener) {
        paymentClient.init(listener);
    }

    @Override
    public void purchaseFlow(String sku, String billingType, String accountId, String developerPayload,
                             IGGPaymentClientPurchasedListener listener) {
        paymentClient.purchaseFlow(sku, billingType, accountId, developerPayload, listener);
    }

    @Override
    public void queryPurchases(IGGPaymentClientQueryPurchasesListener listener) {
        paymentClient.queryPurchases(listener);
    }

    @Override
    public void acknowledgePurchase(IGGPaymentClientPurchase purchase, String productType,
                                    IGGPaymentClientAcknowledgePurchaseListener listener) {
        paymentClient.acknowledgePurchase(purchase, productType, listener);
    }

    @Override
    public void consume(IGGPaymentClientPurchase purchase, String productType,
                        IGGPaymentClientConsumePurchaseListener listener) {
        paymentClient.consume(purchase, productType, listener);
    }

    @Override
    public void querySkuDetails(List<String> inAppSkus, List<String> subsSkus,
                                IGGPaymentClientQuerySkuDetailsResponseListener listener) {
        paymentClient.querySkuDetails(inAppSkus, subsSkus, listener);
    }

    @Override
    public void destroy() {
        paymentClient.destroy();
    }

    /**
     * Passes the wrapped client's answer back unchanged; the Play Billing client always answers
     * false, so with it the activity result is left to other handlers.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return paymentClient.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Common contract each store billing client implements: set up the connection, run a purchase,
 * list owned purchases and SKU details, and settle a purchase by acknowledging or consuming it.
 * Every result arrives through a listener rather than a return value, except onActivityResult.
 * Callers such as the proxy pick an implementation and then use only these methods.
 */
package com.syvitia.sdk.payment.flow.client;

import android.content.Intent;

import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientAcknowledgePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientConsumePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientPurchasedListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQueryPurchasesListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;

import java.util.List;

/**
 * One store's billing client. billingType is "inapp" or "subs".
 */
public interface IIGGPaymentClient {
    void init(IGGPaymentClientInitializeListener listener);

    /**
     * accountId and developerPayload are handed to the client as they are; each implementation
     * decides whether the store receives them.
     */
    void purchaseFlow(String sku, String billingType, String accountId, String developerPayload,
                      IGGPaymentClientPurchasedListener listener);

    void queryPurchases(IGGPaymentClientQueryPurchasesListener listener);

    void acknowledgePurchase(IGGPaymentClientPurchase purchase, String productType,
                             IGGPaymentClientAcknowledgePurchaseListener listener);

    void consume(IGGPaymentClientPurchase purchase, String productType,
                 IGGPaymentClientConsumePurchaseListener listener);

    void querySkuDetails(List<String> inAppSkus, List<String> subsSkus,
                         IGGPaymentClientQuerySkuDetailsResponseListener listener);

    void destroy();

    /**
     * Gives clients that finish a purchase through another activity a chance to read its result;
     * the boolean tells the caller whether this client took the result.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}

/*
 * Follows one purchase through its stages, from preparing and starting it to the store's success
 * and the gateway's final result, with a separate callback carrying the failure type and purchase
 * when it fails, and one for a subscription item that should be bought as recurring payments
 * instead.
 */
package com.syvitia.sdk.payment.flow.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;

public interface IIGGPurchaseStateListener {
    void onIGGPurchasePreparingFinished(IGGException exception);

    void onIGGPurchaseStartingFinished(IGGException exception);

    void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem item);

    void onIGGPurchaseFinished(IGGException exception, IGGPaymentClientPurchase purchase, IGGPaymentGatewayResult result);

    void onIGGPurchaseSuccessFromPlatfrom(IGGPaymentClientPurchase purchase);

    void onIGGPurchaseFailed(IGGException exception, IGGPayment.IGGPurchaseFailureType failureType, IGGPaymentClientPurchase purchase);
}

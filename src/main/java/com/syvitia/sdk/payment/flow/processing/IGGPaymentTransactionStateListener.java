package com.syvitia.sdk.payment.flow.processing;

import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;

public interface IGGPaymentTransactionStateListener {
    /** The gateway asks for the purchase query to run every so many seconds. */
    void onReceivedQueryInventoryTaskInterval(int seconds);

    /**
     * The handle type lets the caller tell a fresh purchase from one that the purchase query
     * found.
     */
    void onCommitGatewayFail(IGGPaymentTransactionHandleType handleType, IGGPaymentClientPurchase purchase);

    /**
     * iggId is the one cached for the order when there is a cache, else the current one.
     */
    void onCommitGatewaySuccess(IGGPaymentClientPurchase purchase, String iggId, IGGPaymentDeliveryState state);

    /** A subscription purchase was accepted by the gateway and acknowledged to the store. */
    void onSubItemHasCommited();

    void onConsumeFail(IGGPaymentTransactionHandleType handleType, IGGPaymentClientPurchase purchase);

    void onConsumeSuccess(IGGPaymentTransactionHandleType handleType, IGGPaymentClientPurchase purchase);
}

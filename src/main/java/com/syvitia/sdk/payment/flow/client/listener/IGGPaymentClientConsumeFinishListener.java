/*
 * Receives whether a transaction's purchase was settled with the store, with its error.
 */
package com.syvitia.sdk.payment.flow.client.listener;

import com.syvitia.sdk.error.IGGException;

public interface IGGPaymentClientConsumeFinishListener {
    void onFinish(IGGException exception, boolean consumed);
}

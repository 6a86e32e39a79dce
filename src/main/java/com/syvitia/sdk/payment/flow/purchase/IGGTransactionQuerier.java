/*
 * Queries the purchases held by a payment client and hands them to an IGGQueryTransactionListener.
 * The constructor builds a payment client proxy for the given payment type and initializes it only
 * when it wraps a GoogleBillingPaymentClient. query forwards the client's result, and destroy
 * releases the proxy. IGGQueryPurchasesScheduler calls query from its timer task and destroys this
 * object on stop.
 */
package com.syvitia.sdk.payment.flow.purchase;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.flow.client.IGGPaymentClientProxy;
import com.syvitia.sdk.payment.flow.client.google.GoogleBillingPaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQueryPurchasesListener;
import com.syvitia.util.LogUtils;

import java.util.List;

public class IGGTransactionQuerier implements IGGPaymentClientInitializeListener {
    private static final String TAG = "InventoryQuerier";
    private IGGPaymentClientProxy paymentClient;


    public IGGTransactionQuerier(Activity activity, IGGSDKConstant.PaymentType gwReceiptType) {
        paymentClient = new IGGPaymentClientProxy(activity, gwReceiptType);
        if (paymentClient.getPaymentClient() instanceof GoogleBillingPaymentClient) {
            paymentClient.init(this);
        }
    }

    public void query(final IGGQueryTransactionListener listener) {
        paymentClient.queryPurchases(new IGGPaymentClientQueryPurchasesListener() {
            @Override
            public void onQueryPurchasesFinished(IGGException e, List<IGGPaymentClientPurchase> purchases) {
                LogUtils.d(TAG, "paymentClient.queryPurchases ===================");
                // Whatever e holds, the listener is given IGGException.noneException() together
                // with the client's purchases list.
                listener.onQueriedFinish(IGGException.noneException(), purchases);
            }
        });
    }

    @Override
    public void onInitialized(IGGException exception) {

    }

    public void destroy() {
        if (paymentClient != null) {
            LogUtils.i(TAG, "IGGTransactionQuerier destroy:" + paymentClient);
            paymentClient.destroy();
        }
    }


    public interface IGGQueryTransactionListener {
        void onQueriedFinish(IGGException exception, List<IGGPaymentClientPurchase> purchases);
    }

    /**
     * Pairs a billing library Purchase with a billing type string; as a non-static inner class,
     * each instance belongs to an IGGTransactionQuerier.
     */
    public class Transaction {
        public Purchase purchase;
        public String billingType;
    }
}

/*
 * Consumes a purchase through a payment client proxy built for the given payment type, and reports
 * the outcome to the caller as the purchase plus a boolean. The constructor creates the proxy and
 * calls init on it only for a GoogleBillingPaymentClient. consume delegates to the proxy's
 * consume, and destroy releases the proxy. Each instance owns its own proxy.
 */
package com.syvitia.sdk.payment.flow.purchase;

import android.app.Activity;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.flow.client.IGGPaymentClientProxy;
import com.syvitia.sdk.payment.flow.client.google.GoogleBillingPaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientConsumePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.util.LogUtils;

public class IGGPurchaseConsumer implements
        IGGPaymentClientInitializeListener {

    private static final String TAG = "PurchaseConsumer";
    private IGGPaymentClientProxy paymentClient;

    public IGGPurchaseConsumer(Activity activity, IGGSDKConstant.PaymentType gwReceiptType) {
        paymentClient = new IGGPaymentClientProxy(activity, gwReceiptType);
        // Init runs only for the Google Billing client; other clients are used without it.
        if (paymentClient.getPaymentClient() instanceof GoogleBillingPaymentClient) {
            paymentClient.init(this);
        }
    }

    public void consume(IGGPaymentClientPurchase purchase, String itemId, final IGGConsumePurchaseListener listener) {
        paymentClient.consume(purchase, itemId,
                new IGGPaymentClientConsumePurchaseListener() {
                    @Override
                    public void onConsumeFinished(IGGException e, IGGPaymentClientPurchase purchase) {
                        // The purchase passed back is the one the client reports, and the flag is
                        // true only when its exception is none.
                        if (e.isNone()){
                            listener.onConsumeFinished(purchase, true);
                        } else {
                            listener.onConsumeFinished(purchase, false);
                        }
                    }
                });
    }

    /**
     * Nothing here reacts to the initialization result, so a failed init is not reported through
     * this object.
     */
    @Override
    public void onInitialized(IGGException exception) {

    }

    public void destroy() {
        if (paymentClient != null) {
            LogUtils.i(TAG,
                    "IGGPurchaseConsumer destroy:" + paymentClient);
            paymentClient.destroy();
        }
    }

    public interface IGGConsumePurchaseListener {
        void onConsumeFinished(IGGPaymentClientPurchase purchase, boolean result);
    }
}

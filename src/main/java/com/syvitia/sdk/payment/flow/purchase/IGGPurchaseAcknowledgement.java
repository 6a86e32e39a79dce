/*
 * Acknowledges one client purchase through a payment client proxy made for the given payment type,
 * and reduces the client's exception to a boolean for the caller. The constructor builds the proxy
 * and starts its initialization only when it wraps a GoogleBillingPaymentClient. acknowledge
 * forwards to the proxy's acknowledgePurchase, and destroy releases the proxy. Each instance
 * creates its own proxy rather than sharing one.
 */
package com.syvitia.sdk.payment.flow.purchase;

import android.app.Activity;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.flow.client.IGGPaymentClientProxy;
import com.syvitia.sdk.payment.flow.client.google.GoogleBillingPaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientAcknowledgePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.util.LogUtils;

public class IGGPurchaseAcknowledgement implements
        IGGPaymentClientInitializeListener {

    private static final String TAG = "PurchaseConsumer";
    private IGGPaymentClientProxy paymentClient;

    public IGGPurchaseAcknowledgement(Activity activity, IGGSDKConstant.PaymentType gwReceiptType) {
        paymentClient = new IGGPaymentClientProxy(activity, gwReceiptType);
        // Other client types skip init here, so this object is never registered as their
        // initialization listener.
        if (paymentClient.getPaymentClient() instanceof GoogleBillingPaymentClient) {
            paymentClient.init(this);
        }
    }

    public void acknowledge(IGGPaymentClientPurchase purchase, String itemId, final IGGAcknowledgePurchaseListener listener) {
        paymentClient.acknowledgePurchase(purchase, itemId,
                new IGGPaymentClientAcknowledgePurchaseListener() {
                    @Override
                    public void onAcknowledgeFinished(IGGException e) {
                        // Success means the client's exception reports none; any other state,
                        // whatever its code, becomes false.
                        if (e.isNone()){
                            listener.onAcknowledgeFinished(true);
                        } else {
                            listener.onAcknowledgeFinished(false);
                        }
                    }
                });
    }

    /**
     * The body is empty, so whatever initialization reports has no effect on this object.
     */
    @Override
    public void onInitialized(IGGException exception) {

    }

    public void destroy(){
        if (paymentClient != null){
            LogUtils.i(TAG,
                    "IGGPurchaseAcknowledgement destroy:" + paymentClient);
            paymentClient.destroy();
        }
    }

    public interface IGGAcknowledgePurchaseListener{
        void onAcknowledgeFinished(boolean result);
    }
}

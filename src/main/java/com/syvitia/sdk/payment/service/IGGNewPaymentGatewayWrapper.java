/*
 * Wraps the subscription calls of IGGNewPaymentGateway so that a failed request can be retried on
 * the main thread before the caller hears of it. Each public call builds a fresh wrapper listener
 * that holds every request argument and passes it to the gateway. The wrapper then either forwards
 * the result or posts the same gateway call again after the server-supplied retry interval. Retry
 * state lives in that per-call listener, so separate calls never share a counter.
 */
package com.syvitia.sdk.payment.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LogUtils;

@Deprecated
public class IGGNewPaymentGatewayWrapper {
    private static final String TAG = "PaymentGatewayWrapper";
    private IGGNewPaymentGateway newPaymentGateway;

    public IGGNewPaymentGatewayWrapper(String iggId, String itemId) {
        // Creates the single gateway that every call and every scheduled retry from this wrapper
        // goes through.
        newPaymentGateway = new IGGNewPaymentGateway();
    }

    public void notifySubscription(IGGSDKConstant.PaymentType paymentType, String receipt, String signature, String productId, String oIGGId, String purchaseTime, String receiptId, String orderId, IGGNewPaymentGateway.IGGSubscriptionNotifiedListener notifiedListener) {
        // A new listener per call keeps this notification's retry count separate from others, and
        // it keeps all arguments so that a retry can resend the identical request.
        IGGSubscriptionNotifiedWrapperListener wrapperListener = new IGGSubscriptionNotifiedWrapperListener(paymentType, receipt, signature, productId, oIGGId, purchaseTime, receiptId, orderId, newPaymentGateway, notifiedListener);
        newPaymentGateway.notifySubscription(paymentType, receipt, signature, productId, oIGGId, purchaseTime, receiptId, orderId, wrapperListener);
    }

    public void isSubscriptionAvailable(String uId, String gameId, String productId, IGGNewPaymentGateway.IGGSubscriptionAvailableListener listener) {
        IGGSubscriptionAvailableWrapperListener wrapperListener = new IGGSubscriptionAvailableWrapperListener(uId, gameId, productId, newPaymentGateway, listener);
        newPaymentGateway.isSubscriptionAvailable(uId, gameId, productId, wrapperListener);
    }

    private static class IGGSubscriptionAvailableWrapperListener implements IGGNewPaymentGateway.IGGSubscriptionAvailableListener {
        private String uId;
        private String gameId;
        private String productId;
        private IGGNewPaymentGateway newPaymentGateway;
        private IGGNewPaymentGateway.IGGSubscriptionAvailableListener listener;
        /**
         * With the default of 1, a retryable failure leads to exactly one resend. retryTimes drops
         * from 1 to 0 and a retry is posted; the next failure drops it to -1 and the error is
         * delivered.
         */
        private int originalRetryTimes = 1;
        private int retryTimes = originalRetryTimes;
        private Handler handler;
        /**
         * Profile captured on the first failure only; its retryInterval sets the delay of every
         * later retry in this sequence.
         */
        private IGGNewPaymentGateway.IGGRequestRetryProfile requestRetryProfile;

        public IGGSubscriptionAvailableWrapperListener(String uId, String gameId, String productId, IGGNewPaymentGateway newPaymentGateway, IGGNewPaymentGateway.IGGSubscriptionAvailableListener listener) {
            this.uId = uId;
            this.gameId = gameId;
            this.productId = productId;
            this.newPaymentGateway = newPaymentGateway;
            this.listener = listener;
            // Bound to the main looper, so retries run on the main thread whatever thread
            // delivered the error.
            this.handler = new Handler(Looper.getMainLooper());
        }

        /**
         * Sets both the limit and the live counter, so calling it partway through a retry sequence
         * restarts the count.
         */
        public void setRetryTimes(int originalRetryTimes) {
            this.originalRetryTimes = originalRetryTimes;
            retryTimes = this.originalRetryTimes;
        }

        @Override
        public void onResult(IGGException error, boolean bool, IGGNewPaymentGateway.IGGRequestRetryProfile retryProfile) {
            boolean doCallBack = false;
            if (!error.isNone()) {
                // Once a retry has been spent (the counter is below its start), later failures
                // enter this branch even with a null or non-retryable profile, so they still run
                // the counter down and end in a callback.
                if (retryProfile != null && retryProfile.isRetryable || originalRetryTimes != retryTimes) {
                    // Only the first failure's profile is stored; a null profile cannot reach here
                    // on the first failure because of the check above.
                    if (originalRetryTimes == retryTimes) {
                        requestRetryProfile = retryProfile;
                    }
                    --retryTimes;
                    if (retryTimes < 0) {
                        doCallBack = true;
                    } else {
                        // retryInterval is taken as seconds. For example, 5 gives a 5000 ms delay
                        // before the same request is sent again with this same listener.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                newPaymentGateway.isSubscriptionAvailable(uId, gameId, productId, IGGSubscriptionAvailableWrapperListener.this);
                            }
                        }, requestRetryProfile.retryInterval * 1000);
                    }
                } else {
                    doCallBack = true;
                }
            } else {
                doCallBack = true;
            }
            if (doCallBack) {
                // The caller gets the profile of the last attempt, not the stored first one.
                listener.onResult(error, bool, retryProfile);
            }
        }
    }

    private static class IGGSubscriptionNotifiedWrapperListener implements IGGNewPaymentGateway.IGGSubscriptionNotifiedListener {
        private IGGSDKConstant.PaymentType paymentType;
        private String receipt;
        private String signature;
        private String productId;
        private String oIGGId;
        private String purchaseTime;
        private String receiptId;
        private String orderId;
        private IGGNewPaymentGateway newPaymentGateway;
        private IGGNewPaymentGateway.IGGSubscriptionNotifiedListener listener;
        private Handler handler;
        private int originalRetryTimes = 1;
        private int retryTimes = originalRetryTimes;
        private IGGNewPaymentGateway.IGGRequestRetryProfile requestRetryProfile;

        public IGGSubscriptionNotifiedWrapperListener(IGGSDKConstant.PaymentType paymentType, String receipt, String signature, String productId, String oIGGId, String purchaseTime, String receiptId, String orderId, IGGNewPaymentGateway newPaymentGateway, IGGNewPaymentGateway.IGGSubscriptionNotifiedListener listener) {
            this.paymentType = paymentType;
            this.receipt = receipt;
            this.signature = signature;
            this.productId = productId;
            this.oIGGId = oIGGId;
            this.purchaseTime = purchaseTime;
            this.receiptId = receiptId;
            this.orderId = orderId;
            this.newPaymentGateway = newPaymentGateway;
            this.listener = listener;
            handler = new Handler(Looper.getMainLooper());
        }

        public void setRetryTimes(int originalRetryTimes) {
            this.originalRetryTimes = originalRetryTimes;
            retryTimes = this.originalRetryTimes;
        }

        @Override
        public void onResult(IGGException error, IGGNewPaymentGateway.IGGNotifySubscriptionResult notifySubscriptionResult, IGGNewPaymentGateway.IGGRequestRetryProfile retryProfile) {
            boolean doCallBack = false;
            if (!error.isNone()) {
                // Errors whose base error code is 120413 are never retried and go straight to the
                // listener.
                if (!TextUtils.equals(error.getBaseErrorCode(), "120413")) {
                    if (retryProfile != null && retryProfile.isRetryable || originalRetryTimes != retryTimes) {
                        if (originalRetryTimes == retryTimes) {
                            requestRetryProfile = retryProfile;
                        }
                        --retryTimes;
                        if (retryTimes < 0) {
                            doCallBack = true;
                        } else {
                            // The interval logged is the one from the first failure, which is also
                            // the one used for the delay below.
                            LogUtils.i(TAG, "retryInterval:" + requestRetryProfile.retryInterval);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    newPaymentGateway.notifySubscription(paymentType, receipt, signature, productId, oIGGId, purchaseTime, receiptId, orderId, IGGSubscriptionNotifiedWrapperListener.this);
                                }
                            }, requestRetryProfile.retryInterval * 1000);
                        }
                    } else {
                        doCallBack = true;
                    }
                } else {
                    doCallBack = true;
                }
            } else {
                doCallBack = true;
            }
            if (doCallBack) {
                listener.onResult(error, notifySubscriptionResult, retryProfile);
            }
        }
    }
}

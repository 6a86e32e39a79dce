/*
 * Sends subscription and approval requests to the payment service through IGGServiceRequest and
 * IGGServiceCall, and turns each reply into listener callbacks. Every request attaches the device
 * headers from IGGDeviceInfoHeaderDelegate. Each also gets a finish listener derived from
 * IGGServiceRequestFinishListenerWrapper, which sorts a reply into success, business error or
 * failure by its JSON error code. notifySubscription and isSubscriptionAvailable build and call
 * their request on the calling thread, while getApprovalAppNotify does that work inside a
 * NetworkExcutor task. The public nested types carry results and retry hints back to callers.
 */
package com.syvitia.sdk.payment.service;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.network.NetworkExcutor;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCall;
import com.syvitia.sdk.utils.common.IGGRuleType;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilderManager;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class IGGNewPaymentGateway {

    private static final String TAG = "IGGNewPaymentGateway";
    /**
     * One instance serves all three requests; getHeaders is called anew for each request, so
     * header values are read at request time.
     */
    private HTTPRequestHeadersDelegate headerDelegate = new IGGDeviceInfoHeaderDelegate();

    public enum IGGNotifySubscriptionResultState {
        SUCCESS,
        FAIL
    }

    /**
     * Filled from a business error reply's error.retryable and error.retry_interval fields; the
     * success and transport-failure callbacks pass null instead.
     */
    public static class IGGRequestRetryProfile {
        public boolean isRetryable;
        public int retryInterval;
    }

    public static class IGGNotifySubscriptionResult {
        public IGGNotifySubscriptionResultState state;
        /**
         * Set from data.u_id only on a normal success; it stays null when the 120413 business code
         * is treated as success.
         */
        public String IGGID;

        public boolean isSuccess() {
            return this.state == IGGNotifySubscriptionResultState.SUCCESS;
        }
    }

    public interface IGGSubscriptionAvailableListener {
        void onResult(IGGException exception, boolean isAvailable, IGGRequestRetryProfile retryProfile);
    }

    public interface IGGSubscriptionNotifiedListener {
        void onResult(IGGException exception, IGGNotifySubscriptionResult result, IGGRequestRetryProfile retryProfile);
    }

    public interface ApprovalAppNotifyListener {
        void onComplete(IGGException exception);
    }


    /**
     * Base for each request's finish listener: onFinished decides which of the three abstract
     * callbacks runs for a reply.
     */
    private abstract static class IGGServiceRequestFinishListenerWrapper implements IGGServiceRequest.IGGServiceRequestFinishListener {
        private static final String TAG = "RFListenerWrapper";
        abstract public void onSuccess(JSONObject json);
        abstract public void onFail(int statusCode);
        abstract public void onBusinessError(int error, JSONObject json);

        @Override
        public void onFinished(IGGException exception, String result) {
            // A reply without a transport exception must still be JSON with an error.code field;
            // for example {"error":{"code":0},"data":{...}} goes to onSuccess, while a nonzero
            // code goes to onBusinessError.
            if (!exception.isOccurred()) {
                try {
                    JSONObject obj = new JSONObject(result);
                    int businessErrorcode = obj.getJSONObject("error").getInt("code");
                    if (businessErrorcode == 0) {
                        this.onSuccess(obj);
                    } else {
                        this.onBusinessError(businessErrorcode, obj);
                    }
                } catch (Exception ex) {
                    LogUtils.e(TAG, "", ex);
                    this.onFail(5001);
                }

            } else {
                // Stays 0 if the exception's code cannot be read as an integer, so onFail(0) marks
                // an unknown transport status.
                int statusCode = 0;

                try {
                    statusCode = exception.getCodeInteger();
                } catch (Exception ex) {
                    LogUtils.e(TAG, "", ex);
                }

                this.onFail(statusCode);
            }
        }
    }

    /**
     * The user id, game id and transaction id travel in the URL query, while the product id,
     * signed data, signature, payload and payment type name go in the POST body. The reply reaches
     * listener as a SUCCESS or FAIL result, with an exception built from an error code string, the
     * string 20 and a number.
     */
    public void notifySubscription(final IGGSDKConstant.PaymentType paymentType, String iggId, String productId, String gameId, String receiptOrSignedData, String signature, String transactionId, String payload, final IGGSubscriptionNotifiedListener listener) {

        String uid = iggId;
        String productID = productId;
        String transID = transactionId;
        String ReceiptData = receiptOrSignedData;
        String Signature = signature;

        HashMap<String, String> body = new HashMap<String, String>();
        body.put("u_name", productID);
        body.put("signed_data", ReceiptData);
        body.put("signature", Signature);
        body.put("payload", payload);
        body.put("payment_type", paymentType.getName());

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
                        IGGSDKFundamental.sharedInstance().getApplication(),
                        IGGRuleType.PMS,
                        "/Android/Sub/notify?u_id=" + uid + "&game_id=" +  gameId + "&transaction_id=" + transID))
                .heads(headerDelegate.getHeaders())
                .parameters(body)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequestFinishListenerWrapper() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // A reply without data.u_id counts as malformed and is reported through
                        // the private onFail with 120503 and 5001.
                        try {
                            IGGNotifySubscriptionResult result = new IGGNotifySubscriptionResult();
                            result.state = IGGNotifySubscriptionResultState.SUCCESS;
                            result.IGGID = json.getJSONObject("data").getString("u_id");
                            listener.onResult(IGGException.noneException(), result, null);
                        } catch (Exception ex) {
                            this.onFail("120503", 5001);
                        }
                    }

                    @Override
                    public void onFail(int statusCode) {
                        // Delegates to the two-argument private overload, which builds a FAIL
                        // result with the 120502 code and the transport status.
                        this.onFail("120502", statusCode);
                    }

                    @Override
                    public void onBusinessError(int error, JSONObject json) {
                        try {
                            IGGNotifySubscriptionResult result = new IGGNotifySubscriptionResult();
                            // 120413 is reported as success with no exception and no IGGID; every
                            // other business code yields FAIL.
                            if (error == 120413) {
                                result.state = IGGNotifySubscriptionResultState.SUCCESS;
                                listener.onResult(IGGException.noneException(), result, null);
                            } else {
                                result.state = IGGNotifySubscriptionResultState.FAIL;
                                IGGRequestRetryProfile retryProfile = new IGGRequestRetryProfile();
                                // If retryable or retry_interval is absent, the catch below
                                // reports 120503 instead of the business error.
                                retryProfile.isRetryable = json.getJSONObject("error").getBoolean("retryable");
                                retryProfile.retryInterval = json.getJSONObject("error").getInt("retry_interval");
                                // The server's business code, not a transport status, fills the
                                // numeric argument of the exception.
                                listener.onResult(IGGExceptionUtils.instantiatedIGGException("120504", "20", error), result, retryProfile);
                            }
                        } catch (Exception ex) {
                            LogUtils.e(TAG, "", ex);
                            this.onFail("120503", 5001);
                        }

                    }

                    // This overload is shared by the transport and malformed-reply paths; it
                    // always passes a null retry profile, so those failures carry no retry hint.
                    private void onFail(String error, int statusCode) {
                        IGGNotifySubscriptionResult result = new IGGNotifySubscriptionResult();
                        result.state = IGGNotifySubscriptionResultState.FAIL;
                        listener.onResult(IGGExceptionUtils.instantiatedIGGException(error, "20", statusCode), result, null);
                    }
                });
        // Sends the built request through a new IGGServiceCall configured with the application,
        // game id and secret key from IGGSDKFundamental.
        new IGGServiceCall(
                IGGSDKFundamental.sharedInstance().getApplication(),
                IGGSDKFundamental.sharedInstance().getGameId(),
                IGGSDKFundamental.sharedInstance().getSecretKey()
        ).call(builder.build(), null);
    }

    /**
     * Asks the service whether productId's subscription is available for the user in the given
     * game, sending all three as GET query parameters. It answers through listener with a boolean
     * that is false on every error path.
     */
    public void isSubscriptionAvailable(String iggId, final String gameId, final String productId, final IGGSubscriptionAvailableListener listener) {

        String uid = iggId;
        String gameID = gameId;
        String productID = productId;
        HashMap<String, String> query = new HashMap<String, String>();
        query.put("u_id", uid);
        query.put("game_id", gameID);
        query.put("product_id", productID);
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
                        IGGSDKFundamental.sharedInstance().getApplication(),
                        IGGRuleType.PMS,
                        "/Trade/App/isSubscriptionAvailable"))
                .heads(headerDelegate.getHeaders())
                .parameters(query)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequestFinishListenerWrapper() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        try {
                            // A missing data.is_available counts as a format error and is reported
                            // as 120603 with status 5001.
                            boolean isAvailable = json.getJSONObject("data").getBoolean("is_available");
                            listener.onResult(IGGException.noneException(), isAvailable, null);
                        } catch (Exception ex) {
                            LogUtils.e(TAG, "", ex);
                            this.remoteDataFormatErrorCallback();
                        }
                    }

                    @Override
                    public void onFail(int statusCode) {
                        this.onFail("120502", statusCode);
                    }

                    @Override
                    public void onBusinessError(int error, JSONObject json) {
                        try {
                            IGGRequestRetryProfile retryProfile = new IGGRequestRetryProfile();
                            // Business errors carry retry hints and use the string 10 where the
                            // other paths use 20; a reply missing either hint falls back to
                            // 120603.
                            retryProfile.isRetryable = json.getJSONObject("error").getBoolean("retryable");
                            retryProfile.retryInterval = json.getJSONObject("error").getInt("retry_interval");
                            listener.onResult(IGGExceptionUtils.instantiatedIGGException("120604", "10", error),
                                    false,
                                    retryProfile);
                        } catch (Exception ex) {
                            LogUtils.e(TAG, "", ex);
                            this.remoteDataFormatErrorCallback();
                        }
                    }

                    // Both parse failures in this request go through here, so they report the same
                    // code.
                    private void remoteDataFormatErrorCallback() {
                        listener.onResult(IGGExceptionUtils.instantiatedIGGException("120603", "20", 5001), false, null);
                    }

                    private void onFail(String error, int statusCode) {
                        listener.onResult(IGGExceptionUtils.instantiatedIGGException("120602", "20", 5001), false, null);
                    }
                });
        new IGGServiceCall(
                IGGSDKFundamental.sharedInstance().getApplication(),
                IGGSDKFundamental.sharedInstance().getGameId(),
                IGGSDKFundamental.sharedInstance().getSecretKey()
        ).call(builder.build(), null);
    }

    /**
     * Reports an approval to the service with the code, user, item, quantity, currency and payload
     * as POST parameters; the game id comes from IGGSDKFundamental, not from the caller.
     */
    public void getApprovalAppNotify(final String code, final String iggId, final String itemId, final String quantity, final String currency, final String payload, final ApprovalAppNotifyListener listener) {
        // The calling thread only hands the work to NetworkExcutor; headers and the game id are
        // read when the task runs.
        NetworkExcutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                String str_game_id = IGGSDKFundamental.sharedInstance().getGameId();
                HashMap<String, String> query = new HashMap<String, String>();
                query.put("code", code);
                query.put("u_id", iggId);
                query.put("game_id", str_game_id);
                query.put("item_id", itemId);
                query.put("quantity", quantity);
                query.put("currency", currency);
                query.put("payload", payload);
                IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                        .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
                                IGGSDKFundamental.sharedInstance().getApplication(),
                                IGGRuleType.PMS,
                                "/approval/app/notify"))
                        .heads(headerDelegate.getHeaders())
                        .parameters(query)
                        .method(IGGServiceRequest.RequestMethod.POST)
                        .requestFinishListener(new IGGServiceRequestFinishListenerWrapper() {
                            @Override
                            public void onSuccess(JSONObject json) {
                                listener.onComplete(IGGException.noneException());
                            }

                            @Override
                            public void onFail(int statusCode) {
                                // Failures carry only the status code as text, e.g. status 500
                                // becomes exception "500"; business errors below carry their error
                                // code the same way.
                                listener.onComplete(IGGException.exception("" + statusCode));
                            }

                            @Override
                            public void onBusinessError(int error, JSONObject json) {
                                listener.onComplete(IGGException.exception("" + error));
                            }
                        });
                new IGGServiceCall(
                        IGGSDKFundamental.sharedInstance().getApplication(),
                        IGGSDKFundamental.sharedInstance().getGameId(),
                        IGGSDKFundamental.sharedInstance().getSecretKey()
                ).call(builder.build(), null);
            }
        });
    }
}

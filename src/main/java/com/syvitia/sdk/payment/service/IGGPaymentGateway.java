/*
 * Sends store purchase receipts to the payment server and turns the server's JSON reply into a
 * listener callback. One submit overload takes a client purchase object, one takes Amazon receipt
 * data, and one takes TStore data. Each overload follows the same steps. SubmitParams turns the
 * inputs into a form-field map chosen by payment type, and gateway picks the callback path for
 * that type. A post method then sends a POST through the PMS service URL with device headers and
 * reads the reply's code field. Replies arrive on the request's finish listener, so callers
 * receive results asynchronously.
 */
package com.syvitia.sdk.payment.service;

import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCall;
import com.syvitia.sdk.utils.common.IGGRuleType;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilderManager;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class IGGPaymentGateway {
    private static final String TAG = "IGGPaymentGateway";

    /**
     * Seconds passed to SubmittalFinishedListener as the retry interval on every outcome of the
     * purchase-object submit; the server reply never changes it.
     */
    public static final int DEFAULT_RETRY_INTERVAL = 30;
    /**
     * Sent as protocol_version in Samsung requests only.
     */
    private static final String SAMSUNG_PAY_WAY_VERSION = "5.0";

    /**
     * Supplies the headers added to every request; they are read again on each post.
     */
    private IGGDeviceInfoHeaderDelegate deviceInfoHeaderDelegate;

    public IGGPaymentGateway() {
        super();

        this.deviceInfoHeaderDelegate = new IGGDeviceInfoHeaderDelegate();
    }

    /**
     * paymentType chooses both the field names and the path, so it must match the store the
     * purchase came from. For a type that neither gateway nor SubmitParams.get lists, the path is
     * empty and no fields are sent.
     */
    public void submit(IGGSDKConstant.PaymentType paymentType, IGGPaymentClientPurchase purchase, String gameId, String iggId,
                       String serverId, String payload, String chaId, SubmittalFinishedListener listener) {

        SubmitParams params = new SubmitParams(paymentType, purchase, gameId, iggId, serverId, payload, chaId);
        String path = gateway(paymentType, gameId);
        HashMap<String, String> parameters = params.get();
        postPayGateWay(path, parameters, purchase, listener);
    }

    private void postPayGateWay(String path, final HashMap<String, String> params, final IGGPaymentClientPurchase purchase, final SubmittalFinishedListener listener) {
        // Prepare a request builder.
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
        // The URL builder is chosen for the PMS rule and given the relative path from gateway; the
        // builder manager resolves the rest of the address.
        builder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.PMS, path));
        builder.heads(deviceInfoHeaderDelegate.getHeaders());
        builder.parameters(params);
        builder.method(IGGServiceRequest.RequestMethod.POST);
        builder.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
            @Override
            public void onFinished(IGGException error, String result) {
                // These defaults are what the listener gets on a network error or an empty reply:
                // not submitted and no delivery state.
                boolean submitted = false;
                IGGPaymentDeliveryState deliveryState = null;
                if (!error.isOccurred() && result != null && !result.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.getString("code");
                        LogUtils.i(TAG, "code in result" + code);
                        // Only codes 0, 1 and 2 count as submitted. Any other code, for example
                        // -1, reaches the listener as not submitted with a null state.
                        if (code.equals("0") || code.equals("1") || code.equals("2")) {
                            submitted = true;
                            // The chain maps 0 to REQUEST_ACK, 1 to PROCESSING and 2 to DELIVERED.
                            // This first assignment is replaced or repeated by one of the three
                            // lines below, since the code is known to be one of them.
                            deliveryState = IGGPaymentDeliveryState.REQUEST_ACK;
                            deliveryState = code.equals("0") ? IGGPaymentDeliveryState.REQUEST_ACK : deliveryState;
                            deliveryState = code.equals("1") ? IGGPaymentDeliveryState.PROCESSING : deliveryState;
                            deliveryState = code.equals("2") ? IGGPaymentDeliveryState.DELIVERED : deliveryState;
                        }
                        listener.onIGGPurchaseSubmittalFinished(submitted, deliveryState, purchase, DEFAULT_RETRY_INTERVAL);
                    } catch (Exception e) {
                        LogUtils.e(TAG, "", e);
                        listener.onIGGPurchaseSubmittalFinished(false, null, purchase, DEFAULT_RETRY_INTERVAL);
                    }
                } else {
                    listener.onIGGPurchaseSubmittalFinished(submitted, deliveryState, purchase, DEFAULT_RETRY_INTERVAL);
                }
            }
        });

        IGGServiceRequest serviceRequest = builder.build();
        // Make the service call request.
        IGGServiceCall call = new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey());
        call.call(serviceRequest, null);

    }

    /**
     * signdata is passed on as the receipt id and signature as the Amazon user id (see the
     * eight-argument SubmitParams constructor), and productId fills that constructor's sku slot.
     */
    public void submit(final String signdata, String signature, final String gameId, final String iggId, final String productId, final String serverId, final String payload, final SubmittalAmazonOfPurchaseFinishedListener submittalPurchaseFinishedListener) {
        SubmitParams params = new SubmitParams(IGGSDKConstant.PaymentType.AMAZON, signdata, signature, gameId, iggId, productId, serverId, payload);
        String path = gateway(IGGSDKConstant.PaymentType.AMAZON, gameId);
        HashMap<String, String> parameters = params.get();
        postPayAmazon(path, parameters, submittalPurchaseFinishedListener);
    }

    /**
     * Reports through the listener only; the receipt id passed back is always the one this request
     * sent.
     */
    private void postPayAmazon(String path, final HashMap<String, String> params, final SubmittalAmazonOfPurchaseFinishedListener submittalPurchaseFinishedListener) {
        String FIELD_CODE = "code";

        // Prepare a request builder.
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
        builder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.PMS, path));
        builder.heads(deviceInfoHeaderDelegate.getHeaders());
        builder.parameters(params);
        builder.method(IGGServiceRequest.RequestMethod.POST);
        builder.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
            @Override
            public void onFinished(IGGException error, String result) {

                // A network failure or an empty body reports (false, false).
                if (error.isOccurred() || result == null || result.equals("")) {
                    // The receipt id is read back from the sent map under receipt_id, where
                    // amazonParams stored it.
                    submittalPurchaseFinishedListener.onIGGPurchaseSubmittalFinished(false, false, params.get(SubmitParams.PAYMENT_PARMS_CENTER_RECEIPT_ID));
                    return;
                }
                //Parse result
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String resultCode = jsonObject.getString(FIELD_CODE);
                    LogUtils.i(TAG, "code in result" + resultCode);
                    // Code 0 gives (true, true), code -8 gives (true, false), and any other code
                    // or a parse error gives (false, false).
                    if (TextUtils.equals(resultCode, "0")) {
                        submittalPurchaseFinishedListener.onIGGPurchaseSubmittalFinished(true, true, params.get(SubmitParams.PAYMENT_PARMS_CENTER_RECEIPT_ID));

                    } else if (TextUtils.equals(resultCode, "-8")){
                        submittalPurchaseFinishedListener.onIGGPurchaseSubmittalFinished(true, false, params.get(SubmitParams.PAYMENT_PARMS_CENTER_RECEIPT_ID));
                    } else {
                        submittalPurchaseFinishedListener.onIGGPurchaseSubmittalFinished(false, false, params.get(SubmitParams.PAYMENT_PARMS_CENTER_RECEIPT_ID));
                    }

                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                    submittalPurchaseFinishedListener.onIGGPurchaseSubmittalFinished(false, false, params.get(SubmitParams.PAYMENT_PARMS_CENTER_RECEIPT_ID));
                }

            }
        });

        IGGServiceRequest serviceRequest = builder.build();
        // Make the service call request.
        IGGServiceCall call = new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey());
        call.call(serviceRequest, null);
    }

    public void submit(String gameId, String productId, String signdata, String iggId,
                       String clientVer, String deviceId,
                       String serverId, String payload,
                       final SubmittalPurchaseFinishedListener purchaseFinishedListener) {
        // The nine-argument constructor stores productId as txId and signdata as receiptId.
        SubmitParams params = new SubmitParams(IGGSDKConstant.PaymentType.TSTORE, productId, signdata, gameId, iggId,
                clientVer, deviceId, serverId, payload);
        String path = gateway(IGGSDKConstant.PaymentType.TSTORE, gameId);
        HashMap<String, String> parameters = params.get();
        postPayTstore(path, parameters, purchaseFinishedListener);
    }

    private void postPayTstore(String path, final HashMap<String, String> params, final SubmittalPurchaseFinishedListener purchaseFinishedListener) {
        String FIELD_CODE = "code";
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
        builder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.PMS, path));
        builder.heads(deviceInfoHeaderDelegate.getHeaders());
        builder.parameters(params);
        builder.method(IGGServiceRequest.RequestMethod.POST);
        builder.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
            @Override
            public void onFinished(IGGException error, String result) {

                // Unlike Amazon, a TStore network failure or empty body reports submitted as true
                // with bSuccess false, so callers have to read bSuccess to detect failure.
                if (error.isOccurred() || result == null || result.equals("")) {
                    purchaseFinishedListener.onIGGPurchaseSubmittalFinished(true, false, params.get(SubmitParams.PAYMENT_PARMS_CENTER_RECEIPT_ID));
                    return;
                }
                //Parse result
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String resultCode = jsonObject.getString(FIELD_CODE);
                    LogUtils.e(TAG, "code in result:" + resultCode);
                    // Only code 0 is a success; every other code and any parse error give (true,
                    // false).
                    if (resultCode.equals("0")) {
                        purchaseFinishedListener.onIGGPurchaseSubmittalFinished(true, true, params.get(SubmitParams.PAYMENT_PARMS_CENTER_RECEIPT_ID));
                    } else {
                        purchaseFinishedListener.onIGGPurchaseSubmittalFinished(true, false, params.get(SubmitParams.PAYMENT_PARMS_CENTER_RECEIPT_ID));
                    }

                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                    purchaseFinishedListener.onIGGPurchaseSubmittalFinished(true, false, params.get(SubmitParams.PAYMENT_PARMS_CENTER_RECEIPT_ID));
                }
            }
        });

        IGGServiceRequest serviceRequest = builder.build();
        IGGServiceCall call = new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey());
        call.call(serviceRequest, null);
    }

    /**
     * Builds the relative callback path, and four of the five paths carry the game id as a query
     * parameter. For example, AMAZON with gameId 1001 gives
     * /amazon_mobile/callback.php?gameid=1001. Samsung's path has no query because samsungParams
     * sends gameid in the body, and an unlisted type gets an empty path.
     */
    private String gateway(IGGSDKConstant.PaymentType paymentType, String gameId) {
        String path = "";
        switch (paymentType) {
            case GOOGLE_PLAY:
            case HUAWEI:
                path += "/android/callback.php" + "?gameid=" + gameId;
                break;
            case SAMSUNG:
                path += "/samsung/app/notify";
                break;
            case BAZAAR:
                path += "/cafebazaar/callback.php" + "?gameid=" + gameId;
                break;
            case AMAZON:
                path += "/amazon_mobile/callback.php" + "?gameid=" + gameId;
                break;
            case TSTORE:
                path += "/tstore/callback.php" + "?gameid=" + gameId;
                break;
            default:
                break;
        }

        return path;
    }

    /**
     * Holds the inputs of one submit and turns them into the form fields for its payment type. The
     * three constructors fill different subsets of fields, so a builder only finds its values set
     * when the matching constructor was used.
     */
    private static class SubmitParams {
        private static final String PAYMENT_PARMS_CENTER_PRODUCT_ID = "product_id";
        private static final String PAYMENT_PARMS_CENTER_SKU = "sku";
        private static final String PAYMENT_PARMS_CENTER_SIGNED_DATA = "signed_data";
        private static final String PAYMENT_PARMS_CENTER_CLIENT_VER = "client_ver";
        private static final String PAYMENT_PARMS_CENTER_DEVICE_ID = "device_id";
        /**
         * Also the key that postPayAmazon and postPayTstore read from the sent map to report a
         * receipt id to their listeners.
         */
        private static final String PAYMENT_PARMS_CENTER_RECEIPT_ID = "receipt_id";
        private static final String PAYMENT_PARMS_CENTER_GAME_KEY = "gameid";
        private static final String PAYMENT_PARMS_CENTER_TRANSACTION_SIGNATURE = "signature";
        private static final String PAYMENT_PARMS_CENTER_SERVER_ID = "server_id";
        private static final String PAYMENT_PARMS_CENTER_CHANNEL_ID = "cha_id";
        private static final String PAYMENT_PARMS_CENTER_IGG_ID = "u_id";
        private static final String PAYMENT_PARMS_CENTER_PAYMENT_TYPE = "payment_type";
        private static final String PAYMENT_PARMS_CENTER_PROTOCOL_VERSION = "protocol_version";
        private static final String PAYMENT_PARMS_CENTER_SAMSUNG_PURCHASE_ID = "purchase_id";
        private static final String PAYMENT_PARMS_CENTER_SERVER_PAYLOAD = "payload";

        private static final String PAYMENT_PARAM_PURCHASETOKEN = "purchase_token";
        private static final String PAYMENT_PARAM_AMAZON_USER_ID = "amazon_user_id";
        /**
         * Amazon requests carry the field v with the value below.
         */
        private static final String PAYMENT_PARAM_PARAMETER_VERSION = "v";
        private static final String PAYMENT_PARAM_VERSION_CODE = "2";

        private IGGSDKConstant.PaymentType type;
        private String gameId;
        private String iggId;
        private IGGPaymentClientPurchase purchase;
        private String serverId;
        private String payload;
        private String chaId;
        private String receiptId;
        private String sku;
        private String amazonUserID;
        private String txId;
        private String clientVer;
        private String deviceId;

        public SubmitParams(IGGSDKConstant.PaymentType type, IGGPaymentClientPurchase purchase, String gameId, String iggId,
                            String serverId, String payload, String chaId) {
            super();
            this.type = type;
            this.purchase = purchase;
            this.gameId = gameId;
            this.iggId = iggId;
            this.serverId = serverId;
            this.chaId = chaId;
            this.payload = payload;
        }

        /**
         * The parameters named signdata and signature are stored as receiptId and amazonUserID,
         * which amazonParams reads.
         */
        public SubmitParams(IGGSDKConstant.PaymentType type, String signdata, String signature, String gameId, String iggId,
                            String sku, String serverId, String payload) {
            super();
            this.type = type;
            this.receiptId = signdata;
            this.amazonUserID = signature;
            this.gameId = gameId;
            this.iggId = iggId;
            this.sku = sku;
            this.serverId = serverId;
            this.payload = payload;
        }

        /**
         * productId is stored as txId and signdata as receiptId; tstoreParams sends them as txid
         * and signdata.
         */
        public SubmitParams(IGGSDKConstant.PaymentType type, String productId, String signdata, String gameId, String iggId,
                            String clientVer, String deviceId,
                            String serverId, String payload) {
            super();
            this.type = type;
            this.txId = productId;
            this.receiptId = signdata;
            this.gameId = gameId;
            this.iggId = iggId;
            this.clientVer = clientVer;
            this.deviceId = deviceId;
            this.serverId = serverId;
            this.payload = payload;
        }

        /**
         * Copies the builder's fields for this type into a fresh map; a type not listed yields an
         * empty map, which is still posted.
         */
        public HashMap<String, String> get() {
            HashMap<String, String> params = new HashMap<String, String>();
            switch (type) {
                case GOOGLE_PLAY:
                case HUAWEI:
                    params.putAll(this.googlePlayOrHuaweiParams());
                    break;
                case SAMSUNG:
                    params.putAll(this.samsungParams());
                    break;
                case BAZAAR:
                    params.putAll(this.bazaarParams());
                    break;
                case AMAZON:
                    params.putAll(this.amazonParams());
                    break;
                case TSTORE:
                    params.putAll(this.tstoreParams());
                    break;
                default:
                    break;
            }
            return params;
        }

        /**
         * Requires the purchase object from the first constructor. payment_type carries the type's
         * name and is the only field that differs between Google Play and Huawei, which also share
         * a path.
         */
        private HashMap<String, String> googlePlayOrHuaweiParams() {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(PAYMENT_PARMS_CENTER_SIGNED_DATA, this.purchase.getOriginalJson());
            params.put(PAYMENT_PARMS_CENTER_TRANSACTION_SIGNATURE, this.purchase.getSignature());
            params.put(PAYMENT_PARMS_CENTER_SERVER_ID, serverId);
            params.put(PAYMENT_PARMS_CENTER_CHANNEL_ID, chaId);
            params.put(PAYMENT_PARMS_CENTER_IGG_ID, iggId);
            params.put(PAYMENT_PARMS_CENTER_PAYMENT_TYPE, type.getName());
            params.put(PAYMENT_PARMS_CENTER_SERVER_PAYLOAD, this.payload);
            return params;
        }

        /**
         * Samsung sends the game id in the body and the purchase id in place of signed data and
         * signature, plus a fixed protocol version.
         */
        private HashMap<String, String> samsungParams() {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(PAYMENT_PARMS_CENTER_GAME_KEY, gameId);
            params.put(PAYMENT_PARMS_CENTER_IGG_ID, iggId);
            params.put(PAYMENT_PARMS_CENTER_SERVER_ID, serverId);
            params.put(PAYMENT_PARMS_CENTER_CHANNEL_ID, chaId);
            params.put(PAYMENT_PARMS_CENTER_PROTOCOL_VERSION, SAMSUNG_PAY_WAY_VERSION);
            params.put(PAYMENT_PARMS_CENTER_SAMSUNG_PURCHASE_ID, this.purchase.getPurchaseId());
            params.put(PAYMENT_PARMS_CENTER_SERVER_PAYLOAD, this.payload);
            return params;
        }

        /**
         * Same fields as Google Play and Huawei except that payment_type is left out.
         */
        private HashMap<String, String> bazaarParams() {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(PAYMENT_PARMS_CENTER_SIGNED_DATA, this.purchase.getOriginalJson());
            params.put(PAYMENT_PARMS_CENTER_TRANSACTION_SIGNATURE, this.purchase.getSignature());
            params.put(PAYMENT_PARMS_CENTER_SERVER_ID, serverId);
            params.put(PAYMENT_PARMS_CENTER_CHANNEL_ID, chaId);
            params.put(PAYMENT_PARMS_CENTER_IGG_ID, iggId);
            params.put(PAYMENT_PARMS_CENTER_SERVER_PAYLOAD, this.payload);
            return params;
        }

        /**
         * receiptId is sent twice, as purchase_token and as receipt_id. server_id is left out when
         * null, and sku goes under both sku and product_id, or neither when null.
         */
        private HashMap<String, String> amazonParams() {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(PAYMENT_PARAM_PURCHASETOKEN, receiptId);
            params.put(PAYMENT_PARMS_CENTER_RECEIPT_ID, receiptId);
            params.put(PAYMENT_PARAM_AMAZON_USER_ID, amazonUserID);
            params.put(PAYMENT_PARAM_PARAMETER_VERSION, PAYMENT_PARAM_VERSION_CODE);
            params.put(PAYMENT_PARMS_CENTER_SERVER_PAYLOAD, this.payload);
            LogUtils.i(TAG, "payload:" + payload);

            if (serverId != null) {
                params.put(PAYMENT_PARMS_CENTER_SERVER_ID, serverId);
            }
            if (sku != null) {
                params.put(PAYMENT_PARMS_CENTER_SKU, sku);
                params.put(PAYMENT_PARMS_CENTER_PRODUCT_ID, sku);
            }
            params.put(PAYMENT_PARMS_CENTER_IGG_ID, this.iggId);

            return params;
        }

        /**
         * client_ver, device_id and server_id default to an empty string when null, while txid,
         * signdata, u_id and payload are put as given, null included.
         */
        private HashMap<String, String> tstoreParams() {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("txid", this.txId);
            params.put("signdata", this.receiptId);
            params.put("u_id", this.iggId);
            params.put(PAYMENT_PARMS_CENTER_SERVER_PAYLOAD, this.payload);

            if (this.clientVer == null) {
                params.put(PAYMENT_PARMS_CENTER_CLIENT_VER, "");
            } else {
                params.put(PAYMENT_PARMS_CENTER_CLIENT_VER, this.clientVer);
            }

            if (this.deviceId == null) {
                params.put(PAYMENT_PARMS_CENTER_DEVICE_ID, "");
            } else {
                params.put(PAYMENT_PARMS_CENTER_DEVICE_ID, this.deviceId);
            }

            if (this.serverId == null) {
                params.put(PAYMENT_PARMS_CENTER_SERVER_ID, "");
            } else {
                params.put(PAYMENT_PARMS_CENTER_SERVER_ID, serverId);
            }

            return params;
        }
    }

    /**
     * Delivered for purchase-object submits; deliveryState is null whenever submitted is false.
     */
    public interface SubmittalFinishedListener {
        void onIGGPurchaseSubmittalFinished(boolean submitted, IGGPaymentDeliveryState deliveryState, IGGPaymentClientPurchase purchase, int retryInterval);
    }

    /**
     * TStore results. submitted is true on every outcome, so bSuccess is the only success flag.
     */
    public interface SubmittalPurchaseFinishedListener {
        void onIGGPurchaseSubmittalFinished(boolean submitted, boolean bSuccess, String receiptId);
    }

    /**
     * Amazon results. submitted is true only for codes 0 and -8, and bSuccess only for code 0.
     */
    public interface SubmittalAmazonOfPurchaseFinishedListener {
        void onIGGPurchaseSubmittalFinished(boolean submitted, boolean bSuccess, String receiptId);
    }
}

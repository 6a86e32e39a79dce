/*
 * Connects the app's payment-client interface to the Samsung in-app purchase helper. A purchase
 * starts with a request to IGGPaymentService for an order serial number; once that succeeds, a
 * Samsung payment is started with that number, and the result is checked against it. Querying
 * owned items, consuming and fetching product details are passed straight to the helper, and each
 * Samsung ErrorVo code is turned into an IGGException for the caller's listener. Only one purchase
 * may run at a time: purchaseState is set when a purchase is accepted and goes back to idle in
 * onPurchasesUpdated. Every method except init and purchaseFlow creates the helper on demand, so
 * it does not need init to run first.
 */
package com.syvitia.sdk.payment.flow.client.samsung;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentClientSkuDetails;
import com.syvitia.sdk.payment.flow.client.IIGGPaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientAcknowledgePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientConsumePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientPurchasedListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQueryPurchasesListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;
import com.syvitia.sdk.service.IGGPaymentService;
import com.syvitia.util.LogUtils;
import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One instance serves one Activity and keeps a single IapHelper reference, which is created lazily
 * and shared by all operations.
 */
public class SamsungPaymentClient implements IIGGPaymentClient {

    private final static String TAG = "SamsungPaymentClient";
    /**
     * Static and not final, so every iapHelperInit call reads its current value, and a change
     * affects every instance that initialises the helper afterwards.
     */
    private static HelperDefine.OperationMode IAP_MODE = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;
    /**
     * The first three values are used only by initState and the last two only by purchaseState.
     */
    private static final int AsyncStateInitial = 1;
    private static final int AsyncStateInitializing = 2;
    private static final int AsyncStateInitialized = 3;
    private static final int AsyncStatePurchaseAsync = 4;
    private static final int AsyncStateIdle = 5;

    /**
     * init moves this from Initial to Initializing to Initialized within one synchronous call, and
     * no code moves it back, so init succeeds at most once per instance.
     */
    private int initState = AsyncStateInitial;
    /**
     * Starts idle and holds AsyncStatePurchaseAsync from the moment purchaseFlow accepts a request
     * until its outcome reaches onPurchasesUpdated.
     */
    private int purchaseState = AsyncStateIdle;
    private IapHelper iapHelper = null;
    private Activity activity;
    private IGGPaymentClientInitializeListener paymentClientInitializeListener;
    /**
     * Each accepted purchaseFlow call overwrites this, and onPurchasesUpdated reports to whatever
     * listener is stored here when the result arrives.
     */
    private IGGPaymentClientPurchasedListener purchasedListener;
    /**
     * Created once per client and used only by getOrderSign to request order serial numbers.
     */
    private IGGPaymentService payInfo;

    public SamsungPaymentClient(Activity context) {
        this.activity = context;
        payInfo = new IGGPaymentService();
    }

    @Override
    public void init(IGGPaymentClientInitializeListener listener) {
        // A repeated call is only logged, and the listener passed with it is never called.
        if (initState == AsyncStateInitialized || initState == AsyncStateInitializing) {
            LogUtils.w(TAG, "Developer Error!");
            return;
        }
        initState = AsyncStateInitializing;
        this.paymentClientInitializeListener = listener;
        iapHelperInit();
        // The helper setup is synchronous and returns no status, so success is reported at once
        // without any response from the helper.
        initState = AsyncStateInitialized;

        onInitialized(IGGException.noneException());
    }

    private void onInitialized(IGGException error) {
        if (paymentClientInitializeListener != null) {
            paymentClientInitializeListener.onInitialized(error);
        }
    }

    private void iapHelperInit() {
        LogUtils.d(TAG, "IAP_MODE:" + IAP_MODE.name());
        // iapHelperInit is called again from the lazy paths whenever the field is null. Each call
        // fetches the helper for this activity and reapplies the current IAP_MODE.
        iapHelper = IapHelper.getInstance(activity);
        iapHelper.setOperationMode(IAP_MODE);
    }

    @Override
    public void purchaseFlow(final String productId, String chaId, String serverId, String developPayload, IGGPaymentClientPurchasedListener listener) {
        LogUtils.d(TAG, "purchaseFlow developPayload:" + developPayload);
        // A second purchase while one is pending is rejected through the new listener with "-2".
        // purchasedListener is not changed, so the first purchase still reports to its own
        // listener.
        if (purchaseState == AsyncStatePurchaseAsync) {
            listener.onPurchased(IGGException.exception("-2"), null);
            return;
        }
        // The state is set before the asynchronous order request, so a call that arrives while the
        // server has not yet answered is also rejected.
        purchaseState = AsyncStatePurchaseAsync;
        this.purchasedListener = listener;
        getOrderSign(productId, developPayload, new IGGPaymentOrderSignListener() {
            @Override
            public void onPaymentOrderSignFinished(IGGException error, final String orderNumber) {
                // The Samsung payment starts only if the server reported no error and returned a
                // non-empty order number; a null number (getOrderSign's error path) also falls
                // through to the 120904 error.
                if (error.isNone() && !TextUtils.isEmpty(orderNumber)) {
                    LogUtils.d(TAG, "Samsung pay orderNumber:" + orderNumber);
                    // The order number goes to startPayment, and the callback expects it back in
                    // the purchase's pass-through parameter.
                    iapHelper.startPayment(productId, orderNumber, false, new OnPaymentListener() {
                        @Override
                        public void onPayment(ErrorVo errorVO, PurchaseVo purchaseVo) {
                            if (null != errorVO) {
                                LogUtils.d(TAG, errorVO.dump());
                                // A code 0 result counts as a purchase only if the pass-through
                                // value equals the order number. For example, order "A1" returned
                                // as "A1" yields a one-element converted list, while a returned
                                // "B2" or null yields error 120908 with no purchases.
                                if (errorVO.getErrorCode() == 0) {
                                    LogUtils.d(TAG, "Samsung pay queryPurchases IAP_ERROR_NONE" + orderNumber + "====" + purchaseVo.getPassThroughParam());
                                    if (null != orderNumber && null != purchaseVo.getPassThroughParam() && orderNumber.equals(purchaseVo.getPassThroughParam())) {
                                        List<PurchaseVo> purchases = new ArrayList<PurchaseVo>();
                                        purchases.add(purchaseVo);
                                        onPurchasesUpdated(IGGException.noneException(), convertPurchases(purchases));
                                    } else {
                                        LogUtils.e(TAG, "passThroughParam is mismatched!");
                                        onPurchasesUpdated(IGGExceptionUtils.instantiatedIGGException("120908", "10"), null);
                                    }
                                } else if (errorVO.getErrorCode() == 1) {
                                    LogUtils.d(TAG, "Samsung pay queryPurchases IAP_PAYMENT_IS_CANCELED " + errorVO.getErrorCode());
                                    onPurchasesUpdated(IGGException.exception("-3"), null);
                                } else if (errorVO.getErrorCode() == -1090) {
                                    LogUtils.e(TAG, "Samsung pay queryPurchases IAP_ERROR_ANOTHER_OPERATION_RUNNING " + errorVO.getErrorCode());
                                    onPurchasesUpdated(IGGException.exception("-4"), null);
                                } else {
                                    LogUtils.d(TAG, "Samsung pay queryPurchases Other Error " + errorVO.getErrorCode());
                                    onPurchasesUpdated(IGGExceptionUtils.instantiatedIGGException("120907", "10", errorVO.getErrorCode()), null);
                                }
                            } else {
                                onPurchasesUpdated(IGGExceptionUtils.instantiatedIGGException("120901", "10"), null);
                            }
                        }
                    });
                } else {
                    onPurchasesUpdated(IGGExceptionUtils.instantiatedIGGException("120904", "20"), null);
                }
            }
        });
    }

    /**
     * Every outcome of an accepted purchase ends here. The finally block puts the state back to
     * idle even if the listener throws, so later purchases are not blocked.
     */
    private void onPurchasesUpdated(IGGException error, List<IGGPaymentClientPurchase> purchases) {
        try {
            if (purchasedListener != null) {
                purchasedListener.onPurchased(error, purchases);
            }
        } finally {
            purchaseState = AsyncStateIdle;
        }
    }

    /**
     * A null input returns null and an empty input returns an empty list. Any entry whose
     * conversion throws is logged and dropped, so the result can be shorter than the input.
     */
    private List<IGGPaymentClientPurchase> convertPurchases(List<PurchaseVo> purchases) {
        if (null == purchases) {
            return null;
        }
        List<IGGPaymentClientPurchase> purchaseList = new ArrayList<IGGPaymentClientPurchase>();
        for (PurchaseVo purchase : purchases) {
            try {
                purchaseList.add(new IGGPaymentClientPurchase(purchase));
            } catch (Exception e) {
                LogUtils.e(TAG, "Convert Purchases", e);
            }
        }
        return purchaseList;
    }

    @Override
    public void queryPurchases(final IGGPaymentClientQueryPurchasesListener listener) {
        LogUtils.d(TAG, "Samsung pay queryPurchases");
        if (null == iapHelper) {
            iapHelperInit();
        }
        LogUtils.d(TAG, "Samsung pay queryPurchases iapHelper != null");
        // Owned items of type "item" are requested, and only those marked consumable are passed
        // back to the caller.
        iapHelper.getOwnedList("item", new OnGetOwnedListListener() {
            @Override
            public void onGetOwnedProducts(ErrorVo errorVO, ArrayList<OwnedProductVo> ownedList) {
                LogUtils.d(TAG, "Samsung iapHelper.getOwnedList errorVO.getErrorCode():" + errorVO.getErrorCode());
                if (null != errorVO && errorVO.getErrorCode() == 0) {
                    if (null != ownedList && ownedList.size() > 0) {
                        LogUtils.d(TAG, "Samsung iapHelper.getOwnedList size:" + ownedList.size());
                        List<OwnedProductVo> purchases = new ArrayList<OwnedProductVo>();
                        for (OwnedProductVo vo : ownedList) {
                            LogUtils.d(TAG, "Samsung iapHelper.getOwnedList product:" + vo.getJsonString());
                            if (vo.getIsConsumable()) {
                                LogUtils.d(TAG, "Samsung iapHelper.getOwnedList Consumable product:" + vo.getJsonString());
                                purchases.add(vo);
                            }
                        }
                        // For example, three owned items of which two are consumable give a list
                        // of two converted purchases. If none are consumable, as with an empty
                        // owned list, the result is a null list with no error rather than an empty
                        // list.
                        if (purchases.size() > 0) {
                            listener.onQueryPurchasesFinished(IGGException.noneException(), resultConvertPurchases(purchases));
                        } else {
                            listener.onQueryPurchasesFinished(IGGException.noneException(), null);
                        }
                    } else {
                        listener.onQueryPurchasesFinished(IGGException.noneException(), null);
                    }
                } else if (null != errorVO && errorVO.getErrorCode() == -1090) {
                    listener.onQueryPurchasesFinished(IGGExceptionUtils.instantiatedIGGException("120910", "20", errorVO.getErrorCode()), null);
                } else if (null != errorVO && errorVO.getErrorCode() == -1002) {
                    listener.onQueryPurchasesFinished(IGGExceptionUtils.instantiatedIGGException("120903", "20", errorVO.getErrorCode()), null);
                } else if (null != errorVO) {
                    listener.onQueryPurchasesFinished(IGGExceptionUtils.instantiatedIGGException("120903", "20", errorVO.getErrorCode()), null);
                } else {
                    listener.onQueryPurchasesFinished(IGGExceptionUtils.instantiatedIGGException("120903", "20"), null);
                }
            }
        });
    }

    /**
     * Unlike convertPurchases, a null input gives an empty list. Entries that fail to convert are
     * logged and dropped.
     */
    private List<IGGPaymentClientPurchase> resultConvertPurchases(List<OwnedProductVo> purchases) {
        List<IGGPaymentClientPurchase> purchaseList = new ArrayList<IGGPaymentClientPurchase>();
        if (null != purchases) {
            for (OwnedProductVo purchase : purchases) {
                try {
                    purchaseList.add(new IGGPaymentClientPurchase(purchase));
                } catch (Exception e) {
                    LogUtils.e(TAG, "Convert SkuDetails", e);
                }
            }
        }
        return purchaseList;
    }

    @Override
    public void acknowledgePurchase(IGGPaymentClientPurchase iggPaymentClientPurchase, String pruchaseToken, IGGPaymentClientAcknowledgePurchaseListener listener) {
        // No helper call is made: acknowledgement is reported as successful at once for any
        // purchase.
        listener.onAcknowledgeFinished(IGGException.noneException());
    }

    @Override
    public void consume(final IGGPaymentClientPurchase purchase, String purchaseToken,
                        final IGGPaymentClientConsumePurchaseListener listener) {
        LogUtils.d(TAG, "Samsung pay consume isConsumable:" + purchase.isConsumable());
        // A non-consumable purchase is answered with 120912 without contacting the helper. A
        // consumable one is consumed by its purchase id.
        if (purchase.isConsumable()) {
            if (null == iapHelper) {
                iapHelperInit();
            }
            LogUtils.d(TAG, "Samsung pay consume item:" + purchase.getSku());
            iapHelper.consumePurchasedItems(purchase.getPurchaseId(), new OnConsumePurchasedItemsListener() {
                @Override
                public void onConsumePurchasedItems(ErrorVo errorVO, ArrayList<ConsumeVo> list) {
                    if (null != errorVO) {
                        LogUtils.d(TAG, "Samsung pay consume errorVO.getErrorCode():" + errorVO.getErrorCode());
                        // Code 0 is success, -1090 becomes 120909, any other code becomes 120906
                        // with the code, and a null ErrorVo becomes 120906 without one. The
                        // original purchase object is passed back in every case.
                        if (errorVO.getErrorCode() == 0) {
                            listener.onConsumeFinished(IGGException.noneException(), purchase);
                        } else if (null != errorVO && errorVO.getErrorCode() == -1090) {
                            listener.onConsumeFinished(IGGExceptionUtils.instantiatedIGGException("120909", "20", errorVO.getErrorCode()), purchase);
                        } else {
                            listener.onConsumeFinished(IGGExceptionUtils.instantiatedIGGException("120906", "20", errorVO.getErrorCode()), purchase);
                        }
                    } else {
                        listener.onConsumeFinished(IGGExceptionUtils.instantiatedIGGException("120906", "20"), purchase);
                    }
                }
            });
        } else {
            listener.onConsumeFinished(IGGExceptionUtils.instantiatedIGGException("120912", "20"), purchase);
        }
    }

    @Override
    public void querySkuDetails(final List<String> inAppSkus, List<String> subSkus, final IGGPaymentClientQuerySkuDetailsResponseListener listener) {
        if (null == iapHelper) {
            iapHelperInit();
        }
        LogUtils.i(TAG, "querySkuDetails====== inAppSkus.size:" + inAppSkus.toString());
        String itemsid = "";
        // The product ids are joined into one comma-separated string; for example, ["a","b"]
        // builds "a,b," and the next step trims it to "a,b". An empty list leaves "", which is
        // sent unchanged.
        for (int i = 0; i < inAppSkus.size(); i++) {
            itemsid = itemsid + inAppSkus.get(i) + ",";
        }
        // drop the trailing comma
        if (null != itemsid && !itemsid.equals("")) {
            itemsid = itemsid.substring(0, itemsid.length() - 1);
        }
        LogUtils.i(TAG, "querySkuDetails====== itemsid:" + itemsid);
        iapHelper.getProductsDetails(itemsid, new OnGetProductsDetailsListener() {
            @Override
            public void onGetProducts(ErrorVo errorVO, ArrayList<ProductVo> productList) {
                LogUtils.i(TAG, "getProductsDetails errorVO.getErrorCode():" + errorVO.getErrorCode());
                for (int i = 0; i < productList.size(); i++) {
                    LogUtils.i(TAG, productList.get(i).getJsonString());
                }
                // Code 0 delivers the converted product list, -1090 becomes 120911, and any other
                // code or a null ErrorVo becomes 120902; errors always come with a null list.
                if (null != errorVO) {
                    if (errorVO.getErrorCode() == 0) {
                        listener.onSkuDetailsResponse(IGGException.noneException(), convertSkuDetails(productList));
                    } else if (null != errorVO && errorVO.getErrorCode() == -1090) {
                        listener.onSkuDetailsResponse(IGGExceptionUtils.instantiatedIGGException("120911", "20", errorVO.getErrorCode()), null);
                    } else {
                        listener.onSkuDetailsResponse(IGGExceptionUtils.instantiatedIGGException("120902", "20", errorVO.getErrorCode()), null);
                    }
                } else {
                    listener.onSkuDetailsResponse(IGGExceptionUtils.instantiatedIGGException("120902", "20"), null);
                }
            }
        });
    }

    /**
     * A null input gives an empty list, and any product whose conversion throws is logged and left
     * out.
     */
    private List<IGGPaymentClientSkuDetails> convertSkuDetails(List<ProductVo> skuDetails) {
        List<IGGPaymentClientSkuDetails> skuDetailsList = new ArrayList<IGGPaymentClientSkuDetails>();
        if (null != skuDetails) {
            for (ProductVo details : skuDetails) {
                try {
                    skuDetailsList.add(new IGGPaymentClientSkuDetails(details));
                } catch (Exception e) {
                    LogUtils.e(TAG, "Convert SkuDetails", e);
                }
            }
        }
        return skuDetailsList;
    }

    @Override
    public void destroy() {
        // The helper is released if it was created. The field and both state values are left as
        // they are, so later lazy calls see a non-null helper and do not re-create it.
        if (null != iapHelper) {
            iapHelper.dispose();
        }
    }

    /**
     * Reads server_id and then cha_id from the JSON payload. A missing key throws, so only the
     * values read before the failure are kept. For example, {"server_id":"7"} gives serverId "7"
     * and chaId "". Both values go to the order request together with the current session's IGG
     * id.
     */
    private void getOrderSign(String item_id, String developPayload, final IGGPaymentOrderSignListener listener) {
        String chaId = "";
        String serverId = "";
        try {
            if (!TextUtils.isEmpty(developPayload)) {
                JSONObject object = new JSONObject(developPayload);
                serverId = object.getString("server_id");
                chaId = object.getString("cha_id");
            }
        } catch (Exception e) {
            // missing or malformed payload: keep whatever was read so far
        }
        LogUtils.d(TAG, "getOrderSign chaId:" + chaId);
        LogUtils.d(TAG, "getOrderSign serverId:" + serverId);
        payInfo.getSamsungOrdersSerialNumber(IGGSession.currentSession.getIGGId(), item_id, chaId, serverId, new IGGPaymentService.PaymentItemsOrdersSerialListener() {
            @Override
            public void onPaymentItemsOrdersSerialFinished(IGGException error, String orderSerialNumber) {
                // On success the serial number is passed on unchanged; on failure the service's
                // error is passed with a null number, which purchaseFlow treats as a failed order
                // request.
                if (error.isNone()) {
                    listener.onPaymentOrderSignFinished(IGGException.noneException(), orderSerialNumber);
                } else {
                    listener.onPaymentOrderSignFinished(error, null);
                }
            }
        });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, final Intent data) {
        // This client does not handle any activity result, so it always returns false.
        return false;
    }

    /**
     * Private callback that connects getOrderSign to purchaseFlow; the sign argument is null
     * whenever the exception is not none.
     */
    private interface IGGPaymentOrderSignListener {
        void onPaymentOrderSignFinished(IGGException exception, String sign);
    }
}

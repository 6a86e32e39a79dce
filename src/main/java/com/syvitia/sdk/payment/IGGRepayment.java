/*
 * Runs a Google Play repayment flow. initialize reads the user ID from the compat proxy and builds
 * a purchase engine, an item loader and a transaction querier, registering this object as the
 * engine's purchase-state listener. The engine's preparing callback ends initialization and
 * records whether it succeeded, which decides whether repay may start a purchase. Later purchase
 * callbacks are forwarded to the repayment listener, tagged with the item stored in currentItem.
 * queryProducts uses the loader and querier created in initialize, so initialize must come first.
 */
package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.bean.IGGProduct;
import com.syvitia.sdk.payment.bean.IGGRepaymentItem;
import com.syvitia.sdk.payment.flow.IGGNewPayment;
import com.syvitia.sdk.payment.flow.composing.IGGPaymentItemsLoadingManager;
import com.syvitia.sdk.payment.flow.listener.IIGGLoadItemsListener;
import com.syvitia.sdk.payment.flow.listener.IIGGPurchaseStateListener;
import com.syvitia.sdk.payment.flow.purchase.IGGTransactionQuerier;
import com.syvitia.sdk.payment.listener.IIGGRepaymentListener;
import com.syvitia.sdk.payment.listener.IQueryRepaymentProductsListener;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class IGGRepayment implements IIGGRepayment, IIGGPurchaseStateListener{
    private static final String TAG = "IGGRepayment";
    private IGGNewPayment payment;
    private IIGGRepaymentListener listener;
    private IGGPaymentItemsLoadingManager manager;
    private IGGTransactionQuerier transactionQuerier;
    private Activity activity;
    private IGGRepaymentItem currentItem;
    /**
     * initialize reads the user ID from this proxy only once, so any replacement must be set
     * before initialize.
     */
    private IGGRepaymentCompatProxy paymentCompatProxy = new IGGRepaymentDefaultCompatProxy();

    /**
     * Lets only one initialize call proceed while preparation is pending; it is cleared in
     * onIGGPurchasePreparingFinished.
     */
    private AtomicBoolean isInitializing = new AtomicBoolean(false);
    /**
     * Set when preparation finishes, whether it succeeded or failed. This blocks any later
     * initialize even after a failed preparation.
     */
    private boolean isInitialized = false;
    /**
     * True only when the preparing callback reported no exception.
     */
    private boolean isInitializeOK = false;

    @Override
    public void setRepaymentCompatProxy(IGGRepaymentCompatProxy paymentCompatProxy) {
        this.paymentCompatProxy = paymentCompatProxy;
    }

    @Override
    public void initialize(@NonNull Activity activity, @NonNull IIGGRepaymentListener listener) {
    	if (isInitialized) {
    		LogUtils.w(TAG, "Do not repeatedly call initialize !");
    		return;
		}
        // compareAndSet from false to true succeeds for exactly one caller; a second call made
        // before the preparing callback arrives returns here.
        if(!isInitializing.compareAndSet(false, true)) {
            LogUtils.w(TAG, "Do not call initialize while it is initializing now !");
            return;
        }
            this.activity = activity;

        // The ID is passed to both the engine and the loader, so a user change after this point is
        // not seen by this object.
        String iggid = paymentCompatProxy.getIGGID();
        payment = new IGGNewPayment(activity,
                IGGSDKConstant.PaymentType.GOOGLE_PLAY, IGGSDKFundamental.sharedInstance().getGameId(), iggid);
        // The last argument asks for third-platform prices; IGGPayment passes the configured
        // choice in the same position.
        manager = new IGGPaymentItemsLoadingManager(activity,
                IGGSDKConstant.PaymentType.GOOGLE_PLAY, iggid, "android", true);
        transactionQuerier = new IGGTransactionQuerier(activity, IGGSDKConstant.PaymentType.GOOGLE_PLAY);
        this.listener = listener;
        // Preparation results come back through onIGGPurchasePreparingFinished on this object.
        payment.initialize(this);
    }

    @Override
    public void destroy() {
        // The null checks let destroy run even when initialize was never called.
        if (payment != null) {
            payment.destroy();
        }
        if(manager != null){
            manager.destroy();
        }
        if(transactionQuerier != null){
            transactionQuerier.destroy();
        }
    }

    /**
     * All three must hold: preparation finished, it succeeded, and no initialize is still running.
     */
    private boolean isAvailable(){
    	return isInitializeOK && !isInitializing.get() && isInitialized;
	}

    @Override
    public void repay(IGGRepaymentItem repaymentItem) {
        // When unavailable, the failure is reported with the requested item and no purchase
        // starts.
        if(!isAvailable()) {
            listener.onRepaymentFailed(IGGExceptionUtils.instantiatedIGGException("120701", "10"), repaymentItem);
            return;
        }
        listener.onTransactionPurchasePurchasing(IGGException.noneException(), repaymentItem);
        // Only one item is tracked, so a second repay before the callbacks arrive replaces the
        // item that those callbacks report.
        currentItem = repaymentItem;
        payment.pay(repaymentItem.id, null);
    }

    @Override
    public void queryProducts(IQueryRepaymentProductsListener listener) {
        // A new listener per query gives each query its own hasReturned flag.
        manager.loadItems(new LoadItemsForProductListener(transactionQuerier, listener));
    }

    /**
     * The loader can report both cached and freshly loaded items. Only the first report that finds
     * a listener triggers the transaction query and the single reply.
     */
    private static class LoadItemsForProductListener implements IIGGLoadItemsListener{
        private boolean hasReturned = false;
        private IGGTransactionQuerier transactionQuerier;
        private IQueryRepaymentProductsListener listener;

        public LoadItemsForProductListener(IGGTransactionQuerier transactionQuerier, IQueryRepaymentProductsListener listener){
            this.transactionQuerier = transactionQuerier;
            this.listener = listener;
        }
        @Override
        public void onPaymentItemsLoadFinished(IGGException error,
                                               List<IGGGameItem> itemList) {
            // Fresh products are cached before reporting. An empty result is not cached, so the
            // previous cache is kept.
            cacheProducts(extractProduct(itemList));
            onLoadProducts(itemList);
        }

        @Override
        public void onLoadCachePaymentItemsFinished(List<IGGGameItem> itemList) {
            // Cached items are reported but not written to ProductCacher.
            onLoadProducts(itemList);
        }

        /**
         * If the loaded items yield no products, the last cached list is used instead. That list
         * is null if nothing was ever cached.
         */
        private void onLoadProducts(List<IGGGameItem> itemList){
            List<IGGProduct> products = extractProduct(itemList);
            if(products == null || products.size() == 0){
                products = ProductCacher.sharedInstance().get();
            }
            //处理返回数据
            if(!hasReturned){
                // hasReturned is set only when a listener exists; with a null listener, nothing is
                // ever sent.
                if(listener != null){
                    hasReturned = true;
                    final List<IGGProduct> finalProducts = products;
                    transactionQuerier.query(new IGGTransactionQuerier.IGGQueryTransactionListener() {
                        @Override
                        public void onQueriedFinish(IGGException error, List<IGGPaymentClientPurchase> purchases) {
                            LogUtils.i(TAG, "query transactions finish");
                            // The reply always carries noneException, whatever the load or query
                            // error. The boolean says whether any pending purchase matches a
                            // product.
                            listener.onQueried(IGGException.noneException(), hasProcessingOrder(purchases, finalProducts), finalProducts);
                        }
                    });
                }
            }
        }

        /**
         * Returns true at the first purchase whose SKU equals a product id. For example, SKU
         * "1001" against product id "1001" gives true. A null or empty list on either side gives
         * false.
         */
        private boolean hasProcessingOrder(List<IGGPaymentClientPurchase> purchases, List<IGGProduct> products){
            if(purchases != null && purchases.size() > 0 && products != null && products.size() > 0){
                for (IGGPaymentClientPurchase purchase : purchases) {
                    for (IGGProduct product : products) {
                        if(TextUtils.equals(product.id, purchase.getSku())){
                            LogUtils.i(TAG, "find a order with same order id from orders.");
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        private void cacheProducts(List<IGGProduct> products) {
            if(products != null && products.size() > 0){
                ProductCacher.sharedInstance().cache(products);
            }
        }

        /**
         * Never returns null; a null or empty input gives an empty list.
         */
        private List<IGGProduct> extractProduct(List<IGGGameItem> itemList){
            List<IGGProduct> products = new ArrayList<>();
            if(itemList != null && itemList.size() > 0){
                for (IGGGameItem item : itemList) {
                    // only items of category 11 are repayment products
                    if(item.getCategory() == 11){
                        IGGProduct product = new IGGProduct();
                        // The numeric item id becomes a string, matching the SKU strings compared
                        // in hasProcessingOrder.
                        product.id =  String.valueOf(item.getId());
                        product.price = item.getPurchase().getThirdPlatformOriginalCurrencyPrice();
                        product.currencySymbol = "";
                        product.currencyCode = item.getPurchase().getThirdPlatformPriceCurrencyCode();
                        // Price text and currency code come from third-platform fields, while the
                        // micros amount comes from the Google Play field.
                        product.priceAmountMicros = item.getPurchase().getGooglePlayPriceAmountMicros();
                        products.add(product);
                    }
                }
            }
            return products;
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return payment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onIGGPurchasePreparingFinished(IGGException exception) {
        // Both flags change whether or not an exception is present, so isAvailable then depends
        // only on isInitializeOK.
        isInitialized = true;
        isInitializing.set(false);
        // The exception must be non-null here; isNone marks success.
        if(exception.isNone()){
            isInitializeOK = true;
        }else{
            isInitializeOK = false;
        }
    }

    @Override
    public void onIGGPurchaseStartingFinished(IGGException exception) {
        // Every starting callback is reported as a repayment failure with the same code as an
        // unavailable repay, whatever the exception holds.
        listener.onRepaymentFailed(IGGExceptionUtils.instantiatedIGGException("120701", "10"), currentItem);
    }

    @Override
    public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem error) {
        // nothing to do
    }

    @Override
    public void onIGGPurchaseFinished(IGGException exception, final IGGPaymentClientPurchase purchaseClient, final IGGPaymentGatewayResult paymentGateway) {
        // Reported as finished with noneException, whatever exception or gateway result arrives.
        listener.onTransactionPurchaseFinished(IGGException.noneException(), currentItem);
    }

    @Override
    public void onIGGPurchaseFailed(IGGException exception, IGGPayment.IGGPurchaseFailureType failType, final IGGPaymentClientPurchase purchase) {
        // Gateway failures go to onGatewayFailed. Cancellation gets its own code, and setup and
        // purchase failures share a third code.
        if (failType == IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY) {
            listener.onGatewayFailed(IGGExceptionUtils.instantiatedIGGException("120702", "10"), currentItem);
        } else if(failType == IGGPayment.IGGPurchaseFailureType.IAB_CANCELED){
			listener.onTransactionPurchaseFailed(IGGExceptionUtils.instantiatedIGGException("120704", "10"), currentItem);
		} else {
            listener.onTransactionPurchaseFailed(IGGExceptionUtils.instantiatedIGGException("120703", "10"), currentItem);
        }
    }

    @Override
    public void onIGGPurchaseSuccessFromPlatfrom(IGGPaymentClientPurchase purchase) {
        // Platform success is reported as purchased; the finished callback reports the later stage
        // separately.
        listener.onTransactionPurchasePurchased(IGGException.noneException(), currentItem);
    }

    /**
     * A process-wide holder for the last non-empty product list, shared by every IGGRepayment
     * instance. Only sharedInstance is synchronized.
     */
    private static class ProductCacher{
        private static ProductCacher instance;
        private List<IGGProduct> products;
        private ProductCacher(){

        }

        public void cache(List<IGGProduct> products){
            // Keeps the given list reference as it is.
            this.products = products;
        }

        public List<IGGProduct> get() {
            return products;
        }

        public synchronized static ProductCacher sharedInstance(){
            if(instance == null){
                instance = new ProductCacher();
            }
            return instance;
        }
    }
}

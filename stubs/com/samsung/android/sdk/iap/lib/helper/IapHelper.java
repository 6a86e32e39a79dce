// Stand-in for Samsung In-App Purchase SDK (com.samsung.android.sdk.iap.lib) IapHelper: nothing is owned, a payment ends cancelled (error 1) unless a test calls succeedNextPurchase(); every product asked for costs 0.99 USD.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;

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
import java.util.Arrays;

/**
 * Each listener is called on the caller's thread before the method returns, whereas the real
 * helper answers later, from the store's own screen or server.
 */
public class IapHelper {
    private static IapHelper instance;
    private static boolean nextPurchaseSucceeds;
    private static int purchaseCount;
    private final ArrayList<PurchaseVo> owned = new ArrayList<PurchaseVo>();

    public static synchronized IapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IapHelper();
        }
        return instance;
    }

    /** For tests: the next payment buys its item (consumable), which is then owned until consumed. */
    public static synchronized void succeedNextPurchase() {
        nextPurchaseSucceeds = true;
    }

    /**
     * The mode is ignored here, while the real helper switches between production and test payment
     * behaviour.
     */
    public void setOperationMode(HelperDefine.OperationMode mode) {
    }

    public void startPayment(String itemId, String passThroughParam, boolean showSuccessDialog, OnPaymentListener listener) {
        PurchaseVo purchase = null;
        synchronized (IapHelper.class) {
            if (nextPurchaseSucceeds) {
                nextPurchaseSucceeds = false;
                purchaseCount++;
                purchase = new PurchaseVo(itemId, "payment-" + purchaseCount, "purchase-" + purchaseCount, passThroughParam);
                owned.add(purchase);
            }
        }
        if (purchase != null) {
            listener.onPayment(new ErrorVo(0, ""), purchase);
        } else {
            listener.onPayment(new ErrorVo(1, "Payment is cancelled."), null);
        }
    }

    /**
     * The product type is ignored, so every owned item is listed, where the real helper filters by
     * it.
     */
    public void getOwnedList(String productType, OnGetOwnedListListener listener) {
        ArrayList<OwnedProductVo> list = new ArrayList<OwnedProductVo>();
        synchronized (IapHelper.class) {
            for (PurchaseVo purchase : owned) {
                list.add(new OwnedProductVo(purchase));
            }
        }
        listener.onGetOwnedProducts(new ErrorVo(0, ""), list);
    }

    public void consumePurchasedItems(String purchaseIds, OnConsumePurchasedItemsListener listener) {
        ArrayList<ConsumeVo> consumed = new ArrayList<ConsumeVo>();
        synchronized (IapHelper.class) {
            for (String purchaseId : purchaseIds.split(",")) {
                for (PurchaseVo purchase : owned) {
                    if (purchase.getPurchaseId().equals(purchaseId)) {
                        owned.remove(purchase);
                        consumed.add(new ConsumeVo());
                        break;
                    }
                }
            }
        }
        listener.onConsumePurchasedItems(consumed.isEmpty() ? new ErrorVo(-1, "Not owned.") : new ErrorVo(0, ""), consumed);
    }

    public void getProductsDetails(String productIds, OnGetProductsDetailsListener listener) {
        ArrayList<ProductVo> products = new ArrayList<ProductVo>();
        for (String id : Arrays.asList(productIds.split(","))) {
            if (id.length() > 0) {
                products.add(new ProductVo(id));
            }
        }
        listener.onGetProducts(new ErrorVo(0, ""), products);
    }

    public void dispose() {
    }
}

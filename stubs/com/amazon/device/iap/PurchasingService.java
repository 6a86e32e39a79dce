// Stand-in for Amazon In-App Purchasing API (com.amazon.device.iap) PurchasingService: answers the registered listener on the main thread; one user, every SKU asked for at $0.99, a purchase fails unless a test calls succeedNextPurchase(), whose receipt stays in the purchase updates until fulfilled.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {
    private static final UserData USER = new UserData("amzn-standin-user", "US");
    private static final List<Receipt> unfulfilled = new ArrayList<Receipt>();
    private static PurchasingListener listener;
    private static boolean nextPurchaseSucceeds;
    private static int receipts;

    private PurchasingService() {
    }

    /** For tests: the next purchase buys its SKU. */
    public static synchronized void succeedNextPurchase() {
        nextPurchaseSucceeds = true;
    }

    /**
     * The context is ignored here; only the listener is kept.
     */
    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    private interface Answer {
        void to(PurchasingListener listener);
    }

    private static RequestId answer(RequestId id, final Answer answer) {
        final PurchasingListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    answer.to(target);
                }
            });
        }
        return id;
    }

    public static RequestId getUserData() {
        final RequestId id = new RequestId();
        return answer(id, l -> l.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, USER)));
    }

    public static RequestId getProductData(Set<String> skus) {
        final Map<String, Product> products = new HashMap<String, Product>();
        for (String sku : skus) {
            // Every SKU asked for comes back available at a fixed $0.99, with none unavailable.
            products.put(sku, new Product(sku, "$0.99"));
        }
        return answer(new RequestId(), l -> l.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL,
                products, new HashSet<String>())));
    }

    public static synchronized RequestId purchase(String sku) {
        final RequestId id = new RequestId();
        // Fails unless succeedNextPurchase was called since the last success.
        if (!nextPurchaseSucceeds) {
            return answer(id, l -> l.onPurchaseResponse(new PurchaseResponse(id, PurchaseResponse.RequestStatus.FAILED, USER, null)));
        }
        nextPurchaseSucceeds = false;
        final Receipt receipt = new Receipt("amzn-receipt-" + (++receipts), sku, ProductType.CONSUMABLE, false);
        unfulfilled.add(receipt);
        return answer(id, l -> l.onPurchaseResponse(new PurchaseResponse(id, PurchaseResponse.RequestStatus.SUCCESSFUL, USER, receipt)));
    }

    /**
     * The reset flag is ignored: all unfulfilled receipts come back every time, while the Amazon
     * service returns the whole history only on reset.
     */
    public static synchronized RequestId getPurchaseUpdates(boolean reset) {
        final RequestId id = new RequestId();
        final List<Receipt> open = new ArrayList<Receipt>(unfulfilled);
        return answer(id, l -> l.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id,
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, USER, open, false)));
    }

    /**
     * The result is not checked; any call drops the receipt.
     */
    public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
        for (int i = unfulfilled.size() - 1; i >= 0; i--) {
            if (unfulfilled.get(i).getReceiptId().equals(receiptId)) {
                unfulfilled.remove(i);
            }
        }
    }
}

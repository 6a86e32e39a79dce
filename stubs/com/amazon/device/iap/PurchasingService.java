// Stand-in for Amazon In-App Purchasing API (com.amazon.device.iap) PurchasingService: no listener is registered by the SDK, so requests get an id and no response; nothing is bought.
package com.amazon.device.iap;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.RequestId;

public final class PurchasingService {
    private PurchasingService() {
    }

    public static RequestId purchase(String sku) {
        return new RequestId();
    }

    public static RequestId getUserData() {
        return new RequestId();
    }

    public static RequestId getPurchaseUpdates(boolean reset) {
        return new RequestId();
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
    }
}

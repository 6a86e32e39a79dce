package com.syvitia.sdk.payment.amazon_iap;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.unity.UnityTestSupport;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import standin.BackendServer;

import static com.syvitia.sdk.unity.UnityTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IGGIapManagerTest {
    @Test
    public void loadsItemsAndProductDataThenAPaidPurchaseReachesTheGateway() throws Exception {
        BackendServer backend = UnityTestSupport.initialize();
        String iggid = UnityTestSupport.loginAsGuest();
        final List<String> events = new Vector<String>();
        IGGIapManager manager = new IGGIapManager(UnityPlayer.currentActivity, "2", iggid);
        manager.initialize(new IGGIapManager.IGGPurchaseListener() {
            public void onIGGGetPurchaseProuduct(Map<String, Product> products) { events.add("products " + products.keySet()); }
            public void onIGGPurchaseFinished(Receipt receipt) { events.add("finished " + receipt.getSku()); }
            public void onIGGPurchaseFailed(IGGIapManager.IGGPurchaseFailureType type, String sku) { events.add("failed " + type); }
            public void onIGGPurchasePreparingFailedFinished(IGGIapManager.AmazonPreparingFailureType type, String msg) { events.add("prepare " + type); }
        });
        manager.loadItems((e, items) -> events.add("items " + items.size()));
        // Items and product data arrive through separate callbacks, so the test waits for two
        // events; the regex accepts the three skus in any order.
        idleUntil(() -> events.size() >= 2);
        assertTrue(events.toString(), events.contains("items 3") && events.get(1).matches("products \\[100[123], 100[123], 100[123]]"));
        // Only the start of the purchase is checked here; its outcome arrives later as the third
        // event.
        assertTrue(manager.pay("1001", new IGGPaymentPayload("", 7)));
        idleUntil(() -> events.size() >= 3);
        assertEquals("failed IAB_PURCHASE", events.get(2));
        PurchasingService.succeedNextPurchase();
        manager.pay("1001", new IGGPaymentPayload("", 7));
        idleUntil(() -> events.size() >= 4);
        assertEquals("finished 1001", events.get(3));
        BackendServer.Request receipt = backend.requests.get(backend.requests.size() - 1);
        assertEquals("pay-gateway.service.example/amazon_mobile/callback.php", receipt.host.replaceAll(":\\d+$", "") + receipt.path);
        assertEquals(iggid + " 1001 amzn-standin-user", receipt.param("u_id") + " " + receipt.param("sku") + " " + receipt.param("amazon_user_id"));
    }
}

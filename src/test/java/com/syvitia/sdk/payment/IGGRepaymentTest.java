package com.syvitia.sdk.payment;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGProduct;
import com.syvitia.sdk.payment.bean.IGGRepaymentItem;
import com.syvitia.sdk.payment.listener.IIGGRepaymentListener;
import com.syvitia.sdk.unity.UnityTestSupport;
import com.android.billingclient.api.BillingClient;
import com.android.trivialdrives.util.IabHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Vector;

import static com.syvitia.sdk.unity.UnityTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class IGGRepaymentTest {
    @Test
    public void queriesRepaymentProductsAndAnUnpaidRepayFails() throws Exception {
        UnityTestSupport.initialize();
        UnityTestSupport.loginAsGuest();
        IabHelper.reset();
        BillingClient.reset();
        // A Vector because listener callbacks may add to the list while the waiting loop reads it.
        final List<String> events = new Vector<String>();
        IGGRepayment repayment = new IGGRepayment();
        repayment.initialize(UnityPlayer.currentActivity, new IIGGRepaymentListener() {
            // Records the callback name, error code and item id, so the callback order can be
            // compared as a single string.
            void add(String name, IGGException e, IGGRepaymentItem item) {
                events.add(name + " " + e.getCode() + " " + item.id);
            }
            public void onRepaymentFailed(IGGException e, IGGRepaymentItem item) { add("repaymentFailed", e, item); }
            public void onTransactionPurchasePurchasing(IGGException e, IGGRepaymentItem item) { add("purchasing", e, item); }
            public void onTransactionPurchasePurchased(IGGException e, IGGRepaymentItem item) { add("purchased", e, item); }
            public void onTransactionPurchaseFinished(IGGException e, IGGRepaymentItem item) { add("finished", e, item); }
            public void onTransactionPurchaseFailed(IGGException e, IGGRepaymentItem item) { add("failed", e, item); }
            public void onGatewayFailed(IGGException e, IGGRepaymentItem item) { add("gatewayFailed", e, item); }
        });
        final List<List<IGGProduct>> queried = new Vector<List<IGGProduct>>();
        repayment.queryProducts((e, hasProcessingOrder, products) -> queried.add(products));
        // The product query answers through its callback, so the test waits until it has reported
        // once before reading the list.
        idleUntil(() -> queried.size() >= 1);
        assertEquals(1, queried.get(0).size());
        assertEquals("1002 $0.99 USD", queried.get(0).get(0).id + " " + queried.get(0).get(0).price + " " + queried.get(0).get(0).currencyCode);
        IGGRepaymentItem item = new IGGRepaymentItem();
        item.id = "1002";
        repayment.repay(item);
        // Two events are expected: purchasing, then failed. Waiting for both keeps the string
        // comparison below from racing the second callback.
        idleUntil(() -> events.size() >= 2);
        assertEquals("[purchasing 0 1002, failed 120704 1002]", events.toString());
        repayment.destroy();
    }
}

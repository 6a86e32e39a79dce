/*
 * Runs PaymentWrapper commands for a logged-in guest on server id 7. It checks both the purchase
 * messages Unity receives and the requests the test backend recorded. start initializes payment
 * and stop destroys it, so each test begins with items loaded. A purchase meant to be paid is
 * arranged with IabHelper.succeedNextPurchase before Buy or Subscribe; otherwise the purchase ends
 * cancelled. storeAnswers completes the open store screen, last finds what the purchase sent to
 * the backend, and tests that change the static PaymentRoutes tables restore them in finally
 * blocks.
 */
package com.syvitia.sdk.unity;

import android.app.Activity;

import com.android.trivialdrives.util.IabHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.BackendServer;
import standin.PaymentRoutes;
import standin.UnityHost;

import static com.syvitia.sdk.unity.UnityTestSupport.U;
import static com.syvitia.sdk.unity.UnityTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentWrapperTest {
    /**
     * Expected message of a purchase that ends unpaid: failure through onIGGPurchaseFailed with an
     * empty error code.
     */
    static final String CANCELLED = U + "OnPurchaseFinish {\"Success\":false,\"CallbackName\":\"onIGGPurchaseFailed\",\"ErrorCode\":\"\"}";
    /**
     * Expected message of a purchase that was paid.
     */
    static final String PAID = U + "OnPurchaseFinish {\"Success\":true,\"CallbackName\":\"\",\"ErrorCode\":\"\"}";
    private BackendServer backend;
    private String iggid;

    @Before
    public void start() throws Exception {
        backend = UnityTestSupport.initialize();
        iggid = UnityTestSupport.loginAsGuest();
        run("PaymentWrapper.InitPayment 7");
    }

    @After
    public void stop() throws Exception {
        run("PaymentWrapper.DestroyPayment");
    }

    /** Answers the store's open purchase screen with its purchase, through UnityActivity.onActivityResult. */
    static String storeAnswers() throws Exception {
        UnityPlayer.messages.clear();
        Activity activity = UnityPlayer.currentActivity;
        // The screen's own intent is returned as the result data, so the result carries whatever
        // the store put into it.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, screen.intent);
        // Settles up to five times and stops as soon as OnPurchaseFinish shows up, since the
        // gateway round trip can take more than one pass.
        for (int i = 0; i < 5 && !UnityPlayer.messages.toString().contains("OnPurchaseFinish"); i++) UnityHost.settle();
        return String.join("\n", UnityPlayer.messages);
    }

    /** The last request the backend got whose host and path contain the part and whose values contain the text. */
    BackendServer.Request last(String part, String text) {
        BackendServer.Request found = null;
        // The request list is copied to an array before scanning. The loop keeps the last match,
        // so the latest request wins, and found stays null when none matches. An empty text
        // matches every request.
        for (BackendServer.Request r : backend.requests.toArray(new BackendServer.Request[0])) {
            if ((r.host + r.path).contains(part) && r.params.toString().contains(text)) found = r;
        }
        return found;
    }

    @Test
    public void initLoadsItemsWithStorePricesAndUnpaidBuyAndSubscribeEndUnpaid() throws Exception {
        String items = run("PaymentWrapper.InitPayment 7");
        // The reply is uncached and lists subscription 20010001 first. Item 1001 carries the store
        // price "$0.99" and currency USD.
        assertTrue(items, items.contains(U + "LoadPaymentItems {\"Cache\":false,\"Items\":[{\"Id\":20010001,"));
        assertTrue(items, items.contains("{\"Id\":1001,\"Type\":0,\"Category\":1,\"Title\":\"60 gems\",\"Flag\":\"\","
                + "\"Point\":60,\"FreePoint\":0,\"Memo\":\"gems\",\"Price\":\"$0.99\",\"CurrencyCode\":\"USD\"}"));
        // The product list request sends the guest's IGG id as m_id.
        assertEquals(iggid, last("/api/products.php", "").param("m_id"));
        assertTrue(run("PaymentWrapper.LoadItems").contains(U + "LoadPaymentItems {\"Cache\":false,\"Items\":[{"));
        // Without succeedNextPurchase, Buy and Subscribe both end cancelled.
        assertTrue(run("PaymentWrapper.Buy 1001 55").contains(CANCELLED));
        assertTrue(run("PaymentWrapper.Subscribe 3001").contains(CANCELLED));
        // Subscribe first asks the backend whether subscription 3001 is available.
        assertEquals("3001", last("/Trade/App/isSubscriptionAvailable", "").param("product_id"));
        run("PaymentWrapper.DestroyPayment");
        // After DestroyPayment, Buy sends no message at all.
        assertEquals("", run("PaymentWrapper.Buy 1001 55"));
    }

    @Test
    public void aPaidBuyReachesTheGatewayThroughTheActivityResult() throws Exception {
        IabHelper.succeedNextPurchase();
        // Buy itself sends nothing; the outcome arrives only after the store screen answers.
        assertTrue(run("PaymentWrapper.Buy 1001 55").isEmpty());
        assertTrue(storeAnswers().contains(PAID));
        // The gateway callback carries u_id, a payload holding itemmallid 55 as passed to Buy, and
        // server_id 7 from InitPayment.
        BackendServer.Request receipt = last("pay-gateway.service.example/android/callback.php", "\"productId\":\"1001\"");
        assertEquals(iggid, receipt.param("u_id"));
        assertTrue(receipt.param("payload"), receipt.param("payload").contains("\"itemmallid\":\"55\""));
        assertEquals("7", receipt.param("server_id"));
    }

    @Test
    public void gatewayCodesOtherThan012FailAndTheScheduledQuerySubmitsThePurchaseAgain() throws Exception {
        try {
            // Gateway code 1 still counts as paid.
            PaymentRoutes.GATEWAY_CODES.put("1001", "1");
            IabHelper.succeedNextPurchase();
            run("PaymentWrapper.Buy 1001 55");
            assertTrue(storeAnswers().contains(PAID));
            // Gateway code 5 fails the purchase with ErrorCode 2.
            PaymentRoutes.GATEWAY_CODES.put("1001", "5");
            IabHelper.succeedNextPurchase();
            run("PaymentWrapper.Buy 1001 55");
            assertTrue(storeAnswers().contains(U + "OnPurchaseFinish {\"Success\":false,\"CallbackName\":\"onIGGPurchaseFailed\",\"ErrorCode\":\"2\"}"));
            // The failed receipt's signed_data is kept so the resubmission can be compared against
            // it.
            String order = last("/android/callback.php", "\"productId\":\"1001\"").param("signed_data");
            PaymentRoutes.GATEWAY_CODES.remove("1001");
            // With the override removed, InitPayment resubmits the pending purchase and reports it
            // paid; the assertion after it checks that the same signed_data is sent.
            assertTrue(run("PaymentWrapper.InitPayment 7").contains(PAID));
            assertEquals(order, last("/android/callback.php", "\"productId\":\"1001\"").param("signed_data"));
            // The resubmission did not leave a paid purchase queued, so a plain Buy ends
            // cancelled.
            assertTrue(run("PaymentWrapper.Buy 1001 55").contains(CANCELLED));
        } finally {
            PaymentRoutes.GATEWAY_CODES.remove("1001");
        }
    }

    @Test
    public void reachedLimitsAnswerOnPurchaseLimitInsteadOfBuying() throws Exception {
        try {
            // LoadItems is rerun after each table change so the wrapper picks up the new limit
            // state before Buy or Subscribe reads it.
            PaymentRoutes.USER_LIMITED.add("2");
            run("PaymentWrapper.LoadItems");
            assertTrue(run("PaymentWrapper.Buy 1001 55").contains(U + "OnPurchaseLimit {\"Device\":false,\"User\":true}"));
            PaymentRoutes.DEVICE_LIMITED.add("2");
            run("PaymentWrapper.LoadItems");
            // With both limits set, Subscribe is refused as well, and both flags are reported
            // true.
            assertTrue(run("PaymentWrapper.Subscribe 3001").contains(U + "OnPurchaseLimit {\"Device\":true,\"User\":true}"));
            PaymentRoutes.USER_LIMITED.remove("2");
            run("PaymentWrapper.LoadItems");
            // With only the device limit left, the User flag is reported false.
            assertTrue(run("PaymentWrapper.Buy 1001 55").contains(U + "OnPurchaseLimit {\"Device\":true,\"User\":false}"));
        } finally {
            PaymentRoutes.USER_LIMITED.remove("2");
            PaymentRoutes.DEVICE_LIMITED.remove("2");
        }
    }

    @Test
    public void anActiveSubscriptionRefusesItsItemsAndASimilarOneAsksForRecurringPayments() throws Exception {
        IabHelper.succeedNextPurchase();
        // Paying subscription 20010001 makes it the active subscription for the next calls.
        run("PaymentWrapper.Subscribe 20010001");
        assertTrue(storeAnswers().contains(PAID));
        // Buying item 1003 then fails at the starting step with 120305.
        assertTrue(run("PaymentWrapper.Buy 1003 56").contains(U + "OnPurchaseFinish {\"Success\":false,\"CallbackName\":\"onIGGPurchaseStartingFinished\",\"ErrorCode\":\"120305\"}"));
        // Subscription 20010002 asks Unity to replace the active one, while 20020001 goes to the
        // store and ends cancelled.
        assertTrue(run("PaymentWrapper.Subscribe 20010002").contains(U + "SubscriptionShouldReplace 20010002"));
        assertTrue(run("PaymentWrapper.Subscribe 20020001").contains(CANCELLED));
    }
}

/*
 * Exercises the payment service classes directly, not through the Unity wrapper, against the test
 * backend after a guest login. Callbacks append strings to a Vector, whose synchronized methods
 * let them add from any thread. idleUntil waits until the expected number of events has arrived
 * before the assertions run.
 */
package com.syvitia.sdk.service;

import com.syvitia.sdk.unity.UnityTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Vector;

import static com.syvitia.sdk.unity.UnityTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IGGPaymentServiceTest {
    @Test
    public void myCardLoadsItemsAndGetsAnOrderNumber() throws Exception {
        UnityTestSupport.initialize();
        String iggid = UnityTestSupport.loginAsGuest();
        final List<String> events = new Vector<String>();
        IGGMycardOrderInfoService mycard = new IGGMycardOrderInfoService();
        // The event records the item count and the first item's id; the backend is expected to
        // offer three items starting with 1001.
        mycard.loadItems("store", "mycard", (e, items) -> events.add(items.size() + " " + items.get(0).getId()));
        idleUntil(() -> events.size() >= 1);
        assertEquals("3 1001", events.get(0));
        // Order numbers are expected to begin with the item id and a dash, e.g. "1001-...".
        mycard.getOrderNumber("1001", iggid, 1, 30, "card", events::add);
        idleUntil(() -> events.size() >= 2);
        assertTrue(events.toString(), events.get(1).startsWith("1001-"));
    }

    @Test
    public void paymentCallsAreAnsweredFromTheBackend() throws Exception {
        UnityTestSupport.initialize();
        String iggid = UnityTestSupport.loginAsGuest();
        final List<String> events = new Vector<String>();
        IGGPaymentService service = new IGGPaymentService();
        // The five calls are fired without waiting, so their callbacks can finish in any order.
        // That is why the assertions check membership, not positions.
        service.loadItemsList(iggid, "android", (e, items) -> events.add("items " + items.size()));
        service.requestLimitState(iggid, "2", 1, 1, 100f, false, (e, results) -> events.add("limits " + results.size()));
        service.getSamsungOrdersSerialNumber(iggid, "1001", "", "7", (e, serial) -> events.add(serial));
        service.getAlipayOrder(iggid, "1001", "60 gems", "0.99", "1", "0.99", "", (e, order, sign, url) -> events.add(order));
        // "approval true" means the callback's exception reports isNone, i.e. no error came back.
        service.getApprovalAppNotify("2", iggid, "1001", "android", "1001", "", e -> events.add("approval " + e.isNone()));
        idleUntil(() -> events.size() >= 5);
        assertTrue(events.toString(), events.containsAll(List.of("items 3", "limits 2", "approval true")));
        assertTrue(events.toString(), events.stream().anyMatch(s -> s.startsWith("samsung-"))
                && events.stream().anyMatch(s -> s.startsWith("alipay-")));
    }
}

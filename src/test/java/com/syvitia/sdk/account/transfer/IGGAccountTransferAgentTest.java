/*
 * Tests account transfer between two players: one guest registers its account with a profile, a
 * second guest reads that registration by token and takes the account over, after which the device
 * check reports the first guest's id. A countdown listener records ticks and expiry as strings in
 * `timer`, and the Robolectric main looper is advanced by hand so the countdown runs in fixed
 * steps. Callbacks share the `result` slot, which each step awaits before the next call.
 */
package com.syvitia.sdk.account.transfer;

import android.os.Looper;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.unity.UnityTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.syvitia.sdk.unity.UnityTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IGGAccountTransferAgentTest {
    private final AtomicReference<Object[]> result = new AtomicReference<>();
    /**
     * Each tick adds the seconds left as text and expiry adds "expired", in call order.
     */
    private final List<String> timer = new ArrayList<>();
    private final IGGAccountTransferRegistrationExpirationCountdownTimerListener countdown =
            new IGGAccountTransferRegistrationExpirationCountdownTimerListener() {
                public void expired() {
                    timer.add("expired");
                }

                public void tick(int secondsLeft) {
                    timer.add(String.valueOf(secondsLeft));
                }
            };

    @Before
    public void start() throws Exception {
        UnityTestSupport.initialize();
    }

    /**
     * Awaits the next answer and fails with the error's text unless it is none; returns the whole
     * array so callers can read index 1.
     */
    private Object[] ok() throws Exception {
        Object[] r = await(result);
        assertTrue(String.valueOf(r[0]), ((IGGException) r[0]).isNone());
        return r;
    }

    @Test
    public void registerReadAndTransferAnAccountToAnotherDevicesPlayer() throws Exception {
        String owner = UnityTestSupport.loginAsGuest();
        IGGAccountTransferAgent agent = new IGGAccountTransferAgent(IGGSDKFundamental.sharedInstance().getGameId());
        IGGAccountTransferRegistrationProfile profile = new IGGAccountTransferRegistrationProfile();
        profile.setName("Hero");
        profile.setIGGId(owner);
        profile.setVersion(3);
        HashMap<String, String> extra = new HashMap<>();
        extra.put("level", "7");
        profile.setExtra(extra);
        agent.registerForTransfer(new IGGAccountTransferParticipator(), profile, (e, registration) -> result.set(new Object[]{e, registration}));
        IGGAccountTransferRegistration registration = (IGGAccountTransferRegistration) ok()[1];
        // The readable token is three groups of four digits separated by single spaces.
        assertTrue(registration.readableTransferToken().matches("\\d{4} \\d{4} \\d{4}"));
        registration.getCountdownTimer().start(countdown);
        // Advancing the main looper 1.5 seconds lets the countdown tick at least once; the first
        // recorded tick must be 598 or 599, so the test expects the registration to start near 600
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The registration is stopped before the player switch; only the first recorded tick is
        // checked.
        registration.stop();
        assertTrue(timer.toString(), timer.get(0).matches("59[89]"));

        // A second guest login plays the newcomer who receives the account.
        UnityTestSupport.loginAsGuest();
        IGGAccountTransferParticipator newcomer = new IGGAccountTransferParticipator();
        agent.registrationOf(registration.getTransferToken(), newcomer, (e, found) -> result.set(new Object[]{e, found}));
        IGGAccountTransferRegistrationProfile read = ((IGGAccountTransferRegistration) ok()[1]).accountProfile();
        // The profile read by token must round-trip name, owner id, version and extra; a HashMap
        // with one entry prints as {level=7}.
        assertEquals("Hero " + owner + " 3 {level=7}", read.getName() + " " + read.getIGGId() + " " + read.getVersion() + " " + read.getExtra());
        agent.transfer(registration, newcomer, e -> result.set(new Object[]{e}));
        ok();
        // After the transfer the device check answers with the owner's id.
        IGGLogin.sharedInstance().checkDeviceHasBind((e, iggid, here, elsewhere) -> result.set(new Object[]{e, iggid}));
        assertEquals(owner, ok()[1]);

        // Transferring the same registration again fails with 111812.
        agent.transfer(registration, newcomer, e -> result.set(new Object[]{e}));
        assertEquals("111812", ((IGGException) await(result)[0]).getCode());
    }

    @Test
    public void aRegistrationPastItsExpiryExpiresAtOnceAndOneWithoutNeverTicks() {
        new IGGAccountTransferRegistration("123456789012", new Date(System.currentTimeMillis() - 1000), null).getCountdownTimer().start(countdown);
        assertEquals(List.of("expired"), timer);
        new IGGAccountTransferRegistration("123456789012", null, null).getCountdownTimer().start(countdown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("expired"), timer);
    }
}

/*
 * Robolectric tests of phone-number accounts against the backend from
 * UnityTestSupport.initialize(). They cover bind checks, sending codes for each scene, creating
 * and logging in, reading the bound number, the two-step rebind to a new number, and server and
 * transport error codes. Each callback stores its values in result and the next step reads them
 * through ok or await, so calls run one after another. Codes are taken from IdentityRoutes.outbox
 * by number after each send, so every step uses the latest code for that number.
 */
package com.syvitia.sdk.account.mobilephonenumberauthentication;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.verificationcode.IGGMobilePhoneNumberVerficationCodeSender;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.unity.UnityTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.IdentityRoutes;

import static com.syvitia.sdk.unity.UnityTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IGGMobilePhoneNumberAuthenticationTest {
    private final AtomicReference<Object[]> result = new AtomicReference<>();
    /**
     * JUnit makes a new test instance for each test, so each test gets its own authentication
     * object.
     */
    private final IGGMobilePhoneNumberAuthentication auth = new IGGMobilePhoneNumberAuthentication();

    @Before
    public void start() throws Exception {
        UnityTestSupport.initialize();
    }

    private void answer(Object... values) {
        result.set(values);
    }

    /** The callback's values after checking it reported no error. */
    private Object[] ok() throws Exception {
        Object[] r = await(result);
        assertTrue(String.valueOf(r[0]), ((IGGException) r[0]).isNone());
        return r;
    }

    private static String newNumber() {
        // Appends up to seven digits with no zero padding: a nanoTime ending in 6789012 gives
        // "+15556789012", and one ending in 42 gives "+155542".
        return "+1555" + (System.nanoTime() % 10_000_000);
    }

    @Test
    public void createLogInAndRebindAPhoneNumberAccount() throws Exception {
        String phone = newNumber(), next = newNumber(), other = newNumber();
        // Slot 1 is the callback's third argument, and it is false for a number not yet used.
        auth.checkMobilePhoneNumberHasBind(phone, (e, iggid, here, elsewhere) -> answer(e, here));
        assertEquals(false, ok()[1]);
        // The countdown is read inside the callback, so slot 1 holds the number 60 and not the
        // sender result.
        auth.sendVerificationCodeForLoginAndCreate(phone, (e, sent) -> answer(e, sent.getCountdown()));
        assertEquals(60, ok()[1]);
        // Creating with the code just sent also logs in, with login type PHONE_NO.
        auth.createAndLoginWithMobilePhoneNumber(phone, IdentityRoutes.outbox.get(phone), (e, s) -> answer(e, s));
        IGGSession session = (IGGSession) ok()[1];
        assertEquals(IGGSDKConstant.IGGLoginType.PHONE_NO, session.getLoginType());
        // Once the account is created, the bind check reports that account's IGG id.
        auth.checkMobilePhoneNumberHasBind(phone, (e, iggid, here, elsewhere) -> answer(e, iggid));
        assertEquals(session.getIGGId(), ok()[1]);
        auth.sendVerificationCodeForLogin(phone, (e, sent) -> answer(e, sent));
        ok();
        // A login needs a fresh code, so one is sent for LOGIN first and then read from the
        // outbox.
        auth.loginWithMobilePhoneNumber(phone, IdentityRoutes.outbox.get(phone), (e, s) -> answer(e, s));
        assertEquals(session.getIGGId(), ((IGGSession) ok()[1]).getIGGId());

        // getState reports whether a number is bound, and which number.
        auth.getState((e, bound, number) -> answer(e, bound, number));
        Object[] state = ok();
        assertEquals(true, state[1]);
        assertEquals(phone, state[2]);
        // Only the allow flag is kept from the callback, and the rebind below depends on it being
        // true.
        auth.checkAllowChangeMobilePhoneNumberBind((e, changedAt, allow, limit) -> answer(e, allow));
        assertEquals(true, ok()[1]);
        // The first rebind step needs no number (null) and works on the number already bound.
        auth.sendVerificationCodeForScenario(IGGMobilePhoneNumberVerificationScenario.CHANGE_STEP_CURRENT, null, (e, sent) -> answer(e));
        ok();
        // The old number is confirmed with the code that was just sent to it.
        auth.identifyingOldNumberForRebinding(IdentityRoutes.outbox.get(phone), e -> answer(e));
        ok();
        // The second step sends a code to the new number.
        auth.sendVerificationCodeForScenario(IGGMobilePhoneNumberVerificationScenario.CHANGE_STEP_NEW, next, (e, sent) -> answer(e));
        ok();
        // The rebind uses the new number's own code.
        auth.rebindWithPhoneNumber(next, IdentityRoutes.outbox.get(next), e -> answer(e));
        ok();
        auth.getState((e, bound, number) -> answer(e, bound, number));
        // Afterwards getState reports the new number.
        assertEquals(next, ok()[2]);

        // The verification code sender can also be used directly for a LOGIN scene.
        new IGGMobilePhoneNumberVerficationCodeSender(other, IGGMobilePhoneNumberVerficationCodeSender.IGGMobilePhoneNumberVerficationCodeSceneType.LOGIN)
                .send((e, sent) -> answer(e));
        ok();
        // The send is shown to have worked by a code appearing in the outbox for that number.
        assertTrue(IdentityRoutes.outbox.containsKey(other));
    }

    @Test
    public void loggingInWithANumberMakesItsAccountCurrent() throws Exception {
        // Creates two accounts; after the loop the second one is current.
        String first = newNumber(), second = newNumber();
        for (String phone : new String[]{first, second}) {
            auth.sendVerificationCodeForLoginAndCreate(phone, (e, sent) -> answer(e));
            ok();
            auth.createAndLoginWithMobilePhoneNumber(phone, IdentityRoutes.outbox.get(phone), (e, s) -> answer(e, s));
            ok();
        }
        auth.sendVerificationCodeForLogin(first, (e, sent) -> answer(e));
        ok();
        auth.loginWithMobilePhoneNumber(first, IdentityRoutes.outbox.get(first), (e, s) -> answer(e, s));
        // Logging in with the first number switches IGGSession.currentSession back to the first
        // account.
        assertEquals(((IGGSession) ok()[1]).getIGGId(), IGGSession.currentSession.getIGGId());
        auth.getState((e, bound, number) -> answer(e, bound, number));
        // getState follows the current account, so it reports the first number.
        assertEquals(first, ok()[2]);
    }

    @Test
    public void aCodeRefusedInTheReplyIsAnError() throws Exception {
        // A guest account has no phone number bound.
        UnityTestSupport.loginAsGuest();
        auth.sendVerificationCodeForScenario(IGGMobilePhoneNumberVerificationScenario.CHANGE_STEP_CURRENT, null, (e, sent) -> answer(e));
        // With no bound number, the first rebind step fails with this readable code.
        assertEquals("111110-10.4001", ((IGGException) await(result)[0]).getReadableUniqueCode());
        // The BIND sender given a null number fails with the same readable code.
        new IGGMobilePhoneNumberVerficationCodeSender(null, IGGMobilePhoneNumberVerficationCodeSender.IGGMobilePhoneNumberVerficationCodeSceneType.BIND)
                .send((e, sent) -> answer(e));
        assertEquals("111110-10.4001", ((IGGException) await(result)[0]).getReadableUniqueCode());
    }

    @Test
    public void aWrongCodeIsRefusedAndATransportFailureMapped() throws Exception {
        String phone = newNumber();
        auth.sendVerificationCodeForLoginAndCreate(phone, (e, sent) -> answer(e));
        ok();
        auth.createAndLoginWithMobilePhoneNumber(phone, IdentityRoutes.outbox.get(phone), (e, s) -> answer(e, s));
        ok();
        // A wrong code refuses the login with its own readable code.
        auth.loginWithMobilePhoneNumber(phone, "000000x", (e, s) -> answer(e, s));
        assertEquals("111104-20.80103", ((IGGException) await(result)[0]).getReadableUniqueCode());
        // The same wrong code sent to the old-number check is refused with code 111118 and base
        // code 80103.
        auth.identifyingOldNumberForRebinding("000000x", e -> answer(e));
        IGGException refused = (IGGException) await(result)[0];
        assertEquals("111118", refused.getCode());
        assertEquals("80103", refused.getBaseErrorCode());

        String port = System.getProperty("http.proxyPort");
        // Pointing the HTTP proxy at port 1 makes getState fail in transport; the finally block
        // restores the old setting.
        System.setProperty("http.proxyPort", "1");
        try {
            auth.getState((e, bound, number) -> answer(e, bound));
            assertEquals("111108-32.4000", ((IGGException) await(result)[0]).getReadableUniqueCode());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}

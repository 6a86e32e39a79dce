/*
 * Runs AgreementWrapper commands through UnityTestSupport with app key 2110 and a config whose
 * InformedConsent mode is asap, and compares the exact messages sent to Unity. TERMS and PRIVACY
 * are the JSON items the backend describes. The expected item order differs between the status
 * call and the assigned-agreements call.
 */
package com.syvitia.sdk.unity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AccountRoutes;

import static com.syvitia.sdk.unity.UnityTestSupport.U;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AgreementWrapperTest {
    private static final String TERMS = "{\"Name\":\"Terms of Service\",\"Url\":\"https://agreement.example/2/terms\",\"AgreementType\":1}";
    private static final String PRIVACY = "{\"Name\":\"Privacy Policy\",\"Url\":\"https://agreement.example/2/privacy\",\"AgreementType\":2}";

    @Before
    public void start() throws Exception {
        UnityTestSupport.start("2110", "{\"InformedConsent\":{\"mode\":\"asap\"}}");
    }

    /**
     * Every wrapper command returns the joined Unity messages, with the escaped slashes undone so
     * URLs compare as plain text.
     */
    private static String call(String line) throws Exception {
        // org.json writes "/" as "\\/".
        return UnityTestSupport.run(line).replace("\\/", "/");
    }

    @Test
    public void statusAcceptAndAssignedAgreements() throws Exception {
        UnityTestSupport.loginAsGuest();
        // The types are put in the order 1, 2 although the server lists type 2 first.
        assertEquals(U + "AgreementRequestStatusSuccess {\"Title\":\"Our agreements have changed\","
                + "\"Caption\":\"Please read and accept them to go on playing.\",\"Action\":\"Accept\",\"AgreementItems\":["
                + TERMS + "," + PRIVACY + "]}", call("AgreementWrapper.RequestStatus"));
        // After Accept, the next RequestStatus succeeds with an empty payload, so an accepted set
        // no longer yields a prompt.
        assertEquals(U + "AgreementAcceptSuccess ", call("AgreementWrapper.Accept"));
        assertEquals(U + "AgreementRequestStatusSuccess ", call("AgreementWrapper.RequestStatus"));
        // Assigned agreements come back in the server's order, privacy before terms, unlike the
        // status payload.
        assertEquals(U + "RequestAssignedAgreementsSuccess {\"AgreementItems\":[" + PRIVACY + "," + TERMS + "]}",
                call("AgreementWrapper.RequestAssignedAgreements"));
    }

    @Test
    public void statusOfAnEndedSessionFailsWithTheBusinessCode() throws Exception {
        // Ending the guest's sessions on the backend makes the status call fail with the server's
        // business code 320104.
        AccountRoutes.endSessions(UnityTestSupport.loginAsGuest());
        assertEquals(U + "AgreementRequestStatusFail 320104", call("AgreementWrapper.RequestStatus"));
    }
}

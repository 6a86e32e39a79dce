/*
 * Tests agreement signing against the test backend configured with InformedConsent mode "asap":
 * signing, informing, terminating and informing again. The inform helper counts
 * /client/agreement/status requests before and after each call, so every assertion states both the
 * status value and whether the server was asked. After signing, an asap inform is answered without
 * a request until termination, after which it reaches the server once.
 */
package com.syvitia.sdk.agreementsigning;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSignedFile;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementTerminationAlert;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.unity.UnityTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.BackendServer;

import static com.syvitia.sdk.unity.UnityTestSupport.start;
import static com.syvitia.sdk.unity.UnityTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IGGAgreementSigningTest {
    private BackendServer backend;

    @Before
    public void startAndLogin() throws Exception {
        // Starts game 2111 with asap mode, proxies to the test backend and logs in as a guest so
        // agreement calls carry a player.
        start("2111", "{\"InformedConsent\":{\"mode\":\"asap\"}}");
        backend = BackendServer.startAndProxy();
        UnityTestSupport.loginAsGuest();
    }

    /** The status the controller answers with, and how many status requests reached the server meanwhile. */
    private String inform(IGGAgreementSigningController controller, String type) throws Exception {
        long before = statusRequests();
        AtomicReference<IGGAgreementSigningStatus> status = new AtomicReference<>();
        // A failed answer stores null instead of the status.
        controller.informMatches(type, (ex, s) -> status.set(ex.isNone() ? s : null));
        // The result reads "value after N", N being status requests made during the call: "3 after
        // 0" means value 3 came back without any request.
        return await(status).getIGGAgreementSigningStatusValue() + " after " + (statusRequests() - before);
    }

    private long statusRequests() {
        return backend.requests.stream().filter(r -> r.path.equals("/client/agreement/status")).count();
    }

    @Test
    public void signingSkipsTheServerFor24HoursUntilTerminated() throws Exception {
        IGGAgreementSigning agreementSigning = IGGSDK.kungfu().getAgreementSigning();
        AtomicReference<IGGAgreementSigningStatus> first = new AtomicReference<>();
        agreementSigning.signing().informAsap((ex, s) -> first.set(s));
        AtomicReference<IGGException> signed = new AtomicReference<>(), terminated = new AtomicReference<>();
        // The file prepared from the first asap status is what sign submits.
        agreementSigning.sign(await(first).prepareFileToBeSigned(null), signed::set);
        assertTrue(await(signed).isNone());
        assertEquals("3 after 0", inform(agreementSigning.signing(), "asap"));
        AtomicReference<IGGAgreementTerminationAlert> alert = new AtomicReference<>();
        AtomicReference<IGGAgreementSignedFile> file = new AtomicReference<>();
        agreementSigning.termination().requestAssignedAgreements((ex, f, a) -> { file.set(f); alert.set(a); });
        // Expects the alert's terminate action text "Withdraw" and two assigned agreements.
        assertEquals("Withdraw 2", await(alert).getLocalizedActionTerminate() + " " + file.get().getAgreements().size());
        agreementSigning.termination().terminate(terminated::set);
        assertTrue(await(terminated).isNone());
        assertEquals("2 after 1", inform(agreementSigning.signing(), "asap"));
    }

    @Test
    public void onlyTheConfiguredInformTypeAsksTheServer() throws Exception {
        IGGAgreementSigningController controller = IGGSDK.kungfu().getAgreementSigning().signing();
        // "kindly" is not the configured type and answers 4 without a request; "asap" asks the
        // server once and answers 2.
        assertEquals("4 after 0", inform(controller, "kindly"));
        assertEquals("2 after 1", inform(controller, "asap"));
    }
}

/*
 * Tests how IGGServiceCall moves through the url prefixes of a UMS rule. A connection error moves
 * on to the next prefix, while an HTTP 500 from the server ends the call with no retry. A PUT
 * request reaches the server as PUT. The handler registered for /client/probe_ answers 200 with an
 * empty body for paths ending in "ok" and 500 with "{}" for any other path.
 */
package com.syvitia.sdk.service.request.prefixe;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.cgi.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.unity.UnityTestSupport;
import com.syvitia.sdk.utils.common.IGGRuleType;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.BackendServer;

import static com.syvitia.sdk.unity.UnityTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IGGServiceCallTest {
    /**
     * Filled by the finish listener with one entry for each finished call.
     */
    private final List<IGGException> results = new ArrayList<>();

    private BackendServer backend;

    /**
     * Returns, in order, the host of every request the server got for this path; a single entry
     * means exactly one prefix reached the server.
     */
    private List<String> call(String path, IGGServiceRequest.RequestMethod method) throws Exception {
        backend = UnityTestSupport.initialize();
        backend.route("/client/probe_", request -> request.path.endsWith("ok")
                ? BackendServer.ok("") : BackendServer.json(500, "{}"));
        IGGSDKFundamental sdk = IGGSDKFundamental.sharedInstance();
        new IGGServiceCall(sdk.getApplication(), sdk.getGameId(), sdk.getSecretKey()).call(new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(sdk.getApplication(), IGGRuleType.UMS, path))
                .method(method).requestFinishListener((ex, raw) -> results.add(ex)).build(),
                new IGGCGIServiceLegacyRequest());
        // The call runs in the background; this waits until the finish listener has reported.
        idleUntil(() -> !results.isEmpty());
        List<String> hosts = new ArrayList<>();
        for (BackendServer.Request request : backend.requests) {
            if (request.path.equals(path)) hosts.add(request.host);
        }
        return hosts;
    }

    @Test
    public void aConnectionErrorMovesOnToTheNextPrefix() throws Exception {
        // https://cgi.service.example can't be reached here; http://cgi.service.example, the next prefix, answers
        assertEquals(List.of("cgi.service.example"), call("/client/probe_ok", IGGServiceRequest.RequestMethod.GET));
        assertTrue(results.get(0).isNone());
    }

    @Test
    public void aServerErrorIsNotTriedOnTheOtherPrefixes() throws Exception {
        // The failing path answers 500, and a single host shows that no other prefix was tried.
        assertEquals(List.of("cgi.service.example"), call("/client/probe_fail", IGGServiceRequest.RequestMethod.GET));
        assertTrue(results.get(0).isOccurred());
    }

    @Test
    public void aPutRequestGoesOutAsPut() throws Exception {
        call("/client/probe_put_ok", IGGServiceRequest.RequestMethod.PUT);
        assertTrue(results.get(0).isNone());
        // The last request to this path must carry the method PUT.
        assertEquals("PUT", backend.requests.stream().filter(r -> r.path.equals("/client/probe_put_ok")).reduce((a, b) -> b).get().method);
    }
}

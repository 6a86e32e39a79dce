/*
 * Tests the Adwords event reporter for the SG data center. Installation and sign-up events reach
 * the adwords-sg host and answer code 0. An id containing a letter throws at once. After the
 * compat proxy is swapped for one that returns an empty string, an installation report answers
 * 280103.
 */
package com.syvitia.sdk.marketing;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.unity.UnityTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.BackendServer;

import static com.syvitia.sdk.unity.UnityTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class IGGAdwordsEventReporterTest {
    private BackendServer backend;
    private final IGGAdwordsEventReporter reporter = new IGGAdwordsEventReporter(IGGSDKConstant.IGGIDC.SG);
    private final AtomicReference<IGGException> result = new AtomicReference<>();

    @Before
    public void start() throws Exception {
        backend = UnityTestSupport.initialize();
    }

    private BackendServer.Request lastAdwordsRequest() {
        synchronized (backend.requests) {
            for (int i = backend.requests.size() - 1; ; i--) {
                if (backend.requests.get(i).host.equals("adwords-sg.example")) return backend.requests.get(i);
            }
        }
    }

    @Test
    public void installationAndSigningUpAreReported() throws Exception {
        reporter.reportInstallation(result::set);
        assertEquals("0", await(result).getCode());
        BackendServer.Request install = lastAdwordsRequest();
        // One joined string checks the path, event type, game id and step of the install request
        // at once.
        assertEquals("/conversion.php install 2 1", install.path + " " + install.param("event_type") + " " + install.param("gid") + " " + install.param("step"));
        reporter.reportSigningUp("10000123", result::set);
        assertEquals("0", await(result).getCode());
        // The sign-up request must carry the signup event type and the exact id that was passed
        // in.
        assertEquals("signup 10000123", lastAdwordsRequest().param("event_type") + " " + lastAdwordsRequest().param("iggid"));
    }

    @Test
    public void aBadIggIdThrowsAndARefusedEventAnswers280103() throws Exception {
        assertThrows(Exception.class, () -> reporter.reportSigningUp("12a", result::set));
        // A proxy answering an empty string makes the next installation report fail with 280103.
        reporter.changeAdwordsEventReporterCompatProxy(() -> "");
        reporter.reportInstallation(result::set);
        assertEquals("280103", await(result).getCode());
    }
}

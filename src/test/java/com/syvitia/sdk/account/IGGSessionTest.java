/*
 * Tests how a session handles web SSO tokens and its own data. A token with an hour left is reused
 * without asking the server again, while one with only 240 seconds left is fetched a second time.
 * A token whose answer arrives after the session is invalidated still reaches its listener. A
 * session with no access key is invalid, and the third-party access key never shows up in the log.
 * The token lifetime lives in the static AccountRoutes.ssoTokenSeconds, which each test sets and
 * then resets to 3600.
 */
package com.syvitia.sdk.account;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.unity.UnityTestSupport;
import com.syvitia.util.LogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Vector;

import standin.AccountRoutes;
import standin.BackendServer;

import static com.syvitia.sdk.unity.UnityTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class IGGSessionTest {
    /** Asks the session for a web SSO token twice; returns the two tokens and the number of requests the server got. */
    private static List<Object> twoTokens(long seconds) throws Exception {
        BackendServer backend = UnityTestSupport.initialize();
        UnityTestSupport.loginAsGuest();
        IGGSession session = IGGSession.currentSession;
        List<Object> tokens = new Vector<>();
        // Baseline count, so requests made while initializing or logging in are not counted.
        int before = requests(backend);
        AccountRoutes.ssoTokenSeconds = seconds;
        try {
            for (int n = 1; n <= 2; n++) {
                // A final copy of n, because the lambda below can only capture an effectively
                // final value.
                int count = n;
                session.requestSSOTokenForWeb((error, token) -> tokens.add(token));
                // Waits for the nth token before asking again, so the second request runs after
                // the first token has been received.
                idleUntil(() -> tokens.size() >= count);
            }
        } finally {
            // Reset in finally so later tests get an hour-long token even if this loop throws.
            AccountRoutes.ssoTokenSeconds = 3600;
        }
        // The returned list mixes types: indexes 0 and 1 hold the tokens, and index 2 holds the
        // number of new token requests.
        tokens.add(requests(backend) - before);
        return tokens;
    }

    private static int requests(BackendServer backend) {
        int count = 0;
        for (BackendServer.Request request : backend.requests.toArray(new BackendServer.Request[0])) {
            if (request.path.equals("/client/web_sso_token")) count++;
        }
        return count;
    }

    @Test
    public void aValidWebSsoTokenIsServedFromTheSession() throws Exception {
        List<Object> result = twoTokens(3600);
        assertEquals(result.get(0), result.get(1));
        assertEquals(1, result.get(2));
    }

    @Test
    public void aTokenWithinFiveMinutesOfExpiryIsRequestedAgain() throws Exception {
        // 240 seconds lies inside the five-minute (300 second) window, so the first token counts
        // as about to expire: the tokens differ and the server sees 2 requests.
        List<Object> result = twoTokens(240);
        assertNotEquals(result.get(0), result.get(1));
        assertEquals(2, result.get(2));
    }

    @Test
    public void aTokenThatArrivesAfterLogoutStillReachesTheListener() throws Exception {
        UnityTestSupport.initialize();
        UnityTestSupport.loginAsGuest();
        List<String> tokens = new Vector<>();
        // String.valueOf turns a null token into the text "null", which is what the assertion
        // checks against.
        IGGSession.currentSession.requestSSOTokenForWeb((error, token) -> tokens.add(String.valueOf(token)));
        // The session is invalidated after the request is sent but before the looper is idled to
        // deliver its answer.
        IGGSession.invalidateCurrentSession();
        idleUntil(() -> !tokens.isEmpty());
        assertNotEquals("null", tokens.get(0));
    }

    @Test
    public void aSessionWithoutAnAccessKeyIsInvalid() {
        assertFalse(IGGSession.generateSession(IGGSDKConstant.IGGLoginType.GUEST, "1", null, false, "", null, null).isValid());
    }

    @Test
    public void theThirdPartyAccessKeyIsMaskedInTheLog() throws Exception {
        UnityTestSupport.initialize();
        LogUtils.setDebugMode(true);
        try {
            // Both factory methods are checked with the same secret. Debug mode is on so that
            // dumpToLogCat writes, and the finally block turns it off again.
            IGGSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "1", "key", false, "", "third-party-secret", "id").dumpToLogCat();
            IGGSession.generateSession(IGGSDKConstant.IGGLoginType.GUEST, "1", "key", false, "", "third-party-secret", "id").dumpToLogCat();
        } finally {
            LogUtils.setDebugMode(false);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The log message doubles as the failure text, so a failing run shows the line that
            // leaked the secret.
            assertFalse(item.msg, item.msg.contains("third-party-secret"));
        }
    }
}

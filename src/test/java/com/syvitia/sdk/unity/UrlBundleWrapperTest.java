/*
 * Checks the support URLs that UrlBundleWrapper reports to Unity. After a guest login, each URL
 * carries the account's IGG id and a 32-character sso_token. Once the session is invalidated, the
 * live-chat query reports failure and its URL has no token. Each query runs one wrapper call and
 * parses the JSON of the message it expects.
 */
package com.syvitia.sdk.unity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.syvitia.sdk.unity.UnityTestSupport.U;
import static com.syvitia.sdk.unity.UnityTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UrlBundleWrapperTest {
    @Before
    public void start() throws Exception {
        UnityTestSupport.initialize();
    }

    /**
     * Runs one wrapper query and requires its output to begin with the plug-in prefix and the
     * expected message name followed by a space; the rest is parsed as the result JSON.
     */
    private static JSONObject query(String method, String message) throws Exception {
        String out = run("UrlBundleWrapper." + method);
        assertTrue(out, out.startsWith(U + message + " "));
        return new JSONObject(out.substring((U + message + " ").length()));
    }

    @Test
    public void supportUrlsCarryTheSsoTokenAfterLogin() throws Exception {
        String iggid = UnityTestSupport.loginAsGuest();
        JSONObject chat = query("QueryLiveChat", "UrlBundleLiveChat");
        assertTrue(chat.getBoolean("IsSuccess"));
        // \\w{32} requires a token of exactly 32 letters, digits or underscores, followed by
        // another parameter.
        assertTrue(chat.getString("URL"), chat.getString("URL").matches(".*/game/livechat/2\\?uid=" + iggid + "&sso_token=\\w{32}&.*"));
        assertTrue(query("QueryPaymentLiveChat", "UrlBundlePaymentLiveChat").getString("URL").matches(".*/payment\\?uid=" + iggid + "&sso_token=\\w{32}&.*"));
        JSONObject ticket = query("QueryTicket", "UrlBundleTicket");
        assertTrue(ticket.getBoolean("IsSuccess") && ticket.getString("URL").matches(".*/game/service/2\\?.*&sso_token=\\w{32}&.*"));
    }

    @Test
    public void beforeLoginTheUrlComesWithoutTokenAndFails() throws Exception {
        // Invalidates any session first, so the query runs with no logged-in account.
        run("LoginWrapper.InvalidSession");
        JSONObject chat = query("QueryLiveChat", "UrlBundleLiveChat");
        assertFalse(chat.getBoolean("IsSuccess"));
        assertFalse(chat.getString("URL"), chat.getString("URL").contains("sso_token"));
    }
}

/*
 * Tests in-game reporting and parameter signing. One test files a report through a compat proxy
 * that supplies the secret, game id and accuser. It then checks the fields posted to /complain/do,
 * including the character name taken from the game delegate. Reporting oneself comes back as an
 * exception carrying the server's codes. The signing test checks that
 * HttpParamsSigner.signByOrderAsc gives the same result in any key order and signs a null value as
 * an empty one.
 */
package com.syvitia.sdk.ingamereporting;

import com.syvitia.sdk.IGGGameDelegate;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.IGGServerInfo;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.ingamereporting.bean.IGGRuleViolation;
import com.syvitia.util.HttpParamsSigner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.BackendServer;

import static com.syvitia.sdk.unity.UnityTestSupport.start;
import static com.syvitia.sdk.unity.UnityTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IGGInGameReportingTest {
    /**
     * Blocks in await until the finish listener has stored its IGGException. As the assertion
     * shows, the violation's arguments go out as target_iggid, target_nickname, content and
     * type_id.
     */
    private IGGException report(String accuser, String accused) throws Exception {
        IGGInGameReporting reporting = new IGGInGameReporting();
        reporting.setCompatProxy(new IGGInGameReportingCompatProxy() {
            public String getSecretKey() { return "secret"; }
            public String getGameId() { return "2123"; }
            public String getIGGID() { return accuser; }
        });
        AtomicReference<IGGException> finished = new AtomicReference<>();
        reporting.report(new IGGRuleViolation(accused, "Cheater", "Speed hack", "3"), finished::set);
        return await(finished);
    }

    @Test
    public void reportPostsTheViolationAndMapsARefusal() throws Exception {
        start("2123", "{}");
        // The game names the character the player is on (the Unity plug-in's delegate has none).
        IGGSDKFundamental.sharedInstance().setGameDelegate(new IGGGameDelegate() {
            public IGGServerInfo getServerInfo() { return new IGGServerInfo(); }
            public IGGCharacter getCharacter() {
                IGGCharacter character = new IGGCharacter();
                character.setCharName("Hero");
                return character;
            }
        });
        // isNone means the report finished without an error.
        assertTrue(report("20000001", "20000002").isNone());
        // reduce((a, b) -> b) keeps the last matching request, which is the report just sent.
        BackendServer.Request posted = BackendServer.startAndProxy().requests.stream()
                .filter(r -> r.path.equals("/complain/do")).reduce((a, b) -> b).get();
        // Seven posted fields are joined with spaces and compared in one assertion; "Hero" comes
        // from the game delegate set above.
        assertEquals("2123 20000001 Hero 20000002 Cheater Speed hack 3", String.join(" ", posted.param("game_id"), posted.param("iggid"),
                posted.param("nickname"), posted.param("target_iggid"), posted.param("target_nickname"), posted.param("content"), posted.param("type_id")));
        // A refusal from the server is a business error that keeps the server's code.
        IGGException refused = report("20000001", "20000001");
        assertEquals("330104 33001", refused.getCode() + " " + refused.getBaseErrorCode());
    }

    private static String sign(String... keysAndValues) {
        Map<String, String> params = new LinkedHashMap<>();
        // Reads the arguments as key, value pairs in order; LinkedHashMap keeps that insertion
        // order, so each test controls the order the signer receives.
        for (int i = 0; i < keysAndValues.length; i += 2) params.put(keysAndValues[i], keysAndValues[i + 1]);
        return new HttpParamsSigner().signByOrderAsc(params);
    }

    @Test
    public void theSignatureIsTheSameInAnyKeyOrderAndSignsANullValueAsEmpty() {
        // The same three pairs, including an empty key, in reversed order must give the same
        // signature.
        assertEquals(sign("ab", "1", "a", "2", "", "3"), sign("", "3", "a", "2", "ab", "1"));
        // "a" is a prefix of "ab", so sorting must not depend on which of the two was inserted
        // first.
        assertEquals(sign("a", "2", "ab", "1"), sign("ab", "1", "a", "2"));
        // A null value must sign exactly like the empty string.
        assertEquals(sign("a", "", "b", "1"), sign("a", null, "b", "1"));
    }
}

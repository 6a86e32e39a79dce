/*
 * Tests compliance checks driven by a "compliance" app config on the test backend and the player's
 * stored real-name record. CONFIG gives guests and minors the same evening period, separate
 * durations and rotations, and payment caps per minor stage. check posts a config, optionally
 * stores real-name JSON for the logged-in guest, runs IGGCompliance.check and renders the callback
 * as one string; checkViolation is tested apart with a fixed clock time.
 */
package com.syvitia.sdk.compliance;

import com.syvitia.sdk.compliance.bean.IGGComplianceRestrictions;
import com.syvitia.sdk.compliance.bean.IGGComplianceStatus;
import com.syvitia.sdk.compliance.bean.IGGComplianceTimeRestriction;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.unity.UnityTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import standin.AgreementRoutes;
import standin.BackendServer;

import static com.syvitia.sdk.unity.UnityTestSupport.start;
import static com.syvitia.sdk.unity.UnityTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IGGComplianceTest {
    /**
     * Shared by the guest and minors rules, so both report 20:00-21:00.
     */
    private static final String PERIOD = "\"periodAllowed\":{\"text\":\"evenings\",\"from\":\"20:00\",\"to\":\"21:00\"}";
    private static final String CONFIG = "{\"on\":1,\"realname\":{\"on\":1,\"mode\":\"force\"},"
            + "\"guest\":{\"on\":1," + PERIOD + ",\"durationAllowed\":{\"text\":\"1h\",\"general\":1,\"legal_holidays\":0,\"rotation\":2},"
            + "\"paymentCap\":{\"text\":\"no pay\",\"cap\":{\"single\":0,\"monthly\":0}}},"
            + "\"minors\":{\"on\":1," + PERIOD + ",\"durationAllowed\":{\"text\":\"1.5h\",\"general\":1.5,\"legal_holidays\":3,\"rotation\":1},"
            + "\"stagedPaymentCap\":{\"stage1\":{\"text\":\"8-16\",\"cap\":{\"single\":50,\"monthly\":200}},"
            + "\"stage2\":{\"text\":\"16-18\",\"cap\":{\"single\":100,\"monthly\":400}}}}}";
    /**
     * Id of the guest logged in before each test; the key for its real-name record.
     */
    private String iggid;

    @Before
    public void startAndLogin() throws Exception {
        start("2122", "{}");
        iggid = UnityTestSupport.loginAsGuest();
    }

    /** Checks with the config under "compliance" and the player's real-name state; gives what the listener got. */
    private String check(String config, String realName) throws Exception {
        BackendServer.startAndProxy().appConfigs.put("compliance", config);
        // A null realName stores nothing, leaving the player without a record when checked first.
        if (realName != null) AgreementRoutes.REAL_NAMES.put(iggid, new JSONObject(realName));
        AtomicReference<String> answer = new AtomicReference<>();
        new IGGCompliance().check(new IGGCompliance.IGGComplianceClearListener() {
            public void onMinor(IGGComplianceStatus status, IGGComplianceRestrictions r) { answer.set("minor " + describe(r)); }
            public void onGuest(IGGComplianceStatus status, IGGComplianceRestrictions r) { answer.set("guest " + describe(r)); }
            public void onAdult(IGGComplianceStatus status) {
                answer.set("adult " + status.getRealNameVerficationMode() + " " + status.isRealNameVerficationEnable());
            }
            public void onPostponing(IGGComplianceStatus status) { answer.set("postponing " + status.isMinorsRestrictEnable()); }
            public void onError(IGGException ex) { answer.set("error " + ex.getCode()); }
        });
        return await(answer);
    }

    /**
     * Renders hours/rotation, period, single/monthly cap and cap text; durations and caps print as
     * doubles, e.g. "1.0h/2 20:00-21:00 0.0/0.0 no pay".
     */
    private static String describe(IGGComplianceRestrictions r) {
        return r.getDuration().getDuration() + "h/" + r.getDuration().getRotation() + " " + r.getTime().getStart() + "-" + r.getTime().getEnd()
                + " " + r.getPurchase().getSingle() + "/" + r.getPurchase().getMonthly() + " " + r.getPurchase().getTips();
    }

    @Test
    public void checkAnswersFromTheConfigAndTheRealNameState() throws Exception {
        // No real-name record means guest; state 1 with is_adult 1 is an adult in force mode;
        // juveniles_level 2 picks stage2, single 100 and monthly 400.
        assertEquals("guest 1.0h/2 20:00-21:00 0.0/0.0 no pay", check(CONFIG, null));
        assertEquals("adult MODE_FORCE true", check(CONFIG, "{\"state\":1,\"is_adult\":1}"));
        assertEquals("minor 1.5h/1 20:00-21:00 100.0/400.0 16-18", check(CONFIG, "{\"state\":1,\"is_adult\":0,\"juveniles_level\":2}"));
        // Stage numbers may skip one: the highest stage still has its cap.
        assertEquals("minor 1.5h/1 20:00-21:00 100.0/400.0 16-18",
                check(CONFIG.replace("stage2", "stage3"), "{\"state\":1,\"is_adult\":0,\"juveniles_level\":3}"));
    }

    @Test
    public void minorsGetTheHolidayAllowanceAndUnverifiedPlayersAreGuests() throws Exception {
        // With extra.today_is_legal_holiday set, minors get legal_holidays 3 in place of general
        // 1.5; juveniles_level 1 picks stage1, 50/200.
        assertEquals("minor 3.0h/1 20:00-21:00 50.0/200.0 8-16",
                check(CONFIG, "{\"state\":1,\"is_adult\":0,\"juveniles_level\":1,\"extra\":{\"today_is_legal_holiday\":1}}"));
        // Submitted but not yet authorized counts as a guest, even when marked adult; a holiday allowance of 0 is unlimited.
        assertEquals("guest 0.0h/2 20:00-21:00 0.0/0.0 no pay",
                check(CONFIG, "{\"state\":0,\"is_adult\":1,\"extra\":{\"today_is_legal_holiday\":1}}"));
    }

    @Test
    public void aSwitchedOffConfigPostponesAndAnUnreadableOneFails() throws Exception {
        // replaceFirst switches off only the top-level "on", which makes check postpone with
        // minors restriction false; a config that isn't JSON fails with 330103.
        assertEquals("postponing false", check(CONFIG.replaceFirst("\"on\":1", "\"on\":0"), "{\"state\":1,\"is_adult\":0}"));
        assertEquals("error 330103", check("not json", null));
    }

    @Test
    public void checkViolationTellsWhetherTheTimeIsOutsideTheAllowedPeriod() {
        IGGComplianceStatus status = new IGGComplianceStatus();
        Calendar at = Calendar.getInstance();
        // Fixes the clock at 23:30 local time.
        at.set(2024, Calendar.MAY, 1, 23, 30);
        status.setTimestamp(at.getTimeInMillis());
        // A null period is no violation; 23:30 lies outside 20:00-21:00, inside 22:00-06:00 which
        // crosses midnight, and an unparsable end counts as a violation.
        assertFalse(status.checkViolation(null));
        assertTrue(status.checkViolation(period("20:00", "21:00")));
        assertFalse(status.checkViolation(period("22:00", "06:00")));
        assertTrue(status.checkViolation(period("22:00", "bad")));
    }

    private static IGGComplianceTimeRestriction period(String from, String to) {
        IGGComplianceTimeRestriction time = new IGGComplianceTimeRestriction();
        time.setStart(from);
        time.setEnd(to);
        return time;
    }
}

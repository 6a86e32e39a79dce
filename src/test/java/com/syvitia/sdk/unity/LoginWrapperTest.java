/*
 * Drives LoginWrapper commands through UnityTestSupport.run against the test account backend and
 * reads IGG ids out of the Unity messages they produce. For device, Google, Facebook and Passport
 * logins it checks the candidate check, create-and-login and login steps, as well as binding, auto
 * start and SSO token requests. Passport commands open a sign-in activity, so their outcome
 * arrives only after signIn feeds that activity's result back. Tokens carry System.nanoTime, so
 * each run makes third-party accounts that no earlier test has bound.
 */
package com.syvitia.sdk.unity;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AccountRoutes;
import standin.UnityHost;

import static com.syvitia.sdk.unity.UnityTestSupport.U;
import static com.syvitia.sdk.unity.UnityTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginWrapperTest {
    @Before
    public void start() throws Exception {
        UnityTestSupport.initialize();
    }

    /** Hands the pending sign-in activity's result back to UnityActivity as the sign-in would. */
    static String signIn(int resultCode, String token) throws Exception {
        // Clearing the messages first means the returned text holds only what the sign-in result
        // produced.
        UnityPlayer.messages.clear();
        Activity activity = UnityPlayer.currentActivity;
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), resultCode,
                new Intent().putExtra("token", token));
        UnityHost.settle();
        return String.join("\n", UnityPlayer.messages);
    }

    static String iggidOf(String messages) {
        // Pulls the digits after OnLoginSuccess {"IggId":" from anywhere in the multi-line text,
        // with (?s) letting .* cross newlines. When there is no match, replaceAll returns the
        // whole text unchanged.
        return messages.replaceAll("(?s).*OnLoginSuccess \\{\"IggId\":\"(\\d+)\".*", "$1");
    }

    @Test
    public void guestCreatesThenFindsAndLogsInTheDeviceAccount() throws Exception {
        String created = run("LoginWrapper.CreateAndLoginDevice");
        String iggid = iggidOf(created);
        // Device creation first sends UpdateBasicProfile with LoginType 1, and the messages carry
        // the current session's access key.
        assertTrue(created, created.startsWith(U + "UpdateBasicProfile {\"IggId\":\"" + iggid + "\",\"LoginType\":1}"));
        assertTrue(created.contains("\"AccessKey\":\"" + com.syvitia.sdk.account.IGGSession.currentSession.getAccesskey()));
        assertEquals(U + "CheckCandidateBind " + iggid, run("LoginWrapper.CheckCandidateDevice"));
        assertEquals(iggid, iggidOf(run("LoginWrapper.LoginDevice")));
        // A fresh guest login yields a different IGG id than the device account.
        assertNotEquals(iggid, UnityTestSupport.loginAsGuest());
    }

    @Test
    public void startAutoRestoresTheSessionAndInvalidSessionEndsIt() throws Exception {
        String iggid = UnityTestSupport.loginAsGuest();
        // StartAuto restores the stored guest session and reports the same IGG id.
        assertEquals(iggid, iggidOf(run("LoginWrapper.StartAuto")));
        run("LoginWrapper.InvalidSession");
        // After InvalidSession, StartAuto reports only SessionExpired 1.
        assertEquals(U + "SessionExpired 1", run("LoginWrapper.StartAuto"));
    }

    @Test
    public void startAutoWithASessionTheServerEndedReportsExpiryAndError() throws Exception {
        AccountRoutes.endSessions(UnityTestSupport.loginAsGuest());
        String out = run("LoginWrapper.StartAuto");
        // When the server has ended the session, StartAuto reports both expiry and login error
        // 111904; contains() accepts them in either order.
        assertTrue(out, out.contains(U + "SessionExpired 1") && out.contains(U + "OnLoginError 111904"));
    }

    @Test
    public void googleAndFacebookAccountsAreCreatedFoundAndLoggedIn() throws Exception {
        String token = "g" + System.nanoTime();
        // An unbound token reports CheckCandidateNotBind with an empty payload.
        assertEquals(U + "CheckCandidateNotBind ", run("LoginWrapper.CheckCandidateGoogle " + token));
        String created = run("LoginWrapper.CreateAndLoginGoogle " + token);
        String iggid = iggidOf(created);
        assertTrue(created, created.contains("\"LoginType\":2"));
        assertEquals(U + "CheckCandidateBind " + iggid, run("LoginWrapper.CheckCandidateGoogle " + token));
        assertEquals(iggid, iggidOf(run("LoginWrapper.LoginGoogle " + token)));
        String facebook = run("LoginWrapper.CreateAndLoginFacebook f" + token);
        // Facebook accounts use LoginType 3 and get an IGG id distinct from the Google one.
        assertTrue(facebook, facebook.contains("\"LoginType\":3") && !iggidOf(facebook).equals(iggid));
        // Logging in with a Facebook token that has no account fails with 110404.
        assertEquals(U + "OnLoginError 110404", run("LoginWrapper.LoginFacebook unknown" + token));
    }

    @Test
    public void passportSignInResultIsCheckedThenCreatesAndLogsIn() throws Exception {
        String token = "p" + System.nanoTime();
        run("LoginWrapper.CheckCandidatePassport");
        // The passport check answers only once the sign-in activity's result arrives through
        // signIn.
        assertEquals(U + "CheckCandidateNotBind ", signIn(Activity.RESULT_OK, token));
        String iggid = iggidOf(run("LoginWrapper.CreateAndLoginPassport"));
        run("LoginWrapper.CheckCandidatePassport");
        assertEquals(U + "CheckCandidateBind " + iggid, signIn(Activity.RESULT_OK, token));
        assertEquals(iggid, iggidOf(run("LoginWrapper.LoginPassport")));
        run("LoginWrapper.CheckCandidatePassport");
        // A cancelled sign-in reports CheckCandidateError 114102.
        assertEquals(U + "CheckCandidateError 114102", signIn(Activity.RESULT_CANCELED, null));
    }

    @Test
    public void bindingSucceedsOnceThenReportsTheBoundAccountOrTheError() throws Exception {
        String token = "b" + System.nanoTime();
        String first = UnityTestSupport.loginAsGuest();
        String bound = run("LoginWrapper.BindGoogle " + token);
        // A successful bind first sends LoadUser, whose Platforms list contains platform 2, and
        // then OnBindSuccess on the next line.
        assertTrue(bound, bound.matches("(?s)" + U + "LoadUser \\{\"Platforms\":\\[.*\"Platform\":2.*\\].*\n" + U + "OnBindSuccess "));
        UnityTestSupport.loginAsGuest();
        // Binding the same Google token from another guest reports the first guest as the bound
        // owner.
        assertEquals(U + "OnBindAlready " + first, run("LoginWrapper.BindGoogle " + token));
        // The quoted empty string passes an empty Facebook token, which fails with 111409.
        assertEquals(U + "OnBindError 111409", run("LoginWrapper.BindFacebook \"\""));
        run("LoginWrapper.BindPassport");
        // The same token string still binds through Passport, which the expected OnBindSuccess
        // shows is not blocked by the Google binding.
        assertTrue(signIn(Activity.RESULT_OK, token).endsWith(U + "OnBindSuccess "));
    }

    @Test
    public void ssoTokenIsSentOnlyWhileTheServerKnowsTheSession() throws Exception {
        AccountRoutes.endSessions(UnityTestSupport.loginAsGuest());
        // With the server-side session ended, RequestSSOToken sends no message to Unity.
        assertEquals("", run("LoginWrapper.RequestSSOToken"));
        assertTrue(run("LoginWrapper.LoginDevice").contains("OnLoginSuccess"));
        // After a fresh device login, the token is 32 word characters.
        assertTrue(run("LoginWrapper.RequestSSOToken").matches(U + "ResponseSSOToken \\w{32}"));
    }
}

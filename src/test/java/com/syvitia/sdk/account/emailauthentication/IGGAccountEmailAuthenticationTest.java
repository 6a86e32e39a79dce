/*
 * Robolectric tests that drive the email account flows against the backend returned by
 * UnityTestSupport.initialize(). They cover bind checks, sending codes, creating accounts, logging
 * in, changing and resetting passwords, server error codes, the resend flag, the countdown timer
 * and the password web dialogs. Each SDK callback stores its arguments in order through answer
 * into the shared result reference, and the test reads them back with await before making the next
 * call. Verification codes are taken from IdentityRoutes.outbox, keyed by address.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.R;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.accountmanagementguideline.IGGEmailPasswordResetScene;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.unity.UnityActivity;
import com.syvitia.sdk.unity.UnityTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.BackendServer;
import standin.IdentityRoutes;

import static com.syvitia.sdk.unity.UnityTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IGGAccountEmailAuthenticationTest {
    /**
     * Holds the latest callback's arguments, error first; answer writes it and await reads it.
     */
    private final AtomicReference<Object[]> result = new AtomicReference<>();
    private BackendServer backend;
    private Application app;

    @Before
    public void start() throws Exception {
        // Kept so the resend test can read the requests this backend received.
        backend = UnityTestSupport.initialize();
        app = RuntimeEnvironment.getApplication();
    }

    private Object[] answer(Object... values) {
        result.set(values);
        return values;
    }

    /**
     * Fails with the error's text unless it is none, and otherwise returns the session from the
     * second slot.
     */
    private IGGSession loggedIn() throws Exception {
        Object[] r = await(result);
        assertTrue(String.valueOf(r[0]), ((IGGException) r[0]).isNone());
        return (IGGSession) r[1];
    }

    /**
     * Used for callbacks that report only an exception, or where the failure is what the step
     * checks.
     */
    private IGGException error() throws Exception {
        return (IGGException) await(result)[0];
    }

    @Test
    public void createLogInChangeAndResetAnEmailAccount() throws Exception {
        // nanoTime gives a fresh address on each run, so no account holds it yet.
        String email = "p" + System.nanoTime() + "@mail.example";
        IGGLogin.sharedInstance().checkEmailHasBind(email, (e, iggid, here, elsewhere) -> answer(e, here, elsewhere));
        Object[] bound = await(result);
        assertTrue(((IGGException) bound[0]).isNone());
        // bound[1] is the callback's third argument, and it is false for the fresh address.
        assertEquals(false, bound[1]);

        new IGGAccountEmailAuthentication(app).sendVerificationCodeForCreating(email, (e, sent) -> answer(e, sent));
        // Sending a code reports a countdown of 60.
        assertEquals(60, ((IGGEmailVerficationCodeSenderResult) await(result)[1]).getCountdown());
        // IGGLogin hands its 2nd argument on as the password and its 3rd as the verification code.
        IGGLogin.sharedInstance().createAndLoginWithNewEmail(email, "first", IdentityRoutes.outbox.get(email), (e, s) -> answer(e, s));
        // Creating the account also logs in with it.
        IGGSession created = loggedIn();
        assertEquals(IGGSDKConstant.IGGLoginType.Email, created.getLoginType());
        // The new session becomes IGGSession.currentSession.
        assertEquals(created.getIGGId(), IGGSession.currentSession.getIGGId());

        // The change acts on the current session's account, so the old password "first" must
        // match; logging in with "second" then returns the same IGG id.
        new IGGAccountEmailAuthentication(app).modifyEmailPassword("first", "second", e -> answer(e));
        assertTrue(error().isNone());
        IGGLogin.sharedInstance().loginWithEmail(email, "second", (e, s) -> answer(e, s));
        assertEquals(created.getIGGId(), loggedIn().getIGGId());

        // The reset runs through the guideline's scene, not through IGGAccountEmailAuthentication
        // directly.
        IGGEmailPasswordResetScene scene = IGGAccountManagementGuideline.sharedInstance().getEmailPasswordResetScene(app);
        scene.checkCandidate(email, (e, state) -> answer(e, state));
        // For an address that already has an account, the candidate check reports UNAVAIABLE, and
        // the reset below still goes ahead.
        assertEquals(IGGAccountEmailAuthentication.IGGCandidateState.UNAVAIABLE, await(result)[1]);
        scene.sendVerificationCode(email, (e, sent) -> answer(e, sent));
        assertTrue(((IGGException) await(result)[0]).isNone());
        // Uses the code just sent to the address and sets "third", which the next login accepts
        // for the same account.
        scene.reset(email, IdentityRoutes.outbox.get(email), "third", e -> answer(e));
        assertTrue(error().isNone());
        IGGLogin.sharedInstance().loginWithEmail(email, "third", (e, s) -> answer(e, s));
        assertEquals(created.getIGGId(), loggedIn().getIGGId());

        // The "q" prefix gives a second fresh address; createAndLoginWithEmail creates it without
        // a code and logs in as a different account.
        String other = "q" + email;
        IGGLogin.sharedInstance().createAndLoginWithEmail(other, "pw", (e, s) -> answer(e, s));
        assertNotEquals(created.getIGGId(), loggedIn().getIGGId());
        // Slot 1 now holds the IGG id that the bind check reports, which must be the account that
        // is now current.
        IGGLogin.sharedInstance().checkEmailHasBind(other, (e, iggid, here, elsewhere) -> answer(e, iggid, here));
        assertEquals(IGGSession.currentSession.getIGGId(), await(result)[1]);
    }

    @Test
    public void wrongCodeOrPasswordIsRefusedWithTheServerCode() throws Exception {
        String email = "w" + System.nanoTime() + "@mail.example";
        new IGGAccountEmailAuthentication(app).sendVerificationCodeForCreating(email, (e, sent) -> answer(e, sent));
        await(result);
        IGGLogin.sharedInstance().createAndLoginWithNewEmail(email, "pw", "not-the-code", (e, s) -> answer(e, s));
        // A wrong code makes creation fail with this fixed readable code.
        assertEquals("110704-20.80103", error().getReadableUniqueCode());
        // The account is then created without a code, so the wrong-password login and change below
        // have an account to act on.
        IGGLogin.sharedInstance().createAndLoginWithEmail(email, "right", (e, s) -> answer(e, s));
        loggedIn();
        IGGLogin.sharedInstance().loginWithEmail(email, "wrong", (e, s) -> answer(e, s));
        assertEquals("111004-20.80102", error().getReadableUniqueCode());
        // The password change is refused with its own readable code when the old password does not
        // match.
        new IGGAccountEmailAuthentication(app).modifyEmailPassword("wrong", "new", e -> answer(e));
        assertEquals("113004-20.80102", error().getReadableUniqueCode());
    }

    @Test
    public void aTransportFailureMapsThroughTheRequestsCodeMap() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Pointing the HTTP proxy at port 1 makes the login fail in transport; the finally block
        // restores the old setting for later tests.
        System.setProperty("http.proxyPort", "1");
        try {
            IGGLogin.sharedInstance().loginWithEmail("x@mail.example", "pw", (e, s) -> answer(e, s));
            assertEquals("111002-32.4000", error().getReadableUniqueCode());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void aResendIsMarkedAndItsCountdownRunsOutOnce() throws Exception {
        String email = "r" + System.nanoTime() + "@mail.example";
        IGGAccountEmailAuthentication authentication = new IGGAccountEmailAuthentication(app);
        // Sends twice to the same address, so the backend records two requests for it.
        for (int i = 0; i < 2; i++) {
            authentication.sendVerificationCodeForCreating(email, (e, sent) -> answer(e, sent));
            await(result);
        }
        List<String> resend = new ArrayList<>();
        // Holds the list's monitor while filtering, and collects the resend parameter of this
        // address's requests in the order they arrived.
        synchronized (backend.requests) {
            backend.requests.stream().filter(r -> email.equals(r.param("email"))).forEach(r -> resend.add(r.param("resend")));
        }
        // The first send is marked resend=0 and the second resend=1.
        assertEquals(List.of("0", "1"), resend);

        List<String> events = new ArrayList<>();
        IGGEmailVerficationCodeResendingCountdownTimer.IGGEmailVerficationCodeResendingCountdownTimerListener listener =
                new IGGEmailVerficationCodeResendingCountdownTimer.IGGEmailVerficationCodeResendingCountdownTimerListener() {
                    public void onTick(long left) {
                        events.add("tick");
                    }

                    public void onFinish() {
                        events.add("finish");
                    }
                };
        // A 3000 ms countdown is started twice, then given four seconds of main-looper time to run
        // out.
        IGGEmailVerficationCodeResendingCountdownTimer timer = new IGGEmailVerficationCodeResendingCountdownTimer(3000);
        timer.start(listener);
        timer.start(listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("finish", events.get(events.size() - 1));
        // The run ends with finish, and 3 or 4 events in all show that the second start did not
        // add another run of ticks.
        assertTrue(events.size() >= 3 && events.size() <= 4);
        events.clear();
        // With no looper time at all, a 500 ms timer reports finish at once and no tick.
        new IGGEmailVerficationCodeResendingCountdownTimer(500).start(listener);
        assertEquals(List.of("finish"), events);
    }

    @Test
    public void passwordDialogsOpenTheirPageAndClose() throws Exception {
        // The dialogs build their URL from the current session's access key, so a login has to
        // come first.
        UnityTestSupport.loginAsGuest();
        Activity activity = Robolectric.buildActivity(UnityActivity.class).setup().get();
        // The second argument sets the back button's visibility: VISIBLE here, GONE for the
        // retrieve dialog below.
        IGGEmailPasswordDialogManager.sharedInstance().showPasswordModificationDialog(activity, View.VISIBLE);
        IGGWebViewer viewer = (IGGWebViewer) ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        WebView page = viewer.findViewById(R.id.wv_auth_content);
        // The page URL carries the access key as signed_key, together with gameid 2 and lang en.
        assertEquals("https://passport.example/game/change_password.php?signed_key=" + IGGSession.currentSession.getAccesskey()
                + "&gameid=2&lang=en", shadowOf(page).getLastLoadedUrl());
        // Tapping back closes the dialog; closeActivedDialog is still called before the next
        // dialog is opened.
        viewer.findViewById(R.id.rl_back).performClick();
        assertFalse(viewer.isShowing());
        IGGEmailPasswordDialogManager.sharedInstance().closeActivedDialog();

        IGGEmailPasswordDialogManager.sharedInstance().showPasswordRetrieveDialog(activity, View.GONE);
        viewer = (IGGWebViewer) ShadowDialog.getLatestDialog();
        page = viewer.findViewById(R.id.wv_auth_content);
        assertEquals(View.GONE, viewer.findViewById(R.id.rl_back).getVisibility());
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://passport.example/game/reset_password.php?"));
        // An ordinary page link keeps the dialog open.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://passport.example/game/next.php");
        assertTrue(viewer.isShowing());
        // Only the iggsdk close_actived_dialog URL closes the dialog from inside the page.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "iggsdk://account.emailauthentication/close_actived_dialog");
        assertFalse(viewer.isShowing());
        IGGEmailPasswordDialogManager.sharedInstance().closeActivedDialog();
    }
}

/*
 * Drives the real-name verification client against the test backend set up by UnityTestSupport.
 * Each test logs in as a guest and either seeds or leaves empty the record that
 * AgreementRoutes.REAL_NAMES keeps for that IGG id. It then checks what requestState reports or
 * what the verification panel does. The requestState helper folds the callback's exception/result
 * pair into one string, so a single assertEquals covers state, minor flag, juveniles level and
 * holiday flag, or the error code when no result came. The panel test reads the loaded URL through
 * Robolectric's ShadowDialog and WebView shadow and presses the panel's back button.
 */
package com.syvitia.sdk.realname;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.syvitia.sdk.R;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;
import com.syvitia.sdk.unity.UnityTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.AgreementRoutes;

import static com.syvitia.sdk.unity.UnityTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IGGRealNameVerificationTest {
    /**
     * Set by the requestState callback to an [exception, result] pair, which the helper reads back
     * through await.
     */
    private final AtomicReference<Object[]> result = new AtomicReference<>();

    @Before
    public void start() throws Exception {
        UnityTestSupport.initialize();
    }

    private String requestState(IGGRealNameVerification verification) throws Exception {
        verification.requestState((e, r) -> result.set(new Object[]{e, r}));
        Object[] answer = await(result);
        IGGException e = (IGGException) answer[0];
        IGGRealNameVerificationResult r = (IGGRealNameVerificationResult) answer[1];
        // A null result means the call failed, so the exception's code is returned, e.g. "290101".
        // Otherwise the string is the state's string form followed by minor, level and holiday,
        // e.g. "IGGRealNameVerificationAuthorized minor=true level=2 holiday=true".
        return r == null ? e.getCode() : r.getState() + " minor=" + r.isMinor() + " level=" + r.getJuvenilesLevel() + " holiday=" + r.isHoliday();
    }

    @Test
    public void requestStateAnswersTheStateTheServerKeepsForTheUser() throws Exception {
        String iggId = UnityTestSupport.loginAsGuest();
        // The record has state 1, is_adult 0, juveniles_level 2 and extra.today_is_legal_holiday
        // 1. The expected string shows state 1 read as Authorized, is_adult 0 as minor=true and
        // holiday flag 1 as true.
        AgreementRoutes.REAL_NAMES.put(iggId, new JSONObject().put("state", 1).put("is_adult", 0).put("juveniles_level", 2)
                .put("extra", new JSONObject().put("today_is_legal_holiday", 1)));
        assertEquals("IGGRealNameVerificationAuthorized minor=true level=2 holiday=true", requestState(new IGGRealNameVerification()));
    }

    @Test
    public void unsubmittedAndUnknownStatesAndErrorsAreParsed() throws Exception {
        String iggId = UnityTestSupport.loginAsGuest();
        IGGRealNameVerification verification = new IGGRealNameVerification();
        // With no record seeded, the user is reported Unauthorized with every flag at its default.
        assertEquals("IGGRealNameVerificationUnauthorized minor=false level=0 holiday=false", requestState(verification));
        // An unlisted state value such as 7 falls back to Unknow, and is_adult 1 gives
        // minor=false.
        AgreementRoutes.REAL_NAMES.put(iggId, new JSONObject().put("state", 7).put("is_adult", 1));
        assertEquals(IGGRealNameVerificationState.IGGRealNameVerificationUnknow + " minor=false level=0 holiday=false", requestState(verification));
        // A proxy whose IGG id is "1", not the logged-in guest's, makes the request fail with code
        // 290101 instead of giving a result.
        verification.setRealNameVerificationCompatProxy(new IGGRealNameVerificationDefaultCompatProxy() {
            @Override
            public String getIGGId() {
                return "1";
            }
        });
        assertEquals("290101", requestState(verification));
        // This proxy replaces the previous one, so the IGG id is the default again. Only the web
        // SSO token lookup fails here, with 1001, and the request reports its own code 290105.
        verification.setRealNameVerificationCompatProxy(new IGGRealNameVerificationDefaultCompatProxy() {
            @Override
            public void getSSOTokenForWeb(IGGGetWebSSOTokenListener listener) {
                listener.onComplete(IGGException.exception("1001"), null);
            }
        });
        assertEquals("290105", requestState(verification));
    }

    @Test
    public void thePanelOpensTheVerifyPageAndBackOrClosePanelClosesIt() throws Exception {
        String iggId = UnityTestSupport.loginAsGuest();
        // A plain Activity built by Robolectric hosts the panel dialog.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        IGGRealNameVerification verification = new IGGRealNameVerification();
        List<String> events = new ArrayList<>();
        IGGVerificationPanelListener listener = new IGGVerificationPanelListener() {
            @Override
            public void onClose() {
                events.add("close");
            }

            @Override
            public void onError(IGGException e) {
                events.add("error " + e.getCode());
            }
        };
        verification.showPanel(game, listener);
        Dialog panel = ShadowDialog.getLatestDialog();
        WebView page = panel.findViewById(R.id.wv_auth_content);
        // The page URL is loaded asynchronously, so the test waits until the shadow has recorded
        // one before matching it.
        await(() -> shadowOf(page).getLastLoadedUrl() != null);
        // The expected URL carries a word-character sso_token, the guest's IGG id as m_id, and
        // g_id 2.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl()
                .matches("https://verify\\.example/cn/user\\?sso_token=\\w+&m_id=" + iggId + "&g_id=2"));
        // Once the page is loaded, the loading overlay is hidden.
        assertEquals(View.GONE, panel.findViewById(R.id.rl_loading).getVisibility());
        // Clicking rl_back and draining the main looper must dismiss the dialog and fire onClose.
        panel.findViewById(R.id.rl_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isShowing());
        // A second panel is opened to check that closePanel, called from code, dismisses it too
        // and also reports close.
        verification.showPanel(game, listener);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        verification.closePanel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Exactly two close events and no error events are expected.
        assertEquals(Arrays.asList("close", "close"), events);
    }
}

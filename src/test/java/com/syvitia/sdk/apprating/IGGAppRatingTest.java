/*
 * Tests the three rating modes chosen by Misc.rating in the start config: 2 gives standard, 1
 * minimized, 0 disabled. requestReview folds the four listener callbacks into the single `mode`
 * slot, so each caller casts the result to the type its mode implies. Standard mode opens the
 * store web page on like and posts feedback; minimized mode shows a dialog whose buttons decide
 * between opening the store app and an error; disabled mode answers without any request to a
 * rating host.
 */
package com.syvitia.sdk.apprating;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.bean.IGGAppRatingMode;
import com.syvitia.sdk.bean.IGGAppRatingStatus;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.unity.UnityActivity;

import org.jetbrains.annotations.NotNull;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

import standin.BackendServer;

import static com.syvitia.sdk.unity.UnityTestSupport.start;
import static com.syvitia.sdk.unity.UnityTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IGGAppRatingTest {
    /**
     * Holds whatever the last requestReview callback delivered; its type depends on which callback
     * ran.
     */
    private final AtomicReference<Object> mode = new AtomicReference<>();

    /** Asks for a review and gives what the listener got: the status, the error or the rating of the mode. */
    private Object requestReview(IGGAppRating rating) throws Exception {
        rating.requestReview(new IGGAppRating.IGGRequestReviewListener() {
            public void onDisabled(@NotNull IGGAppRatingStatus status) { mode.set(status); }
            public void onError(@NotNull IGGException ex) { mode.set(ex); }
            public void onMinimizedModeEnabled(@NotNull IGGMinimizedAppRating r) { mode.set(r); }
            public void onStarndardModeEnabled(@NotNull IGGStarndardAppRating r) { mode.set(r); }
        });
        return await(mode);
    }

    @Test
    public void standardRatingOpensTheStoreAndPostsFeedback() throws Throwable {
        UnityActivity activity = start("2102", "{\"Misc\":{\"rating\":2}}");
        IGGAppRating rating = IGGSDK.kungfu().getAppRating();
        // The proxy supplies the id, key and game id used by feedback; iggid 20000001 is checked
        // later in the posted parameters.
        rating.setCompatProxy(new IGGAppRatingCompatProxy() {
            public String getIGGId() { return "20000001"; }
            public String getAccessKey() { return "key"; }
            public String getGameId() { return "2102"; }
        });
        IGGStarndardAppRating standard = (IGGStarndardAppRating) requestReview(rating);
        AtomicReference<IGGException> liked = new AtomicReference<>(), sent = new AtomicReference<>(), refused = new AtomicReference<>();
        standard.like(activity, liked::set);
        // like answers synchronously, so liked is read without awaiting.
        assertTrue(liked.get().isNone());
        // No store app is installed, so the store's web page opens.
        assertEquals("https://play.google.com/store/apps/details?game_id=2102", shadowOf(activity).getNextStartedActivity().getDataString());
        standard.feedback(new IGGAppRatingFeedback(4, "2", "Fun"), sent::set);
        assertTrue(await(sent).isNone());
        // Reads the last /feedback request the backend recorded; reduce((a, b) -> b) keeps the
        // final match so earlier posts don't count.
        BackendServer.Request posted = BackendServer.startAndProxy().requests.stream()
                .filter(r -> r.path.equals("/feedback")).reduce((a, b) -> b).get();
        assertEquals("20000001 4 2 Fun", posted.param("iggid") + " " + posted.param("star") + " " + posted.param("type_id") + " " + posted.param("content"));
        // A feedback of 9 stars is refused with code 310201, while 4 stars was accepted.
        standard.feedback(new IGGAppRatingFeedback(9, "2", "Fun"), refused::set);
        assertEquals("310201", await(refused).getCode());
    }

    @Test
    public void minimizedRatingAsksFirstThenOpensTheStoreApp() throws Exception {
        UnityActivity activity = start("2101", "{\"Misc\":{\"rating\":1}}");
        // Installing a package named com.android.vending makes the store app present, so the
        // rating link targets it instead of the web page.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(store);
        IGGMinimizedAppRating minimized = (IGGMinimizedAppRating) requestReview(IGGSDK.kungfu().getAppRating());
        AtomicReference<IGGException> rated = new AtomicReference<>(), later = new AtomicReference<>();
        minimized.goRating(activity, rated::set);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(await(rated).isNone());
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName() + " com.android.vending", market.getDataString() + " " + market.getPackage());
        minimized.goRating(activity, later::set);
        // The negative button answers 310104 and starts no activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("310104", await(later).getCode());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void disabledRatingAnswersWithoutAskingForTheStore() throws Exception {
        start("2100", "{\"Misc\":{\"rating\":0}}");
        BackendServer backend = BackendServer.startAndProxy();
        // Requests are counted from here so only those made by requestReview are checked; none may
        // go to a host starting with "rating.".
        int before = backend.requests.size();
        assertEquals(IGGAppRatingMode.Disable, ((IGGAppRatingStatus) requestReview(IGGSDK.kungfu().getAppRating())).getMode());
        assertFalse(backend.requests.subList(before, backend.requests.size()).stream().anyMatch(r -> r.host.startsWith("rating.")));
    }
}

/*
 * Checks that GoogleSignInFragment passes the given web client id to the sign-in activity it
 * starts. It also checks that the activity's outcome is reported to Unity as JSON with Success and
 * IdToken, both after a successful sign-in and after a cancel.
 */
package com.syvitia.sdk.unity;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.UnityHost;

import static com.syvitia.sdk.unity.UnityTestSupport.U;
import static com.syvitia.sdk.unity.UnityTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInFragmentTest {
    @Before
    public void start() throws Exception {
        UnityTestSupport.initialize();
    }

    /** Starts the sign-in for the client id and hands back the result the sign-in screen gives. */
    private static String signIn(int resultCode, Intent result) throws Exception {
        run("GoogleSignInFragment.StartSignIn web-client-1");
        Activity activity = UnityPlayer.currentActivity;
        // The activity started by the command is read back from the current Unity activity's
        // shadow, so its serverClientId extra can be checked.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("web-client-1", started.getStringExtra("serverClientId"));
        // Feeding the result through the shadow and settling the host delivers the GoogleSignIn
        // message. The email extra does not appear in the expected JSON.
        shadowOf(activity).receiveResult(started, resultCode, result);
        UnityHost.settle();
        return String.join("\n", UnityPlayer.messages);
    }

    @Test
    public void signInGivesTheIdTokenAndACancelGivesFailure() throws Exception {
        assertEquals(U + "GoogleSignIn {\"Success\":true,\"IdToken\":\"id-1\"}",
                signIn(Activity.RESULT_OK, new Intent().putExtra("idToken", "id-1").putExtra("email", "a@b.example")));
        // A cancel with no result intent gives Success false and an empty, not missing, IdToken.
        assertEquals(U + "GoogleSignIn {\"Success\":false,\"IdToken\":\"\"}", signIn(Activity.RESULT_CANCELED, null));
    }
}

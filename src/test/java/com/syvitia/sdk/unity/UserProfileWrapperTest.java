/*
 * Checks the JSON that UserProfileWrapper.LoadUser sends. A fresh guest gets one binding, platform
 * 1 named guest, with CurrentDevice 1. When the server has ended the session, a SessionExpired
 * message comes first and LoadUser carries only an error code.
 */
package com.syvitia.sdk.unity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AccountRoutes;

import static com.syvitia.sdk.unity.UnityTestSupport.U;
import static com.syvitia.sdk.unity.UnityTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserProfileWrapperTest {
    @Before
    public void start() throws Exception {
        UnityTestSupport.initialize();
    }

    @Test
    public void loadUserListsTheServerBindingsAndThisDevice() throws Exception {
        UnityTestSupport.loginAsGuest();
        assertEquals(U + "LoadUser {\"Platforms\":[{\"Platform\":1,\"DisplayName\":\"guest\"}],\"CurrentDevice\":1}",
                run("UserProfileWrapper.LoadUser"));
    }

    @Test
    public void loadUserOnASessionTheServerEndedReportsExpiryAndTheError() throws Exception {
        // Ends, on the server side, the sessions of the guest just logged in, so the session the
        // SDK holds is stale when LoadUser runs.
        AccountRoutes.endSessions(UnityTestSupport.loginAsGuest());
        String out = run("UserProfileWrapper.LoadUser");
        assertTrue(out, out.startsWith(U + "SessionExpired 1\n") && out.endsWith(U + "LoadUser {\"Error\":\"111504\"}"));
    }
}

/*
 * Checks that a localized guideline string is picked by a language code carried in the game id,
 * seeding the class's private static `tipsCache` through reflection instead of loading tips files.
 * The game id and cache are restored in finally so later tests see the starting state.
 */
package com.syvitia.sdk.accountmanagementguideline;

import android.app.Application;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.unity.UnityTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class IGGAccountManagementGuidelineTipsTest {
    private Application app;

    @Before
    public void start() throws Exception {
        UnityTestSupport.initialize();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theTipsFileFollowsTheLanguageCodeInTheGameId() throws Exception {
        // Reflection reaches the private cache; get(null) works because the field is static.
        Field cache = IGGAccountManagementGuideline.class.getDeclaredField("tipsCache");
        cache.setAccessible(true);
        Map<String, String> tips = (Map<String, String>) cache.get(null);
        tips.put("en", "{\"tip\":\"Bind your account\"}");
        tips.put("de", "{\"tip\":\"Konto verbinden\"}");
        String gameId = IGGSDKFundamental.sharedInstance().getGameId();
        try {
            assertEquals("Bind your account", IGGAccountManagementGuideline.localStringByKey(app, "tip"));
            // With this game id the German entry is used; an unknown key gives an empty string,
            // and the next id falls back to the English entry.
            IGGSDKFundamental.sharedInstance().setGameId("1051050201");
            assertEquals("Konto verbinden", IGGAccountManagementGuideline.localStringByKey(app, "tip"));
            assertEquals("", IGGAccountManagementGuideline.localStringByKey(app, "other"));
            IGGSDKFundamental.sharedInstance().setGameId("1051990201");
            assertEquals("Bind your account", IGGAccountManagementGuideline.localStringByKey(app, "tip"));
        } finally {
            IGGSDKFundamental.sharedInstance().setGameId(gameId);
            tips.clear();
        }
    }
}

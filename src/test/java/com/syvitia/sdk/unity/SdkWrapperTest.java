/*
 * Starts UnityActivity against a backend that proxies the SDK's HTTP traffic, and checks what
 * InitializeSdk tells Unity about the app config and the server time. Configs are keyed by app key
 * in backend.appConfigs. Messages are asserted by position: InitializeFinish, then the config
 * outcome, then the timestamp when loading succeeded.
 */
package com.syvitia.sdk.unity;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.BackendServer;
import standin.UnityHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SdkWrapperTest {
    private BackendServer backend;
    private ActivityController<UnityActivity> unity;

    @Before
    public void startUnity() throws Exception {
        backend = BackendServer.startAndProxy();
        // Messages from earlier tests are cleared before the activity starts, so the indexes below
        // count from this test's first message.
        UnityPlayer.messages.clear();
        unity = Robolectric.buildActivity(UnityActivity.class).setup();
    }

    @Test
    public void initializeSdkLoadsTheAppConfigAndServerTime() throws Exception {
        backend.appConfigs.put("1051", "{\"InformedConsent\":{\"mode\":\"kindly\"},\"Misc\":{\"rating\":1}}");
        // The first argument is the app key 1051 that appConfigs was seeded under.
        UnityHost.call("SdkWrapper.InitializeSdk 1051 2 secret paykey 0 false false \"\"");
        UnityHost.settle();
        String object = IggSdkUtility.IGG_SDK_PLUGIN_OBJECT;
        assertEquals("UnitySendMessage " + object + " InitializeFinish ", UnityPlayer.messages.get(0));
        assertEquals("UnitySendMessage " + object + " AppConfigLoadSuccess {\"InformedConsent\":{\"mode\":\"kindly\"},\"Misc\":{\"rating\":1}}",
                UnityPlayer.messages.get(1));
        long time = Long.parseLong(UnityPlayer.messages.get(2).replace("UnitySendMessage " + object + " AppServerTimestamp ", ""));
        // The timestamp is in seconds and must be within a minute of the local clock.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - time) < 60);
        unity.pause().stop().destroy();
    }

    @Test
    public void anAppKeyWithoutConfigTriesEverySourceInOrderThenFails() throws Exception {
        UnityHost.call("SdkWrapper.InitializeSdk 7070 2 secret paykey 0 false false \"\"");
        UnityHost.settle();
        String object = IggSdkUtility.IGG_SDK_PLUGIN_OBJECT;
        // With no config for 7070, exactly two messages are sent and no timestamp follows.
        assertEquals(java.util.Arrays.asList("UnitySendMessage " + object + " InitializeFinish ",
                "UnitySendMessage " + object + " AppConfigLoadFail "), UnityPlayer.messages);
        // Collects, in request order, the hosts asked for path /7070.
        StringBuilder hosts = new StringBuilder();
        for (BackendServer.Request request : backend.requests) {
            if (request.path.equals("/7070")) hosts.append(request.host).append(' ');
        }
        // The static CDN, the dynamic CDN and the service host are each tried once, in that order.
        assertEquals("appconf.static-cdn.example appconf.dynamic-cdn.example appconf.service.example ", hosts.toString());
    }

    @Test
    public void aConfigLoadedOnceIsServedFromTheLocalCacheWhenNoServerHasIt() throws Exception {
        backend.appConfigs.put("8080", "{\"Misc\":{\"rating\":2}}");
        UnityHost.call("SdkWrapper.InitializeSdk 8080 2 secret paykey 0 false false \"\"");
        UnityHost.settle();
        // Removing the config from the backend makes the second initialization use what the first
        // one cached locally.
        backend.appConfigs.remove("8080");
        UnityPlayer.messages.clear();
        UnityHost.call("SdkWrapper.InitializeSdk 8080 2 secret paykey 0 false false \"\"");
        UnityHost.settle();
        // Index 1 still follows InitializeFinish, and the cached body comes back unchanged.
        assertEquals("UnitySendMessage " + IggSdkUtility.IGG_SDK_PLUGIN_OBJECT + " AppConfigLoadSuccess {\"Misc\":{\"rating\":2}}",
                UnityPlayer.messages.get(1));
    }
}

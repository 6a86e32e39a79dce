package com.syvitia.sdk.unity;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BackendServer;
import standin.UnityHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SdkWrapperTest {
    private BackendServer backend;

    @Before
    public void startUnity() throws Exception {
        backend = BackendServer.startAndProxy();
        UnityPlayer.messages.clear();
        Robolectric.buildActivity(UnityActivity.class).setup();
    }

    @Test
    public void initializeSdkLoadsTheAppConfigAndServerTime() throws Exception {
        backend.appConfigs.put("1051", "{\"InformedConsent\":{\"mode\":\"kindly\"},\"Misc\":{\"rating\":1}}");
        UnityHost.call("SdkWrapper.InitializeSdk 1051 2 secret paykey 0 false false \"\"");
        UnityHost.settle();
        String object = IggSdkUtility.IGG_SDK_PLUGIN_OBJECT;
        assertEquals("UnitySendMessage " + object + " InitializeFinish ", UnityPlayer.messages.get(0));
        assertEquals("UnitySendMessage " + object + " AppConfigLoadSuccess {\"InformedConsent\":{\"mode\":\"kindly\"},\"Misc\":{\"rating\":1}}",
                UnityPlayer.messages.get(1));
        long time = Long.parseLong(UnityPlayer.messages.get(2).replace("UnitySendMessage " + object + " AppServerTimestamp ", ""));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - time) < 60);
    }
}

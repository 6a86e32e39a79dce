package com.syvitia.sdk.unity;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;

import standin.BackendServer;
import standin.UnityHost;

/** Start for the agreement, rating, compliance and reporting tests: the SDK initialized with an app key of their own. */
public final class AgreementTestSupport {
    private AgreementTestSupport() {
    }

    /** Puts the app config under the key, launches UnityActivity and runs InitializeSdk with that key; clears the messages. */
    public static UnityActivity start(String appKey, String config) throws Exception {
        BackendServer.startAndProxy().appConfigs.put(appKey, config);
        UnityActivity activity = Robolectric.buildActivity(UnityActivity.class).setup().get();
        UnityHost.call("SdkWrapper.InitializeSdk " + appKey + " 2 secret paykey 0 false false \"\"");
        UnityHost.settle();
        UnityPlayer.messages.clear();
        return activity;
    }
}

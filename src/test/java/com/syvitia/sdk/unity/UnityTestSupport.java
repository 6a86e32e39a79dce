package com.syvitia.sdk.unity;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import standin.BackendServer;
import standin.UnityHost;

/** Shared start for Unity-job tests: the backend stand-in, UnityActivity, SDK init and a guest login. */
public final class UnityTestSupport {
    private UnityTestSupport() {
    }

    /** Starts the backend stand-in and its proxy, launches UnityActivity and runs InitializeSdk; clears the messages. */
    public static BackendServer initialize() throws Exception {
        BackendServer backend = BackendServer.startAndProxy();
        Robolectric.buildActivity(UnityActivity.class).setup();
        UnityPlayer.messages.clear();
        UnityHost.call("SdkWrapper.InitializeSdk 1051 2 secret paykey 0 false false \"\"");
        UnityHost.settle();
        UnityPlayer.messages.clear();
        return backend;
    }

    /** Logs in as a new guest account through LoginWrapper.CreateAndLoginDevice; clears the messages, returns the IGG id. */
    public static String loginAsGuest() throws Exception {
        UnityPlayer.messages.clear();
        UnityHost.call("LoginWrapper.CreateAndLoginDevice");
        UnityHost.settle();
        String prefix = "UnitySendMessage " + IggSdkUtility.IGG_SDK_PLUGIN_OBJECT + " OnLoginSuccess ";
        for (String message : UnityPlayer.messages) {
            if (message.startsWith(prefix)) {
                UnityPlayer.messages.clear();
                return new JSONObject(message.substring(prefix.length())).getString("IggId");
            }
        }
        throw new AssertionError("no guest login: " + UnityPlayer.messages);
    }
}

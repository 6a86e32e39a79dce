package com.syvitia.sdk.unity;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

import standin.BackendServer;
import standin.UnityHost;

import static org.robolectric.Shadows.shadowOf;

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

    /** Runs the main looper until a callback has filled the holder (at most 20 s), and gives its value. */
    public static <T> T await(AtomicReference<T> result) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; result.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.get();
    }
}

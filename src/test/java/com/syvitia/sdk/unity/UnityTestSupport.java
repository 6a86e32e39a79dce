package com.syvitia.sdk.unity;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.BackendServer;
import standin.UnityHost;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared start for Unity-job tests: the backend stand-in, UnityActivity, SDK init and a guest login; waits for callbacks. */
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

    /** Runs the main looper, with short sleeps, until done (at most 20 s); tells whether done came. */
    public static boolean idleUntil(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return done.call();
    }

    /** Like idleUntil, but fails the test when done has not come. */
    public static void await(Callable<Boolean> done) throws Exception {
        assertTrue("timed out", idleUntil(done));
    }

    /** Waits for a callback to fill the holder, then clears it so the same holder can take the next one; gives the value. */
    public static <T> T await(AtomicReference<T> result) throws Exception {
        await(() -> result.get() != null);
        return result.getAndSet(null);
    }
}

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
    /** The start of every UnitySendMessage line to the plug-in's object. */
    public static final String U = "UnitySendMessage " + IggSdkUtility.IGG_SDK_PLUGIN_OBJECT + " ";

    private UnityTestSupport() {
    }

    /** Starts the backend stand-in and its proxy, launches UnityActivity and runs InitializeSdk; clears the messages. */
    public static BackendServer initialize() throws Exception {
        // Every test initialised here uses app key 1051.
        BackendServer backend = BackendServer.startAndProxy();
        launch("1051");
        return backend;
    }

    /** Like initialize, with an app key of the test's own whose app config the stand-in then holds; gives the activity. */
    public static UnityActivity start(String appKey, String config) throws Exception {
        // The config is put before launch, so InitializeSdk finds it.
        BackendServer.startAndProxy().appConfigs.put(appKey, config);
        return launch(appKey);
    }

    private static UnityActivity launch(String appKey) throws Exception {
        // setup() takes the activity through create, start and resume before InitializeSdk is
        // called.
        UnityActivity activity = Robolectric.buildActivity(UnityActivity.class).setup().get();
        UnityHost.call("SdkWrapper.InitializeSdk " + appKey + " 2 secret paykey 0 false false \"\"");
        UnityHost.settle();
        // Drops InitializeSdk's messages, so tests see only their own.
        UnityPlayer.messages.clear();
        return activity;
    }

    /** Calls one wrapper line through the Unity host and returns the messages it gave, one a line. */
    public static String run(String line) throws Exception {
        // Cleared before the call, so the result holds only this line's messages.
        UnityPlayer.messages.clear();
        UnityHost.call(line);
        UnityHost.settle();
        return String.join("\n", UnityPlayer.messages);
    }

    /** Logs in as a new guest account through LoginWrapper.CreateAndLoginDevice; clears the messages, returns the IGG id. */
    public static String loginAsGuest() throws Exception {
        run("LoginWrapper.CreateAndLoginDevice");
        String prefix = U + "OnLoginSuccess ";
        for (String message : UnityPlayer.messages) {
            // Only the first OnLoginSuccess is read.
            if (message.startsWith(prefix)) {
                UnityPlayer.messages.clear();
                return new JSONObject(message.substring(prefix.length())).getString("IggId");
            }
        }
        // Fails the test with every message received when no login arrived.
        throw new AssertionError("no guest login: " + UnityPlayer.messages);
    }

    /** Runs the main looper, with short sleeps, until done (at most 20 s); tells whether done came. */
    public static boolean idleUntil(Callable<Boolean> done) throws Exception {
        // The deadline is 20000 ms. Each round idles the main looper, then sleeps 20 ms so work on
        // other threads can post back.
        for (long end = System.currentTimeMillis() + 20000; !done.call() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last check, so a result that came exactly at the deadline still counts.
        return done.call();
    }

    /** Like idleUntil, but fails the test when done has not come. */
    public static void await(Callable<Boolean> done) throws Exception {
        assertTrue("timed out", idleUntil(done));
    }

    /** Waits for a callback to fill the holder, then clears it so the same holder can take the next one; gives the value. */
    public static <T> T await(AtomicReference<T> result) throws Exception {
        // null means the callback has not yet come, so a callback that delivers null cannot be
        // awaited this way.
        await(() -> result.get() != null);
        return result.getAndSet(null);
    }
}

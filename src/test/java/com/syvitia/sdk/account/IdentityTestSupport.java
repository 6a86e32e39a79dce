package com.syvitia.sdk.account;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** For tests of the public account calls: runs the main looper until a callback has set its result (at most 20 s). */
public final class IdentityTestSupport {
    private IdentityTestSupport() {
    }

    /** Waits for the callback's result, then clears it so the same holder can take the next one. */
    public static <T> T await(AtomicReference<T> result) throws InterruptedException {
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no callback", result.get());
        return result.getAndSet(null);
    }
}

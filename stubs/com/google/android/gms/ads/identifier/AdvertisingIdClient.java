// Stand-in for Google Play services' AdvertisingIdClient (a device service): answers one advertising id per process.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    private static final String DEVICE_AD_ID = UUID.randomUUID().toString();

    /**
     * There is no main-thread check; Play services throws IllegalStateException when called on the
     * main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (context == null) {
            throw new IOException("no context");
        }
        return new Info(DEVICE_AD_ID);
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}

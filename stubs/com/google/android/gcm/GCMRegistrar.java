// Stand-in for the GCM client library com.google.android.gcm.GCMRegistrar (device and manifest checks).
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * checkDevice omits the library's SDK-version check; checkManifest only seeks a RECEIVE receiver,
 * skipping permission checks.
 */
public class GCMRegistrar {
    public static void checkDevice(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gsf", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("Device does not have package com.google.android.gsf");
        }
    }

    public static void checkManifest(Context context) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName());
        if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
            throw new IllegalStateException("No receiver allowed to receive com.google.android.c2dm.intent.RECEIVE");
        }
    }
}

package com.syvitia.sdk.unity;

import android.content.Context;

import com.syvitia.sdk.push.IGGFCMMessagingService;
import com.syvitia.sdk.push.IGGPushMessageHandler;

/**
 * The plug-in's FCM service: hands each arriving message to the SDK, which shows it with the app's
 * name as the title.
 */
public class PushMessagingService extends IGGFCMMessagingService {
    @Override
    protected IGGPushMessageHandler getIGGPushMessageHandler() {
        // A new handler on each call, using the same icon and title as the ADM and GCM services.
        return new IGGPushMessageHandler(this) {
            @Override
            protected int notificationIcon(Context context) {
                return icon(context);
            }

            @Override
            protected String notificationTitle(Context context) {
                return title(context);
            }
        };
    }

    static int icon(Context context) {
        // A platform icon, so it needs no drawable in the app.
        return android.R.drawable.stat_notify_chat;
    }

    static String title(Context context) {
        // The app's label. loadLabel falls back to the package name when the app has no label.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}

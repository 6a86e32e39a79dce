package com.syvitia.sdk.unity;

import android.content.Context;

import com.syvitia.sdk.push.IGGADMIntentService;

/**
 * The plug-in's ADM handler service: registrations and messages from ADM go to the SDK.
 */
public class ADMMessageHandler extends IGGADMIntentService {
    @Override
    protected int notificationIcon(Context context) {
        // Same icon and title as the FCM and GCM services, so every push looks alike.
        return PushMessagingService.icon(context);
    }

    @Override
    protected String notificationTitle(Context context) {
        return PushMessagingService.title(context);
    }
}

package com.syvitia.sdk.unity;

import android.content.Context;

import com.syvitia.sdk.push.IGGGCMIntentService;

/**
 * The plug-in's GCM service: IGGGcmBroadcastReceiver hands it the messages, the SDK shows them.
 */
@Deprecated
public class GCMIntentService extends IGGGCMIntentService {
    @Override
    protected int notificationIcon(Context context) {
        // Shares PushMessagingService's icon and title, keeping notifications the same across push
        // channels.
        return PushMessagingService.icon(context);
    }

    @Override
    protected String notificationTitle(Context context) {
        return PushMessagingService.title(context);
    }
}

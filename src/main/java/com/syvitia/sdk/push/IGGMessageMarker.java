package com.syvitia.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.push.service.IGGMobileDeviceService;
import com.syvitia.util.LogUtils;
import com.syvitia.util.backgroundcheck.SDKActivityStatistics;

/**
 * Reports to the device server that a push message arrived (online or offline) or was opened.
 */
public class IGGMessageMarker {
    private static final String TAG = "IGGMessageMarker";

    public static final String APP_STATE_FOREGROUND = "foreground";
    public static final String APP_STATE_BACKGROUND = "background";

    /**
     * Foreground while any activity of the app is started.
     */
    public static String getAPPState(Context context) {
        return SDKActivityStatistics.sharedInstance().getCount() > 0 ? APP_STATE_FOREGROUND : APP_STATE_BACKGROUND;
    }

    /**
     * An activity intent that came from a push notification carries the message id; it is marked
     * read once and the id is taken out of the intent.
     */
    public static void onMessageUpdateState(Intent intent) {
        if (intent == null) {
            return;
        }
        String messageId = intent.getStringExtra(IGGPushMessage.KEY_MESSAGE_ID);
        if (TextUtils.isEmpty(messageId)) {
            return;
        }
        // The id is removed before marking, so the same intent marks the message read only once.
        intent.removeExtra(IGGPushMessage.KEY_MESSAGE_ID);
        mark(messageId, IGGMobileDeviceService.MESSAGE_STATE_OFFLINE_READ);
    }

    /**
     * A message without an id is never reported.
     */
    static void onMessageArrived(Context context, String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            return;
        }
        // Arrival counts as online when an activity is started, offline otherwise.
        mark(messageId, APP_STATE_FOREGROUND.equals(getAPPState(context))
                ? IGGMobileDeviceService.MESSAGE_STATE_ONLINE_ARRIVAL
                : IGGMobileDeviceService.MESSAGE_STATE_OFFLINE_ARRIVAL);
    }

    private static void mark(final String messageId, final String state) {
        // A new service is used for each mark. A failure is only logged and never retried.
        new IGGMobileDeviceService().markMessage(messageId, state, new IGGMobileDeviceService.MessageMarkingListener() {
            @Override
            public void onMessageMarkingFinished(IGGException error) {
                if (error.isOccurred()) {
                    LogUtils.w(TAG, "mark message " + messageId + " as " + state + " failed:" + error.getCode());
                }
            }
        });
    }
}

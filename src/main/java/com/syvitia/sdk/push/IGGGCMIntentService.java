/*
 * Handles GCM messages delivered as work to a JobIntentService. It logs every extra, lets the GCM
 * client classify the intent and, for ordinary messages, builds an IGGPushMessage. The message
 * then either posts its own notification with the subclass's icon and title or goes to the message
 * center, depending on the generateNotification hook. Send-error and deleted-message intents are
 * only logged. Once the extras check passes, the intent always ends at
 * IGGGcmBroadcastReceiver.completeWakefulIntent.
 */
package com.syvitia.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.JobIntentService;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.syvitia.util.LogUtils;

@Deprecated
public abstract class IGGGCMIntentService extends JobIntentService {
    protected final static String TAG = "GCMIntentService";

    @Override
    protected void onHandleWork(Intent intent) {
        LogUtils.e(TAG, "--------onHandleWork------");

        if (intent == null) {
            return;
        }

        if (intent.getExtras() == null) {
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                LogUtils.d(TAG, String.format("%s %s (%s)", key,
                        value.toString(), value.getClass().getName()));
            }
        }

        Context context = getApplicationContext();
        Bundle bundle = intent.getExtras();

        GoogleCloudMessaging messaging =
                GoogleCloudMessaging.getInstance(this);

        // The message type decides the branch below; a type matching none of the three constants
        // is ignored.
        String messageType = messaging.getMessageType(intent);

        // An empty bundle skips all handling but still reaches completeWakefulIntent.
        if (!bundle.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                LogUtils.e(TAG, "Send error: " + bundle.toString());

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                LogUtils.e(TAG,
                        "Deleted messages on server: " + bundle.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {

                IGGPushMessage pushMessage = IGGPushMessage.create(bundle);
                // A null result means the bundle did not form a push message, so nothing is shown.
                if (pushMessage != null) {
                    boolean generateNotification = generateNotification(context,
                            pushMessage.getMsg(),
                            pushMessage.getMessageId(),
                            IGGMessageMarker.getAPPState(context),
                            pushMessage.getLaunchActivity(context));

                    // With the default hook returning false, the SDK builds the notification
                    // itself.
                    if (!generateNotification) {
                        pushMessage.notify(context,
                                IGGNotificationMessageCenter.sharedInstance().getConfig().isCustomHandle(context),
                                notificationIcon(context),
                                notificationTitle(context));
                    } else {
                        pushMessage.sendToMessageCenter(context);
                    }
                }
            }
        }
        // Reached on every path past the extras check, including error, deleted and unknown
        // message types.
        IGGGcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    protected abstract int notificationIcon(Context context);

    protected abstract String notificationTitle(Context context);

    /**
     * Subclass hook: returning true means the subclass shows the message, so only the message
     * center receives it.
     */
    protected boolean generateNotification(Context context, String message, String messageId, String appState, Class<?> lauchClass) {
        return false;
    }
}

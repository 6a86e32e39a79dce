package com.syvitia.sdk.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.syvitia.util.LogUtils;

/**
 * A push message as the providers deliver it: the extras msg, m_qid, m_display and m_crm.
 */
public class IGGPushMessage {
    private static final String TAG = "IGGPushMessage";
    private static final String CHANNEL_ID = "igg_push_message";

    public static final String KEY_MSG = "msg";
    public static final String KEY_MESSAGE_ID = "m_qid";

    private Bundle data;

    private IGGPushMessage(Bundle data) {
        this.data = data;
    }

    /**
     * Returns null when the extras carry no message text.
     */
    public static IGGPushMessage create(Bundle bundle) {
        // A message without text is neither shown nor reported.
        if (bundle == null || TextUtils.isEmpty(bundle.getString(KEY_MSG))) {
            return null;
        }
        // A copy is kept, so later changes to the caller's bundle do not reach the message.
        return new IGGPushMessage(new Bundle(bundle));
    }

    public String getMsg() {
        return data.getString(KEY_MSG);
    }

    public String getMessageId() {
        return data.getString(KEY_MESSAGE_ID);
    }

    /**
     * The app's launcher activity, which the notification opens; null when there is none.
     */
    public Class<?> getLaunchActivity(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return null;
        }
        try {
            // Loads the launcher activity class by the name the package manager reports.
            return Class.forName(launchIntent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "", e);
            return null;
        }
    }

    /**
     * Shows the message as a notification that opens the launcher activity with the message in
     * its extras. With custom handling on and the app in the foreground the game gets it through
     * the message center instead.
     */
    public void notify(Context context, boolean customHandle, int iconRes, String title) {
        // In this branch no notification is shown. sendToMessageCenter still reports the arrival.
        if (customHandle && IGGMessageMarker.APP_STATE_FOREGROUND.equals(IGGMessageMarker.getAPPState(context))) {
            sendToMessageCenter(context);
            return;
        }
        // Arrival is reported before the notification is built, as online or offline by the app
        // state.
        IGGMessageMarker.onMessageArrived(context, getMessageId());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a channel is required. The message title is also used as the channel
            // name.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(iconRes)
                .setContentTitle(title)
                .setContentText(getMsg())
                .setAutoCancel(true);
        // The notification id is the hash of the message id, so a repeated message replaces its
        // earlier notification. All messages without an id share 0 and replace each other.
        int notificationId = getMessageId() == null ? 0 : getMessageId().hashCode();
        Class<?> launchActivity = getLaunchActivity(context);
        // With no launcher activity the notification has no tap action.
        if (launchActivity != null) {
            Intent intent = new Intent(context, launchActivity);
            // The extras include m_qid, so the opened activity can pass its intent to
            // IGGMessageMarker.onMessageUpdateState to mark the message read.
            intent.putExtras(data);
            // With SINGLE_TOP, a launcher activity already on top gets the intent through
            // onNewIntent instead of a new instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The request code is the notification id, so FLAG_UPDATE_CURRENT refreshes only the
            // pending intent of the same message. FLAG_IMMUTABLE keeps receivers from altering it.
            builder.setContentIntent(PendingIntent.getActivity(context, notificationId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(notificationId, builder.build());
    }

    public void sendToMessageCenter(Context context) {
        IGGMessageMarker.onMessageArrived(context, getMessageId());
        IGGNotificationMessageCenter.sharedInstance().post(context, data);
    }
}

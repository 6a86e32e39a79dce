package com.syvitia.sdk.push;

import android.content.Context;
import android.content.Intent;

/**
 * Handles a message that a push service has put into Intent extras, the same way the GCM and ADM
 * services do: the subclass may show it itself, otherwise the SDK notifies.
 */
public abstract class IGGPushMessageHandler {
    private Context context;

    public IGGPushMessageHandler(Context context) {
        // Only the application context is kept, so the handler does not hold on to the calling
        // service or activity.
        this.context = context.getApplicationContext();
    }

    public void handle(Intent intent) {
        // Intents whose extras carry no msg are ignored.
        IGGPushMessage pushMessage = IGGPushMessage.create(intent.getExtras());
        if (pushMessage == null) {
            return;
        }
        boolean generateNotification = generateNotification(context,
                pushMessage.getMsg(),
                pushMessage.getMessageId(),
                IGGMessageMarker.getAPPState(context),
                pushMessage.getLaunchActivity(context));
        // With the default false, the SDK path runs: a notification, or the message center under
        // custom handling. When a subclass returns true, the message only goes to the message
        // center.
        if (!generateNotification) {
            pushMessage.notify(context,
                    IGGNotificationMessageCenter.sharedInstance().getConfig().isCustomHandle(context),
                    notificationIcon(context),
                    notificationTitle(context));
        } else {
            pushMessage.sendToMessageCenter(context);
        }
    }

    protected abstract int notificationIcon(Context context);

    protected abstract String notificationTitle(Context context);

    /**
     * Subclasses override this. Returning true skips the SDK notification, and the message is
     * still posted to the message center.
     */
    protected boolean generateNotification(Context context, String message, String messageId, String appState, Class<?> launchActivity) {
        return false;
    }
}

/*
 * Turns incoming ADM messages into push notifications and passes ADM registration changes to the
 * ADM push singleton. onMessage parses the intent extras into an IGGPushMessage and asks the
 * generateNotification hook whether the subclass shows the message itself. If not, the message
 * posts its own notification with the subclass's icon and title; otherwise it only goes to the
 * message center. Registration callbacks forward the new or removed id, and registration errors
 * are only logged.
 */
package com.syvitia.sdk.push;

import android.content.Context;
import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.syvitia.util.LogUtils;

public abstract class IGGADMIntentService extends ADMMessageHandlerBase {
    private static final String TAG = "ADMIntentService";

    public IGGADMIntentService(){
        super("ADMMessageHandleService");
    }

    public IGGADMIntentService(String classname) {
        super(classname);
    }

    protected void onMessage(Intent intent) {
        LogUtils.d(TAG, "IGGADMIntentService:onMessage");
        Context context = getApplicationContext();
        IGGPushMessage pushMessage = IGGPushMessage.create(intent.getExtras());

        // A null result means the extras did not form a push message, so nothing is shown or
        // forwarded.
        if (pushMessage == null) {
            return;
        }

        boolean generateNotification = generateNotification(context,
                pushMessage.getMsg(),
                pushMessage.getMessageId(),
                IGGMessageMarker.getAPPState(context),
                pushMessage.getLaunchActivity(context));

        // With the default hook returning false, messages take this branch and the SDK builds the
        // notification.
        if (!generateNotification) {
            pushMessage.notify(
                    context,
                    IGGNotificationMessageCenter.sharedInstance()
                            .getConfig().isCustomHandle(context),
                    notificationIcon(context),
                    notificationTitle(context));
        } else {
            pushMessage.sendToMessageCenter(context);
        }
    }

    protected abstract int notificationIcon(Context context);

    protected abstract String notificationTitle(Context context);

    /**
     * Subclass hook: returning true means the subclass handles display, so onMessage only forwards
     * the message to the message center.
     */
    protected boolean generateNotification(Context context, String message, String messageId, String appState, Class<?> launchActivity) {
        return false;  //default
    }

    protected void onRegistered(java.lang.String newRegistrationId) {
        LogUtils.d(TAG, "IGGADMIntentService:onRegistered:" + newRegistrationId);
        // The empty string fills the ADID argument, so this registration sends no advertising id.
        IGGADMPushNotification.sharedInstance().register(newRegistrationId, "");
    }

    protected void onUnregistered(java.lang.String registrationId) {
        LogUtils.d(TAG, "IGGADMIntentService:onUnregistered:" + registrationId);
        // The base unRegister does nothing unless the singleton is initialized.
        IGGADMPushNotification.sharedInstance().unRegister(registrationId);
    }

    protected void onRegistrationError(java.lang.String error) {
        LogUtils.e(TAG, "IGGADMIntentService:onRegistrationError:" +error);
    }
}

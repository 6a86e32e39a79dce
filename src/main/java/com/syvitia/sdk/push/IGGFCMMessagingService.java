/*
 * Converts FCM data messages into an Intent whose extras match what the push message handler
 * reads, then passes it to the handler the subclass supplies.
 */
package com.syvitia.sdk.push;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syvitia.util.LogUtils;

import java.util.Map;

public abstract class IGGFCMMessagingService extends FirebaseMessagingService{

    private static final String TAG = "FirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtils.d(TAG, "From: " + remoteMessage.getFrom());

        // Messages with an empty data map, such as notification-only ones, are ignored.
        if (remoteMessage.getData().size() > 0) {
            LogUtils.d(TAG, "Message data payload: " + remoteMessage.getData());

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            Map<String,String> data = remoteMessage.getData();

            // Only these four keys are copied; a missing key is stored as null, and every other
            // data field is dropped.
            bundle.putString("msg", data.get("msg"));
            bundle.putString("m_qid", data.get("m_qid"));
            bundle.putString("m_display", data.get("m_display"));
            bundle.putString("m_crm", data.get("m_crm"));

            intent.putExtras(bundle);

            // A null handler from the subclass discards the message.
            IGGPushMessageHandler handler = getIGGPushMessageHandler();
            if (handler != null) {
                handler.handle(intent);
            }
        }
    }

    protected abstract IGGPushMessageHandler getIGGPushMessageHandler();
}

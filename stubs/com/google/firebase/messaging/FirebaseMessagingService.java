// Stand-in for Firebase com.google.firebase.messaging.FirebaseMessagingService (message callback service).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    /** Called for each message FCM delivers. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** A delivery (action com.google.firebase.MESSAGING_EVENT): extra "from" is the sender, the other string extras the data. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            Map<String, String> data = new HashMap<>();
            for (String key : intent.getExtras().keySet()) {
                // Only "from" is left out; Firebase also keeps its own google. and gcm. keys out
                // of the data.
                if (!key.equals("from") && intent.getExtras().get(key) instanceof String) {
                    data.put(key, intent.getStringExtra(key));
                }
            }
            onMessageReceived(new RemoteMessage(intent.getStringExtra("from"), data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

// Stand-in for Google Play services com.google.android.gms.gcm.GoogleCloudMessaging: hands out one registration token per sender.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * register answers at once with a random token cached only in this process and contacts no server,
 * while the library fetches it from GCM.
 */
public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final Map<String, String> tokens = new HashMap<>();
    private static GoogleCloudMessaging instance;

    private boolean closed;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null || instance.closed) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        if (closed) {
            throw new IOException("closed");
        }
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        synchronized (tokens) {
            String key = String.join(",", senderIds);
            if (!tokens.containsKey(key)) {
                tokens.put(key, "gcm-" + UUID.randomUUID());
            }
            return tokens.get(key);
        }
    }

    public void close() {
        closed = true;
    }

    /** The "message_type" extra; a message without one is a plain message. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}

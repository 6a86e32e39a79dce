// Stand-in for Firebase com.google.firebase.iid.FirebaseInstanceId: one token for the app's run.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = "fcm-" + UUID.randomUUID();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        // Never null here; Firebase returns null until a token exists.
        return token;
    }
}

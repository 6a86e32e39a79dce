// Stand-in for Amazon Device Messaging com.amazon.device.messaging.ADMMessageHandlerBase: dispatches registration and message intents.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {
    static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    public ADMMessageHandlerBase(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (!ACTION_REGISTRATION.equals(intent.getAction())) {
            onMessage(intent);
        } else if (intent.hasExtra(EXTRA_ERROR)) {
            onRegistrationError(intent.getStringExtra(EXTRA_ERROR));
        } else if (intent.hasExtra(EXTRA_UNREGISTERED)) {
            onUnregistered(intent.getStringExtra(EXTRA_UNREGISTERED));
        } else {
            onRegistered(intent.getStringExtra(EXTRA_REGISTRATION_ID));
        }
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    protected abstract void onRegistrationError(String errorId);
}

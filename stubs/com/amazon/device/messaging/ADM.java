// Stand-in for Amazon Device Messaging com.amazon.device.messaging.ADM: registration results go to the app's handler service as intents.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.UUID;

public class ADM {
    private static String registrationId;

    private final Context context;

    public ADM(Context context) {
        this.context = context;
    }

    /** Supported on devices that carry the ADM system package. */
    public boolean isSupported() {
        try {
            context.getPackageManager().getPackageInfo("com.amazon.device.messaging", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public String getRegistrationId() {
        return registrationId;
    }

    /**
     * Registers at once with a fresh random id and never reports an error, unlike the ADM service.
     */
    public void startRegister() {
        registrationId = "adm-" + UUID.randomUUID();
        deliver(new Intent(ADMMessageHandlerBase.ACTION_REGISTRATION).putExtra(ADMMessageHandlerBase.EXTRA_REGISTRATION_ID, registrationId));
    }

    public void startUnregister() {
        String unregistered = registrationId;
        registrationId = null;
        deliver(new Intent(ADMMessageHandlerBase.ACTION_REGISTRATION).putExtra(ADMMessageHandlerBase.EXTRA_UNREGISTERED, unregistered));
    }

    private void deliver(Intent intent) {
        intent.setPackage(context.getPackageName());
        if (context.getPackageManager().resolveService(intent, 0) != null) {
            context.startService(intent);
        }
    }
}

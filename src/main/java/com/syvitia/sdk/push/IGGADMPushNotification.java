/*
 * Provides the ADM variant of the base registration flow as a lazily created singleton.
 * isSupported both checks for the ADM library class and creates the ADM client, so it has to run
 * before getPushToken or onUninitialized touch that client; the base initialize calls it first.
 */
package com.syvitia.sdk.push;

import android.text.TextUtils;

import com.amazon.device.messaging.ADM;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.util.LogUtils;

public class IGGADMPushNotification extends IGGBasePushNotification{
    private static final String TAG = "ADMPush";
    private static IGGADMPushNotification instance = null;
    public static synchronized IGGADMPushNotification sharedInstance() {
        if (instance == null) {
            instance = new IGGADMPushNotification();
        }
        return instance;
    }

    private IGGADMPushNotification(){}

    private ADM adm;

    @Override
    public boolean isSupported() {
        boolean classExist = false;
        try {
            // Probing by name avoids loading ADM when the library is absent; a missing class is
            // logged and reported as unsupported.
            Class.forName("com.amazon.device.messaging.ADM");
            classExist = true;
        } catch (ClassNotFoundException ex) {
            LogUtils.e(TAG, "", ex);
        }

        if (classExist) {
            adm = new ADM(context);
            return adm.isSupported();
        } else {
            return false;
        }
    }

    @Override
    protected String getPushToken() {
        String registrationId = adm.getRegistrationId();
        if(TextUtils.isEmpty(registrationId)){
            // Registration starts asynchronously and this call still returns the empty id, so the
            // base skips the server call; the id arrives later through the intent service's
            // onRegistered.
            adm.startRegister();
        }
        return registrationId;
    }

    @Override
    protected String getPushType() {
        return IGGPushType.ADM.toString();
    }

    @Override
    public void onUninitialized() {
        if(adm.getRegistrationId()!=null){
            adm.startUnregister();
        }
    }

    @Override
    protected void onNeedReregister() {
        // Reads the IGGID from the current session rather than the one kept from the last
        // initialize.
        initialize(IGGSession.currentSession.getIGGId());
    }
}

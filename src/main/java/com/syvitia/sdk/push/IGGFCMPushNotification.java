/*
 * Provides the FCM variant of the base registration flow as a lazily created singleton. Support
 * depends on Google Play services, the token comes from FirebaseInstanceId, and uninitialize has
 * no client to release.
 */
package com.syvitia.sdk.push;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.util.LogUtils;

public class IGGFCMPushNotification extends IGGBasePushNotification {
    private static final String TAG = "FCMPush";

    private static IGGFCMPushNotification instance = null;

    public static synchronized  IGGFCMPushNotification sharedInstance() {
        if (instance == null) {
            instance = new IGGFCMPushNotification();
        }
        return instance;
    }

    private IGGFCMPushNotification() {
    }

    @Override
    public boolean isSupported() {
        int statusCode = 9;//default: service invalid
        try {
            statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        // If the availability check throws, the preset non-success code remains, so the device
        // counts as unsupported.
        if (statusCode != ConnectionResult.SUCCESS) {
            LogUtils.w(TAG, "This device FCM is not supported. No valid Google Play Services APK found");
            return false;
        }
        return true;
    }

    @Override
    protected String getPushToken() {
        String registrationId = null;
        try {
            // The token can be null before Firebase has issued one; the base then skips
            // registration, and the token comes later through IGGFCMInstanceIDService.
            registrationId = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return registrationId;
    }

    @Override
    protected String getPushType() {
        return IGGPushType.FCM.toString();
    }

    @Override
    protected void onNeedReregister() {
        // Reads the IGGID from the current session rather than the one kept from the last
        // initialize.
        initialize(IGGSession.currentSession.getIGGId());
    }

    @Override
    public void onUninitialized() {
    }
}

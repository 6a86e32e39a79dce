/*
 * Provides the GCM variant of the base registration flow as a lazily created singleton.
 * isSupported requires Google Play services and then GCMRegistrar's device and manifest checks.
 * getPushToken registers with the SDK's GCM sender id and keeps the GoogleCloudMessaging client,
 * which onUninitialized closes.
 */
package com.syvitia.sdk.push;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.util.LogUtils;

@Deprecated
public class IGGGCMPushNotification extends IGGBasePushNotification {
    private static final String TAG = "GCMPush";

    private static IGGGCMPushNotification instance = null;
    private GoogleCloudMessaging gcm;
    private IGGGCMPushNotification() {
    }

    public static synchronized IGGGCMPushNotification sharedInstance() {
        if (instance == null) {
            instance = new IGGGCMPushNotification();
        }
        return instance;
    }

    @Override
    public boolean isSupported() {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            LogUtils.i(TAG, "This device GCM is not supported. No valid Google Play Services APK found");
            return false;
        }

        boolean supported = false;

        // A failed device check leaves supported false; the manifest check still runs and can only
        // clear the result, so both checks have to pass.
        try {
            GCMRegistrar.checkDevice(context);
            supported = true;
        } catch (UnsupportedOperationException e) {
            LogUtils.e(TAG, "GCM does not been supported by this device, package com.google.android.gsf not found");
        } catch (Exception e) {
            LogUtils.e(TAG, "GCMRegistrar checkDevice Exception:" + e.getMessage());
        }

        try {
            GCMRegistrar.checkManifest(context);
        } catch (IllegalStateException e) {
            supported = false;
            LogUtils.e(TAG, "GCMRegistrar checkManifest IllegalStateException:" + e.getMessage());
        } catch (Exception e) {
            supported = false;
            LogUtils.e(TAG, "GCMRegistrar checkManifest Exception:" + e.getMessage());
        }

        return supported;
    }

    @Override
    public void initialize(String iggId) {
        super.initialize(iggId);
    }

    @Override
    public void onUninitialized() {
        // Closes the client that getPushToken created, so a token must have been requested first.
        gcm.close();
    }

    @Override
    protected String getPushToken() {
        // Starts empty rather than null, so a failed register returns "" and the base skips the
        // server call.
        String registrationId = "";
        try {
            gcm = GoogleCloudMessaging.getInstance(context);
            String senderId = IGGSDKFundamental.sharedInstance().getGCMSenderId();
            // register is a blocking network call, and it runs on whatever thread called
            // initialize.
            registrationId = gcm.register(senderId);
        } catch (Exception e) {
            LogUtils.e(TAG, "gcmRegisterDevice Error :"+e.getMessage());
        }
        return registrationId;
    }

    @Override
    protected String getPushType() {
        return IGGPushType.GCM.toString();
    }

    @Override
    protected void onNeedReregister() {
        // Reads the IGGID from the current session rather than the one kept from the last
        // initialize.
        initialize(IGGSession.currentSession.getIGGId());
    }
}

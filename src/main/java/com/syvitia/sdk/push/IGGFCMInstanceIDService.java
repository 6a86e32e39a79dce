/*
 * Sends each refreshed FCM token, with the device's ADID, to the FCM push singleton once a session
 * with an IGGID exists.
 */
package com.syvitia.sdk.push;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.util.LogUtils;

public class IGGFCMInstanceIDService extends FirebaseInstanceIdService{
    private final static String TAG = "FCMInstanceIDService";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        LogUtils.d(TAG, "Refreshed token: " + refreshedToken);
        register(refreshedToken);
    }

    private void register(String token){
        LogUtils.d(TAG, "register token: " + token);
        // Without a session IGGID the token is dropped; the singleton also refuses to register
        // until it has been initialized.
        if(IGGSession.currentSession == null || IGGSession.currentSession.getIGGId() == null){
            return;
        }
        String ADID = IGGIdsManager.sharedInstance().getADID();
        LogUtils.d(TAG, "ADID:"+ADID);
        IGGFCMPushNotification.sharedInstance().register(token, ADID);
    }
}

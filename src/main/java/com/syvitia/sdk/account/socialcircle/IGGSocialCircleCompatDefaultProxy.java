/*
 * Default proxy installed by the IGGSocialCircle constructor, reading the device id, secret key
 * and application context from the IGGSDKFundamental singleton and the session from
 * IGGSession.currentSession afresh on every call.
 */
package com.syvitia.sdk.account.socialcircle;

import android.content.Context;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;

public class IGGSocialCircleCompatDefaultProxy implements IGGSocialCircleCompatProxy {

    @Override
    public String getDeviceId() {
        return IGGSDKFundamental.sharedInstance().getDeviceRegisterId().toGuestDeviceId();
    }

    @Override
    public String getPrivateKey() {
        return IGGSDKFundamental.sharedInstance().getSecretKey();
    }

    @Override
    public Context getContext() {
        return IGGSDKFundamental.sharedInstance().getApplication();
    }

    @Override
    public IGGSession playerSession() {
        return IGGSession.currentSession;
    }
}

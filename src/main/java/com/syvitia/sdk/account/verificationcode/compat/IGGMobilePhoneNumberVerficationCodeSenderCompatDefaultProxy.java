/*
 * Supplies the settings the phone verification code sender needs by reading shared objects on each
 * call: the secret key, game id and HTTPS flag come from the IGGSDKFundamental singleton, and the
 * access key comes from the current IGGSession.
 */
package com.syvitia.sdk.account.verificationcode.compat;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;

/**
 * 账号功能属性默认获取类，从其他类获取属性
 */
public class IGGMobilePhoneNumberVerficationCodeSenderCompatDefaultProxy implements IGGMobilePhoneNumberVerficationCodeSenderCompatProxy {

    @Override
    public String getSecretKey() {
        return IGGSDKFundamental.sharedInstance().getSecretKey();
    }

    @Override
    public String getAccesskey() {
        // Reads the static current session at call time, so IGGSession.currentSession must be
        // non-null before this is called.
        return IGGSession.currentSession.getAccesskey();
    }

    @Override
    public String getGameId() {
        return IGGSDKFundamental.sharedInstance().getGameId();
    }

    @Override
    public boolean isCGIApiUseHttps() {
        return IGGSDKFundamental.sharedInstance().isUMSTransportSecurityEnabled();
    }
}

/*
 * Supplies the email verification code sender with its request values: the secret key and game id
 * come from the shared SDK fundamental instance, and the access key from the session returned by
 * restoreAsCurrent.
 */
package com.syvitia.sdk.account.emailauthentication.compat;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;

public class IGGEmailVerficationCodeSenderCompatDefaultProxy implements IGGEmailVerficationCodeSenderCompatProxy {

    @Override
    public String getSecretKey() {
        return IGGSDKFundamental.sharedInstance().getSecretKey();
    }

    @Override
    public String getAccesskey() {
        return IGGSession.restoreAsCurrent().getAccesskey();
    }

    @Override
    public String getGameId() {
        return IGGSDKFundamental.sharedInstance().getGameId();
    }
}

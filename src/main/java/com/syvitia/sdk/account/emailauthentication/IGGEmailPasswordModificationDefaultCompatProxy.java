/*
 * Supplies the game id, the current session's access key and the default locale's language code,
 * which the password modification dialog puts into its page URL.
 */
package com.syvitia.sdk.account.emailauthentication;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;

import java.util.Locale;

public class IGGEmailPasswordModificationDefaultCompatProxy implements IGGEmailPasswordDialogCompatProxy {
    @Override
    public String getGameId() {
        return IGGSDKFundamental.sharedInstance().getGameId();
    }

    @Override
    public String getAccessKey() {
        // Sent as the signed_key parameter of the change-password page.
        return IGGSession.currentSession.getAccesskey();
    }

    @Override
    public String getLang() {
        return Locale.getDefault().getLanguage();
    }

}

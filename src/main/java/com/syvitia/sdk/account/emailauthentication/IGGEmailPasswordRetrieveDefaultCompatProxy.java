/*
 * Supplies the game id and the default locale's language for the reset-password page; getAccessKey
 * returns null, and the retrieve dialog's URL never asks for an access key.
 */
package com.syvitia.sdk.account.emailauthentication;

import com.syvitia.sdk.IGGSDKFundamental;

import java.util.Locale;

public class IGGEmailPasswordRetrieveDefaultCompatProxy implements IGGEmailPasswordDialogCompatProxy {
    @Override
    public String getGameId() {
        return IGGSDKFundamental.sharedInstance().getGameId();
    }

    @Override
    public String getLang() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public String getAccessKey() {
        return null;
    }
}

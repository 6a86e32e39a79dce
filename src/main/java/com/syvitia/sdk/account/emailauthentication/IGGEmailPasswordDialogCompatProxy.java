package com.syvitia.sdk.account.emailauthentication;

/** Supplies the values the email password web pages are opened with. */
public interface IGGEmailPasswordDialogCompatProxy {
    String getGameId();

    String getAccessKey();

    /**
     * The language code the pages are shown in.
     */
    String getLang();
}

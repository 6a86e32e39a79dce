package com.syvitia.sdk.account.emailauthentication.compat;

/** Supplies the keys the email verification code requests use. */
public interface IGGEmailVerficationCodeSenderCompatProxy {
    String getSecretKey();

    /**
     * Read by the code requests, along with the secret key and game id.
     */
    String getAccesskey();

    String getGameId();
}

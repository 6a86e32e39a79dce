package com.syvitia.sdk.account.verificationcode.compat;

/** Supplies the keys the phone verification code requests use. */
public interface IGGMobilePhoneNumberVerficationCodeSenderCompatProxy {
    String getSecretKey();

    String getAccesskey();

    String getGameId();

    /**
     * Whether the code requests are made over HTTPS.
     */
    boolean isCGIApiUseHttps();
}

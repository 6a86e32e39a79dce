package com.syvitia.sdk.account.mobilephonenumberauthentication;

/** Supplies the keys the phone number authentication requests use. */
public interface IGGMobilePhoneNumberAuthenticationCompatProxy {
	String getGameId();

	String getSecretKey();

	String getAccessKey();

	/**
	 * Whether the phone number requests are made over HTTPS.
	 */
	boolean isCGIApiUseHttps();
}

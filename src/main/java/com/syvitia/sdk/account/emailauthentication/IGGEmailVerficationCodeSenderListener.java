package com.syvitia.sdk.account.emailauthentication;

import com.syvitia.sdk.error.IGGException;

/** Told when sending an email verification code has finished; the result is null on error. */
public interface IGGEmailVerficationCodeSenderListener {
	/**
	 * Read the countdown only when the exception has not occurred.
	 */
	void onSend(IGGException exception, IGGEmailVerficationCodeSenderResult result);
}

package com.syvitia.sdk.account.emailauthentication;

import com.syvitia.sdk.error.IGGException;

/** Told when resetting the email password has finished. */
public interface IGGEmailPasswordResetListener {
	/**
	 * Check isOccurred on the exception to tell success from failure.
	 */
	void onResult(IGGException exception);
}

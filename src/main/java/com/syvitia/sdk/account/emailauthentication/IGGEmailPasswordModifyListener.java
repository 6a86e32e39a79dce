package com.syvitia.sdk.account.emailauthentication;

import com.syvitia.sdk.error.IGGException;

/** Told when modifying the email password has finished. */
public interface IGGEmailPasswordModifyListener {
	/**
	 * Check isOccurred on the exception to tell success from failure.
	 */
	void onResult(IGGException exception);
}

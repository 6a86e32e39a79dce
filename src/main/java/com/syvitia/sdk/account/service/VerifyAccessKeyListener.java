package com.syvitia.sdk.account.service;

import com.syvitia.sdk.error.IGGException;

/** Result of /client/access_token: whether the key is valid, with the response's data JSON. */
public interface VerifyAccessKeyListener {
	/**
	 * isValid tells a rejected key apart from a request that failed.
	 */
	void onComplete(IGGException exception, boolean isValid, String data);
}

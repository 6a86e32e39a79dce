package com.syvitia.sdk.account.service;

import com.syvitia.sdk.error.IGGException;

/** Result of /client/member: the response's data JSON. */
public interface AccountInfoListener {
	/**
	 * data is the raw JSON string, and callers parse it themselves.
	 */
	void onComplete(IGGException exception, String data);
}

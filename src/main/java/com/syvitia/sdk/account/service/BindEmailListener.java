package com.syvitia.sdk.account.service;

import com.syvitia.sdk.error.IGGException;

/** Result of binding an email: whether it is bound, and the bound email. */
public interface BindEmailListener {
	/**
	 * Check the exception before reading isBound and email.
	 */
	void onBind(IGGException exception, boolean isBound, String email);
}

package com.syvitia.sdk.account.service;

import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.error.IGGException;

/** Result of /client/binding/platform: the IGG id already bound (code 12204) or the new binding. */
public interface BindThirdPartyAccountListener {
	/**
	 * boundIGGID names the account already bound when the server answers with code 12204.
	 */
	void onComplete(IGGException exception, String boundIGGID, IGGUserBindingProfile profile);
}

package com.syvitia.sdk.account.verificationcode;

import com.syvitia.sdk.account.verificationcode.bean.IGGMobilePhoneNumberVerficationCodeResult;
import com.syvitia.sdk.error.IGGException;

/** Told when sending a phone verification code has finished. */
public interface IGGMobilePhoneNumberVerficationCodeSendListener {
	/**
	 * Check the exception before reading the result.
	 */
	void onSendFinish(IGGException exception, IGGMobilePhoneNumberVerficationCodeResult result);
}

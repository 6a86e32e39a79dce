/*
 * Carries the resend countdown in seconds and builds a fresh countdown timer from it on request.
 */
package com.syvitia.sdk.account.mobilephonenumberauthentication.bean;

import com.syvitia.sdk.account.mobilephonenumberauthentication.IGGMobilePhoneNumberVerficationCodeResendingCountdownTimer;

public class IGGMobilePhoneNumberVerficationCodeResult {

	private int countdown;

	public IGGMobilePhoneNumberVerficationCodeResult(int countdown) {
		this.countdown = countdown;
	}

	public int getCountdown() {
		return countdown;
	}

	public IGGMobilePhoneNumberVerficationCodeResendingCountdownTimer getCountdownTimer() {
		// Seconds times 1000 gives milliseconds; a countdown of 0 gives 0, so start() calls
		// onFinish at once.
		return new IGGMobilePhoneNumberVerficationCodeResendingCountdownTimer(
				this.countdown * 1000);
	}

}

package com.syvitia.sdk.account.emailauthentication;

/** The result of sending an email verification code: seconds before a new code may be requested. */
public class IGGEmailVerficationCodeSenderResult {
	private int countdown;

	public int getCountdown() {
		return countdown;
	}

	public void setCountdown(int countdown) {
		this.countdown = countdown;
	}

	/** A new timer over the countdown, in milliseconds. */
	public IGGEmailVerficationCodeResendingCountdownTimer getCountdownTimer() {
		// Seconds become milliseconds as a long, so 60 gives 60000. Each call builds a new timer.
		return new IGGEmailVerficationCodeResendingCountdownTimer(countdown * 1000L);
	}
}

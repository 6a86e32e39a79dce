package com.syvitia.sdk.account.mobilephonenumberauthentication;

import android.os.CountDownTimer;

import com.syvitia.util.LogUtils;

public class IGGMobilePhoneNumberVerficationCodeResendingCountdownTimer {
	private static final String TAG = "MPNVerficationCode";
	private InternalCountDownTimer timer; 
	private boolean isStarting;
	private long millisInFuture;
	IGGMobilePhoneNumberVerficationCodeResendingCountdownTimerListener listener;

	/**
	 * @param millisInFuture The number of millis.
	 */
	public IGGMobilePhoneNumberVerficationCodeResendingCountdownTimer(long millisInFuture) {
		this.millisInFuture = millisInFuture;
		LogUtils.w(TAG,"millisInFuture:" + millisInFuture);
		isStarting = false;
		// The timer is built here with one-second ticks, and again by start() after an early
		// stop(); one instance counts down only once.
		timer = new InternalCountDownTimer(millisInFuture, 1000);
	}

	/**
	 * Start the count down.
	 * 
	 * @param listener Receiving count down event
	 */
	public synchronized void start(
			IGGMobilePhoneNumberVerficationCodeResendingCountdownTimerListener listener) {
		// A second start() is ignored, even after the timer has finished or been stopped, so the
		// first listener is the one that is kept.
		if (isStarting) {
			return;
		}
		isStarting = true;
		this.listener = listener;

		// Check whether the count down time is too short (less than 1 second),
		// throw the event directly.
		if (this.millisInFuture < 1000) {
			LogUtils.w(TAG,"millisInFuture < 1000");
			listener.onFinish();
			return;
		}
		// If stop() has already run, timer is null here and is created again.
		if (timer == null) timer = new InternalCountDownTimer(millisInFuture, 1000);
		timer.start();
	}

	/**
	 * Stop the count down timer. You need to manually stop the timer unless the
	 * time is over.
	 */
	public void stop() {
		synchronized (this) {
			if (timer != null) {
				LogUtils.i(TAG,"timer.cancel()");
				timer.cancel();
				timer = null;
			}
		}
	}

	/**
	 * The listener to receive a count down event.
	 *
	 */
	public static interface IGGMobilePhoneNumberVerficationCodeResendingCountdownTimerListener {

		public void onTick(long millisUntilFinished);

		public void onFinish();
	}

	private class InternalCountDownTimer extends CountDownTimer {

		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive
		 *            {@link #onTick(long)} callbacks.
		 */
		public InternalCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			LogUtils.i(TAG,"finish");
			// Stops and drops the timer before notifying, so a stop() from inside the listener
			// does nothing more.
			IGGMobilePhoneNumberVerficationCodeResendingCountdownTimer.this.stop();
			listener.onFinish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			LogUtils.i(TAG,"timer run......");
			listener.onTick(millisUntilFinished);
		}

	}
}

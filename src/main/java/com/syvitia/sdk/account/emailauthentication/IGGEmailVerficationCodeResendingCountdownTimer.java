package com.syvitia.sdk.account.emailauthentication;

import android.os.CountDownTimer;

import com.syvitia.util.LogUtils;

/**
 * Countdown before the email verification code can be requested again.
 * <p> The countdown itself is run by an inner class derived from the class CountDownTimer.</p>
 */
public class IGGEmailVerficationCodeResendingCountdownTimer {
    private static final String TAG = "EmailVerficationCode";
    private long millisInFuture;
    IGGEmailVerficationCodeResendingCountdownTimerListener listener;
    private InternalCountDownTimer timer;
    /**
     * Set on the first start and never cleared, so each instance counts down at most once.
     */
    private boolean isStarting;

    /**
     * Constructor
     *
     * @param millisInFuture The number of millis from the call to
     *                       {@link #start(IGGEmailVerficationCodeResendingCountdownTimerListener)}
     *                       until the countdown is done and the listener's onFinish is called.
     */
    public IGGEmailVerficationCodeResendingCountdownTimer(final long millisInFuture) {
        this.millisInFuture = millisInFuture;
        LogUtils.w(TAG, "millisInFuture:" + millisInFuture);
        isStarting = false;
        // Ticks are one second apart. For example, 60000 ms gives about 60 onTick calls, then
        // onFinish.
        timer = new InternalCountDownTimer(millisInFuture, 1000);
    }

    /**
     * Start countdown
     *
     * @param listener {@link IGGEmailVerficationCodeResendingCountdownTimerListener}.
     */
    public synchronized void start(final IGGEmailVerficationCodeResendingCountdownTimerListener listener) {
        // A repeat start is ignored, so the listener passed first stays in effect.
        if (isStarting) return;
        isStarting = true;
        this.listener = listener;
        // Less than one tick's worth of time finishes at once, synchronously, without starting the
        // timer.
        if (millisInFuture < 1000) {
            LogUtils.w(TAG, "millisInFuture < 1000");
            listener.onFinish(); //All over
            return;
        }
        // If stop() has already run, timer is null here and is created again.
        if (timer == null) timer = new InternalCountDownTimer(millisInFuture, 1000);
        timer.start();
    }

    /**
     * Stop countdown.
     */
    public void stop() {
        // Locks the same monitor as start, so stop cannot interleave with starting.
        synchronized (IGGEmailVerficationCodeResendingCountdownTimer.this) {
            if (timer != null) {
                LogUtils.i(TAG, "timer.cancel()");
                timer.cancel();
                timer = null;
            }
        }
    }

    public interface IGGEmailVerficationCodeResendingCountdownTimerListener {
        /**
         * Run every second of the countdown.
         *
         * @param millisUntilFinished The amount of time until finished.
         */
        void onTick(long millisUntilFinished);

        /**
         * When the countdown is completed, the call is called.
         */
        void onFinish();
    }

    private class InternalCountDownTimer extends CountDownTimer {

        public InternalCountDownTimer(final long millisInFuture, final long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            LogUtils.i(TAG, "finish");
            // Drops the timer before notifying, so a later stop() from the listener does nothing.
            stop();
            listener.onFinish();
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            LogUtils.i(TAG, "timer run......");
            listener.onTick(millisUntilFinished);
        }
    }
}

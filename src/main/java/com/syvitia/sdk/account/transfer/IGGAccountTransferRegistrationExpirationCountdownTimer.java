/*
 * Counts down to a fixed expiry Date and reports to a listener: tick with the whole seconds left
 * about once per second, then expired when the time runs out. start stores the listener and then
 * does one of three things: nothing when the expiry is null, an immediate expired call when it has
 * passed, or an Android CountDownTimer for the remaining milliseconds. stop cancels and drops that
 * timer. The inner TimeCount reads expiredAt and listener from the outer object on every callback.
 */
package com.syvitia.sdk.account.transfer;

import android.os.CountDownTimer;

import com.syvitia.util.LogUtils;

import java.util.Date;

/**
 * <p>
 * IGGAccountTransferRegistrationExpirationCountdownTimer
 * </p>
 */
public class IGGAccountTransferRegistrationExpirationCountdownTimer {

    private static final String TAG = "IGGAccountTransferRegistrationExpirationCountdownTimer";
    
    private TimeCount timer;

    private Date expiredAt;

    /**
     * Set by start; TimeCount callbacks use whichever listener the latest start stored.
     */
    IGGAccountTransferRegistrationExpirationCountdownTimerListener listener;

    /**
     * Instantiate.
     * 
     * @param expiredAt The expiration time of account transfer.
     * 
     */
    public IGGAccountTransferRegistrationExpirationCountdownTimer(Date expiredAt) {
        this.expiredAt = expiredAt;
    }

    /**
     * Start countdow timer.
     * 
     * @param listener Countdow timer listener.
     */
    public void start(IGGAccountTransferRegistrationExpirationCountdownTimerListener listener) {

        this.listener = listener;

        // A null expiry, as in registrations built from failed or looked-up replies, leaves the
        // listener stored but never called.
        if (this.expiredAt == null) {
            return;
        }

        // 当前时间
        long nowTime = System.currentTimeMillis();
        Date nowDate = new Date(nowTime);
        // If the expiry has already passed, expired is called synchronously and no timer is
        // created.
        if (this.expiredAt.before(nowDate)) {
            this.listener.expired();
            return;
        }

        // Example: an expiry 90,500 ms ahead gives a 90,500 ms timer that ticks every 1,000 ms.
        // CountDownTimer delivers its callbacks through a Handler bound to the thread that
        // constructs it, so start needs a thread with a Looper.
        long countDown = this.expiredAt.getTime() - nowDate.getTime();
        this.timer = new TimeCount(countDown, 1000);
        this.timer.start();
    }

    /**
     * Stop countdow timer.
     */
    public void stop() {

        // Synchronized because onFinish also calls stop. Clearing the field means a second stop
        // finds nothing to cancel.
        synchronized (this) {
            if (null != this.timer) {
                LogUtils.i(TAG, "timer.cancel()");
                timer.cancel();
                timer = null;
            }
        }
    }

    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // The timer is cleared before the listener is notified, so a listener that calls start
            // again from expired keeps its new timer.
            stop();
            listener.expired();
        }

        @Override
        public void onTick(long millisUntilFinished) {

            LogUtils.i(TAG, "timer run......");

            // 当前时间
            long nowTime = System.currentTimeMillis();
            Date nowDate = new Date(nowTime);
            // The cast applies to the millisecond difference before the division, and integer
            // division then truncates: 4,700 ms left reports 4.
            int left = (int) (expiredAt.getTime() - nowDate.getTime()) / 1000;
            listener.tick(left);
        }
    }
}

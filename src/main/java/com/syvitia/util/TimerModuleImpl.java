/*
 * Runs a Runnable once after a delay on a java.util.Timer; the instance is both the TimerModule
 * and the TimerTask it schedules. The Timer is cancelled once the task has run, so each instance
 * serves one schedule call.
 */
package com.syvitia.util;

import com.syvitia.sdk.service.LoadAppConfigFormServerRunnable;

import java.util.Timer;
import java.util.TimerTask;

public class TimerModuleImpl extends TimerTask implements LoadAppConfigFormServerRunnable.TimerModule {

    private Timer timer;
    private Runnable runnable;

    public TimerModuleImpl(){
        timer = new Timer();
    }


    @Override
    public void schedule(Runnable runnable, int delay) {
        this.runnable = runnable;

        // delay is in milliseconds; scheduling this same task a second time throws
        // IllegalStateException.
        timer.schedule(this, delay);
    }

    @Override
    public void cancelTask() {
        // Cancels this task and ends the Timer thread created in the constructor.
        this.cancel();
        timer.cancel();
    }

    @Override
    public void run() {
        if (runnable!=null){
            runnable.run();
        }
        // Ends the Timer thread once the one-shot run is done.
        timer.cancel();
    }
}

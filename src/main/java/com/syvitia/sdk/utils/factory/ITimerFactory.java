package com.syvitia.sdk.utils.factory;

import com.syvitia.sdk.service.LoadAppConfigFormServerRunnable;

/**
 * The interface that defines a factory creating the timers used by the framework
 *
 */
public interface ITimerFactory {

	/**
	 * Create a timer for one delayed task
	 *
	 * @return the timer
	 */
	public LoadAppConfigFormServerRunnable.TimerModule createTimerModule();
}

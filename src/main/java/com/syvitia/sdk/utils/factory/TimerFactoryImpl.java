/*
 * Supplies the default timer for a delayed task. Each createTimerModule call returns a new
 * TimerModuleImpl, so no two callers share one.
 */
package com.syvitia.sdk.utils.factory;

import com.syvitia.sdk.service.LoadAppConfigFormServerRunnable;
import com.syvitia.util.TimerModuleImpl;

/**
 * The default timer factory implementation
 *
 */
public class TimerFactoryImpl implements ITimerFactory {

	@Override
	public LoadAppConfigFormServerRunnable.TimerModule createTimerModule() {
		return new TimerModuleImpl();
	}
}

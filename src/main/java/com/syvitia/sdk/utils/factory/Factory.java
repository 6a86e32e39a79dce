package com.syvitia.sdk.utils.factory;

/**
 * The factory class for creating all framework components
 *
 */
public final class Factory {
	/**
	 * Each factory is created lazily on first get unless a setter installed one first; all access
	 * is synchronized on the class.
	 */
	private static IServiceFactory	serviceFactory;
	private static IHTTPFactory		httpFactory;
	private static ITimerFactory	timerFactory;

	/**
	 * Sets a specific service factory
	 * 
	 * @param factory the factory to set
	 */
	public static synchronized void setServiceFactory(IServiceFactory factory) {
		// Passing null makes the next serviceFactory() call fall back to ServiceFactoryImpl.
		Factory.serviceFactory = factory;
	}

	/**
	 * Gets the service factory
	 * 
	 * @return an instance that implements the IServiceFactory interface
	 */
	public static synchronized IServiceFactory serviceFactory() {
		if (Factory.serviceFactory == null) {
			Factory.serviceFactory = new ServiceFactoryImpl();
		}
		return Factory.serviceFactory;
	}

	/**
	 * Sets a specific HTTP factory
	 * 
	 * @param factory the factory to set
	 */
	public static synchronized void setHttpFactory(IHTTPFactory factory) {
		// Passing null makes the next httpFactory() call fall back to HTTPFactoryImpl.
		Factory.httpFactory = factory;
	}

	/**
	 * Gets the HTTP factory
	 * 
	 * @return an instance that implements the IHTTPFactory interface
	 */
	public static synchronized IHTTPFactory httpFactory() {
		if (Factory.httpFactory == null) {
			Factory.httpFactory = new HTTPFactoryImpl();
		}
		return Factory.httpFactory;
	}

	/**
	 * Sets a specific Timer factory
	 * 
	 * @param factory the factory to set
	 */
	public static synchronized void setTimerFactory(ITimerFactory factory) {
		// Passing null makes the next timerFactory() call fall back to TimerFactoryImpl.
		Factory.timerFactory = factory;
	}

	/**
	 * Gets the Timer factory
	 * 
	 * @return an instance that implements the ITimerFactory interface
	 */
	public static synchronized ITimerFactory timerFactory() {
		if (Factory.timerFactory == null) {
			Factory.timerFactory = new TimerFactoryImpl();
		}
		return Factory.timerFactory;
	}
}

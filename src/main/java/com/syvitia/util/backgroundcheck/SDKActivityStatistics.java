package com.syvitia.util.backgroundcheck;

/**
 * The number of started, not yet stopped activities, kept by SDKMultiDexApplication; zero means
 * the app is in the background.
 */
public class SDKActivityStatistics {
	private static final SDKActivityStatistics instance = new SDKActivityStatistics();

	/**
	 * volatile so that a read on any thread sees the last count written by the main-thread
	 * lifecycle callbacks.
	 */
	private volatile int count = 0;

	public static SDKActivityStatistics sharedInstance() {
		return instance;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}

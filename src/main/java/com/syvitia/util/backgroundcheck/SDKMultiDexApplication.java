/*
 * Tracks how many activities are currently started: each start raises appCount, each stop lowers
 * it, and every new value is passed to the SDKActivityStatistics singleton. Before registering
 * that callback, onCreate force-loads two AsyncTask classes and only logs a failure.
 */
package com.syvitia.util.backgroundcheck;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

public class SDKMultiDexApplication extends MultiDexApplication {
	private static final String TAG = "IGGBaseApplication";
	/**
	 * Started-but-not-stopped activities, e.g. A starts (1), B starts (2), A stops (1).
	 */
	private int appCount = 0;
	@Override
	public void onCreate() {
		super.onCreate();
		fix();
		// Below Lollipop no callbacks are registered, so appCount changes only through
		// setAppCount.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

				}

				@Override
				public void onActivityStarted(Activity activity) {
					appCount++;
					SDKActivityStatistics.sharedInstance().setCount(appCount);
					Log.d(TAG, "onActivityStarted:" + appCount);
				}

				@Override
				public void onActivityResumed(Activity activity) {

				}

				@Override
				public void onActivityPaused(Activity activity) {
					Log.d(TAG, "onActivityPaused:" + appCount);
				}

				@Override
				public void onActivityStopped(Activity activity) {
					appCount--;
					SDKActivityStatistics.sharedInstance().setCount(appCount);
					Log.d(TAG, "onActivityStopped:" + appCount);
				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

				}

				@Override
				public void onActivityDestroyed(Activity activity) {

				}
			});
		}
	}
	// Loads the AsyncTask classes early, from onCreate.
	private void fix() {
		// Separate try blocks let the second load run even if the first throws, and catching
		// Throwable keeps onCreate alive.
		try {
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
			ignore.printStackTrace();
		}

		try {
			Class.forName("com.syvitia.util.AsyncTask");
		} catch (Throwable ignore) {
			ignore.printStackTrace();
		}

	}

	public int getAppCount() {
		return appCount;
	}

	/**
	 * Does not notify SDKActivityStatistics, and later starts and stops count on from this value.
	 */
	public void setAppCount(int appCount) {
		this.appCount = appCount;
	}
}

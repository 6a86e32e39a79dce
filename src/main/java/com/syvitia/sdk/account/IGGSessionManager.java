/*
 * Module singleton whose onCreate registers an observer for "service_session_has_been_expired".
 * The observer forwards it to the current session's notifySessionExpired, which rewrites the
 * stored expiry and posts "session_has_been_expired".
 */
package com.syvitia.sdk.account;

import android.content.Context;

import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.utils.modules.Module;
import com.syvitia.util.LogUtils;

public class IGGSessionManager implements Module {
	public static final String TAG = "IGGSessionManager";
	private static IGGSessionManager sInstance;

	public static IGGSessionManager getInstance() {
		if (sInstance == null) {
			sInstance = new IGGSessionManager();
		}
		return sInstance;
	}

	private IGGNotificationCenter.Observer observer = null;

	private IGGSessionManager() {

	}
	
	@Override
	public void onInitSDKFinish() {
	}
	
	@Override
	public void onCreate(Context context) {

		observer = new IGGNotificationCenter.Observer() {
			@Override
			public void onNotification(IGGNotification notification) {
				LogUtils.d(TAG, "notifySessionExpired");
				// With no current session the notification is only logged, and nothing is stored
				// or posted.
				if (IGGSession.currentSession != null) {
					IGGSession.currentSession.notifySessionExpired();
				} else {
					LogUtils.d(TAG, "IGGSession.currentSession is null.");
				}
			}
		};

		// Registered only in onCreate, so expiry notifications are forwarded only after the module
		// has been created.
		IGGNotificationCenter.sharedInstance().addObserver("service_session_has_been_expired", observer);

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void processAsync() {

	}

	@Override
	public void onIGGIdChange(String oldIGGId, String newIGGId) {
	}

	@Override
	public void onGameIdChange(String oldGameId, String newGameId) {

	}
}

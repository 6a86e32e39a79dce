package com.syvitia.sdk.account.socialcircle;

import android.content.Context;

import com.syvitia.sdk.account.IGGSession;

/** Supplies the device id, secret key, context and player session the social circle uses. */
public interface IGGSocialCircleCompatProxy {
	String getDeviceId();

	String getPrivateKey();

	Context getContext();

	/**
	 * The session of the player who registers friends and looks for suggestions.
	 */
	IGGSession playerSession();
}

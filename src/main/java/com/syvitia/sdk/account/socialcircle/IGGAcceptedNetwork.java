package com.syvitia.sdk.account.socialcircle;

/** A third-party network friends come from; its name is the platform type sent to the server. */
public class IGGAcceptedNetwork {
	/**
	 * Sent as the platform type, so it must match a type name the server accepts.
	 */
	public String name;
}

package com.syvitia.sdk.account.socialcircle;

import com.syvitia.sdk.error.IGGException;

import java.util.List;

/** Told when registering friends or finding people the player may know has finished. */
public interface IGGSocialCircleListener {
	void onRegisteringFinished(IGGException exception);

	/**
	 * Check the exception before reading the suggestions.
	 */
	void onFindingFinished(IGGException exception, List<IGGSocialCircleSuggestion> suggestions);
}

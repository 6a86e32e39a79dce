package com.syvitia.sdk.account.service;

import com.syvitia.sdk.error.IGGException;

import java.util.List;

/** Result of /client/member/binding: one JSON string for each binding. */
public interface CheckBoundResultListener {
	/**
	 * Each entry is one binding as a raw JSON string, and the caller parses it.
	 */
	void onComplete(IGGException exception, List<String> profiles);
}

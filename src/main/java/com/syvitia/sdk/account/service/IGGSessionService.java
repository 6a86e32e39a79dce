/*
 * Holds only a log tag; it defines no behaviour yet.
 */
package com.syvitia.sdk.account.service;

public class IGGSessionService {
	/** 日志标签 */
	private static final String TAG = "IGGSessionService";
}

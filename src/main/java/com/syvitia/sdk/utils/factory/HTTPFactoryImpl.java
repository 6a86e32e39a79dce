package com.syvitia.sdk.utils.factory;

import com.syvitia.sdk.service.interceptors.EventCollectionLogInterceptor;
import com.syvitia.sdk.service.network.http.HTTPClient;
import com.syvitia.sdk.service.network.http.HTTPClientImpl;

/**
 * The default HTTP factory implementation
 *
 */
public class HTTPFactoryImpl implements IHTTPFactory {

	/**
	 * Each call builds a fresh client, so interceptors never pile up on a shared instance.
	 */
	@Override
	public HTTPClient createHTTPClient() {
		HTTPClient client = new HTTPClientImpl();
		// API failures of every client are reported to event collection.
		client.addHTTPInterceptor(new EventCollectionLogInterceptor());
		return client;
	}
}

package com.syvitia.sdk.utils.factory;

import com.syvitia.sdk.service.network.http.HTTPClient;

/**
 * The interface that defines a factory that creates the HTTP clients
 *
 */
public interface IHTTPFactory {

	/**
	 * Create an HTTP client
	 *
	 * @return the HTTP client
	 */
	public HTTPClient createHTTPClient();
}

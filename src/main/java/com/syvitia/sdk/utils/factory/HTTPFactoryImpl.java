package com.syvitia.sdk.utils.factory;

import com.syvitia.sdk.service.network.http.HTTPClient;
import com.syvitia.sdk.service.network.http.HTTPClientImpl;

/**
 * The default HTTP factory implementation
 *
 */
public class HTTPFactoryImpl implements IHTTPFactory {

	@Override
	public HTTPClient createHTTPClient() {
		return new HTTPClientImpl();
	}
}

/*
 * Default IServiceFactory: each call builds a new IGGService or CGIService, so no service object
 * is shared between callers.
 */
package com.syvitia.sdk.utils.factory;

import com.syvitia.sdk.service.request.cgi.CGIService;
import com.syvitia.sdk.service.request.cgi.ICGIService;
import com.syvitia.sdk.service.request.general.IGGService;
import com.syvitia.sdk.service.request.general.IService;

/**
 * The default service factory implementation
 * 
 */
public class ServiceFactoryImpl implements IServiceFactory {

	@Override
	public IService createService() {
		return new IGGService();
	}

	@Override
	public ICGIService createCGIService() {
		return new CGIService();
	}

}

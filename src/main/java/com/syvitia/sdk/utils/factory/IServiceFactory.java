package com.syvitia.sdk.utils.factory;

import com.syvitia.sdk.service.request.cgi.ICGIService;
import com.syvitia.sdk.service.request.general.IService;

/**
 * The interface that defines a service factory that creates all service components
 *
 */
public interface IServiceFactory {
	
	/**
	 * Create a general service
	 * 
	 * @return the general service
	 */
	public IService createService();
	
	/**
	 * Create a CGI service
	 * 
	 * @return the CGI service
	 */
	public ICGIService createCGIService();
	
}

/*
 * Declares the contract for an HTTP client in which each request method returns an HTTPCall and
 * reports its outcome through one of the nested listener interfaces. Overloads differ by verb
 * (GET, form POST, JSON POST, file upload, file download), by which timeouts and retry flag the
 * caller passes, and by listener type. The listener type decides what the caller gets back: a
 * status code, response headers, an eTag, a downloaded file or a whole HTTPResponse.
 */
package com.syvitia.sdk.service.request.general;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.HTTPCall;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IService {

	/**
	 * Default timeout values that implementations can use when an overload takes no timeout
	 * argument.
	 */
	public static final int CONNECTION_TIMEOUT_DELAY = 15000;
	public static final int SO_TIMEOUT_DELAY = 15000;
	
	public void addHTTPInterceptor(HTTPInterceptor interceptor);

	/**
	 * The shouldRetry overload just below lets the caller set the retry choice that this overload
	 * leaves to the implementation.
	 */
	public HTTPCall getRequest(String url, HashMap<String, String> params, int connectionTimeout, int soTimeout, HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener listener);
	
	public HTTPCall getRequest(String url, HashMap<String, String> params, int connectionTimeout, int soTimeout, boolean shouldRetry, HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener listener);
	
	/**
	 * Reports response headers along with the body, unlike the GeneralRequestListener overloads,
	 * which report the status code.
	 */
	public HTTPCall getRequest(String url, HashMap<String, String> params, int soTimeout, HTTPRequestHeadersDelegate headersDelegate, HeadersRequestListener listener);
	
	/**
	 * Keeps its name as spelled; it is the header-reporting GET with a single timeout and no retry
	 * flag.
	 */
	public HTTPCall getRequestWithourRetry(String url, HashMap<String, String> params, int timeout, HTTPRequestHeadersDelegate headersDelegate, HeadersRequestListener listener);
	
	public HTTPCall getRequest(String url, HashMap<String, String> params, HTTPRequestHeadersDelegate headersDelegate, HeadersRequestListener listener);
	
	/**
	 * Takes the eTag from an earlier response so the listener can be told, through
	 * canUseLocalCache, whether a locally stored copy still applies.
	 */
	public HTTPCall getRequest(String url, HashMap<String, String> params, String eTag, HTTPRequestHeadersDelegate headersDelegate, GetRequestWithETagListener listener);
	
	public HTTPCall getRequest(String url, HashMap<String, String> params, HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener listener);
	
	public HTTPCall getRequest(String url, HashMap<String, String> params, String eTag, GetRequestWithETagListener listener);
	
	
	public HTTPCall postRequest(String url, HashMap<String, String> params, int connectionTimeout, int soTimeout, HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener listener);
	
	public HTTPCall postRequest(String url, HashMap<String, String> params, int soTimeout, HTTPRequestHeadersDelegate headersDelegate, PostRequestListener listener);
	
	public HTTPCall postRequest(String url, HashMap<String, String> params, HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener listener);
	
	/**
	 * Adds fileParams, which maps a form field name to the file sent under it, alongside the plain
	 * string params.
	 */
	public HTTPCall postRequest(String url, HashMap<String, String> params, HashMap<String, File> fileParams, int soTimeout, HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener listener);
	
	public HTTPCall postJSONRequest(String url, String jsonParams, int soTimeout, GeneralRequestListener listener);
	
	public HTTPCall postJSONRequest(String url, String jsonParams, GeneralRequestListener listener);
	
	/**
	 * Names the uploaded file with name and filePath; url2Upload is a second address given next to
	 * url.
	 */
	public HTTPCall postFileRequest(String url, String name, String filePath, String url2Upload, HashMap<String, String> params, HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener listener);
	
	/**
	 * Writes the downloaded content under directory using filename, and returns the File and the
	 * eTag through DownloadRequestListener.
	 */
	public HTTPCall downloadFileRequest(String url, String directory, String filename, HTTPRequestHeadersDelegate headersDelegate, DownloadRequestListener listener);
	
	public interface GeneralRequestListener {
		/**
		 * exception carries the failure; statusCode and jsonResponse carry the server's answer.
		 */
		public void onGeneralRequestFinished(IGGException exception, Integer statusCode, String jsonResponse);
	}
	
	public interface HeadersRequestListener {
		public void onHeadersRequestFinished(IGGException exception, Map<String, List<String>> headers, String jsonResponse);
	}
	
	public interface DownloadRequestListener {
		/**
		 * Gives the eTag so that it can be passed to a later eTag GET.
		 */
		public void onDownloadRequestFinished(IGGException exception, String eTag, File downloadedFile);
	}
	
	public interface PostRequestListener {
		/**
		 * Gives the raw HTTPResponse instead of a decoded string.
		 */
		public void onFinished(IGGException exception, HTTPResponse response);
	}
	
	public interface GetRequestWithETagListener {
		/**
		 * canUseLocalCache comes with json and eTag so the caller can choose between cached data
		 * and the new body.
		 */
		public void onFinished(IGGException exception, boolean canUseLocalCache, String json, String eTag);
	}
}

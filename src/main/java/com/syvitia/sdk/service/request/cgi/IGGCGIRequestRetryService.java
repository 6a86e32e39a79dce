/*
 * Wraps an ICGIService from the factory so that a failed CGI request is tried again at other
 * addresses before the caller hears back. Each of the six public request methods starts a chain of
 * up to four attempts by nesting RetryCallback objects. The first attempt uses the given URL with
 * 5000 ms connect and read timeouts. Attempts 2, 3 and 4 use addresses from retryURL with 3000,
 * 5000 and 3000 ms. Every attempt reports to handleResponse, which either runs the next link or
 * delivers the result. The last link carries a null retry callback, so its outcome reaches the
 * caller.
 */
package com.syvitia.sdk.service.request.cgi;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.util.LogUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IGGCGIRequestRetryService {
	private static final String TAG = "RequestRetry";
	/**
	 * Obtained once from the factory and used by every attempt of every chain.
	 */
	private ICGIService service;

	/**
	 * Starts true. It is read on each response, not fixed per chain, so turning it off mid-chain
	 * stops retrying at the next failure.
	 */
	private boolean isUseRetry;

	public IGGCGIRequestRetryService() {
		this.service = Factory.serviceFactory().createCGIService();
		this.isUseRetry=true;
	}
	
//CGIPostRequestForUnFlatStruct
	public void postCGIRequestForUnflatStruct(String url,final HashMap<String, String> params,
			final HashMap<String, String> headerParams, final CGIResponseCallback callback) {
		// The nested callbacks read from the outside in. A failure of attempt 1 runs the outer
		// retry, which sends attempt 2 with a callback for attempt 3, and so on. Each retry
		// receives the URL of the attempt that just failed, so retryURL rewrites the previous
		// address. headerParams is captured from this first call. If all four attempts fail, the
		// caller gets the error of attempt 4.
		this.postCGIRequestForUnflatStruct(url, params, headerParams, 5000, 5000,
				callback, new RetryCallback() {

					@Override
					public void retry(String url,final HashMap<String, String> params,
							final CGIResponseCallback callback) {
						postCGIRequestForUnflatStruct(retryURL(url,2), params,
								headerParams, 3000, 3000, callback,
								new RetryCallback() {

									@Override
									public void retry(String url,final HashMap<String, String> params,
											final CGIResponseCallback callback) {
										postCGIRequestForUnflatStruct(retryURL(url,3),params,
												headerParams, 5000, 5000, callback,
												new RetryCallback() {

													@Override
													public void retry(
															String url,final HashMap<String, String> params,
															CGIResponseCallback callback) {
														// A null retry callback makes this the last attempt
														// of the chain.
														postCGIRequestForUnflatStruct(retryURL(url,4),params,
																headerParams,
																3000, 3000,
																callback, null);
													}
												});
									}
								});
					}
				});
	}

	/**
	 * Goes through the service's six-argument post, which in CGIService uses the general parser,
	 * so the callback gets the whole parsed body.
	 */
	private void postCGIRequestForUnflatStruct(final String url,final HashMap<String, String> params,
			final HashMap<String, String> headerParams, int connectTimeout,
			int readTimeout, final CGIResponseCallback callback,
			final RetryCallback retryCallback) {
		// Each attempt wraps the same headerParams map in a new HeadersDelegate.
		service.post(url, params,connectTimeout, readTimeout,new HeadersDelegate(headerParams),
				new CGIRequestListener() {
					@Override
					public void onCGIRequestFinished(IGGException error, JSONObject jsonObject,
							String responseString) {
						handleResponse(url, params,callback, error, jsonObject,
								responseString,retryCallback);
					}
				});
	}

	/**
	 * Exposes the caller's header map to the service; getHeaders returns the very map it was
	 * given, not a copy.
	 */
	private class HeadersDelegate implements HTTPRequestHeadersDelegate{
		private HashMap<String, String> headers;

		public HeadersDelegate(HashMap<String, String> headers) {
			this.headers = headers;
		}

		@Override
		public Map<String, String> getHeaders() {
			return headers;
		}
	}
	
//CGIPostRequestForFlatStruct
	public void postCGIRequestForFlatStruct(final String url,final HashMap<String, String> params,
			final HashMap<String, String> headerParams, final CGIResponseCallback callback) {
		
		// Same four-attempt chain and timeouts as the unflat post, but each attempt uses
		// postWithFlatStruct.
		this.postCGIRequestForFlatStruct(url,params,headerParams,5000,5000,callback,
		new RetryCallback() {
			
			@Override
			public void retry(String url,final HashMap<String, String> params,
					final CGIResponseCallback callback) {
				postCGIRequestForFlatStruct(retryURL(url,2), params,
						headerParams, 3000, 3000, callback,
						new RetryCallback() {
							
							@Override
							public void retry(String url,final HashMap<String, String> params,
									final CGIResponseCallback callback) {
								postCGIRequestForFlatStruct(retryURL(url,3), params,
										headerParams, 5000, 5000, callback,
										new RetryCallback() {
											
											@Override
											public void retry(String url,final HashMap<String, String> params,
													CGIResponseCallback callback) {
												postCGIRequestForFlatStruct(retryURL(url,4), params,
														headerParams, 3000, 3000,callback, null);
											}
										});
							}
						});
			}
		});
	}

	/**
	 * Uses postWithFlatStruct, which in CGIService delivers only the "result" object.
	 */
	private void postCGIRequestForFlatStruct(final String url,final HashMap<String, String> params,
			final HashMap<String, String> headerParams, int connectTimeout,
			int readTimeout, final CGIResponseCallback callback,
			final RetryCallback retryCallback) {

		service.postWithFlatStruct(url, params,connectTimeout, readTimeout,
				new HeadersDelegate(headerParams), new CGIRequestListener() {

					@Override
					public void onCGIRequestFinished(IGGException error,
							JSONObject jsonObject, String responseString) {
						handleResponse(url, params,callback, error, jsonObject,
								responseString,retryCallback);
					}
				});
	}

//CGIGetRequestForUnFlatStruct
	public void getCGIRequestForUnflatStruct(String url,final HashMap<String, String> params,
			final HashMap<String, String> headerParams, final CGIResponseCallback callback) {
		// Same four-attempt chain for GET through the private overload below.
		this.getCGIRequestForUnflatStruct(url, params, headerParams, 5000, 5000,
				callback, new RetryCallback() {

					@Override
					public void retry(String url,final HashMap<String, String> params,
							final CGIResponseCallback callback) {
						getCGIRequestForUnflatStruct(retryURL(url, 2), params,
								headerParams, 3000, 3000, callback,
								new RetryCallback() {

									@Override
									public void retry(String url,final HashMap<String, String> params,
											final CGIResponseCallback callback) {
										getCGIRequestForUnflatStruct(retryURL(url,3),params,
												headerParams, 5000, 5000, callback,
												new RetryCallback() {

													@Override
													public void retry(
															String url,final HashMap<String, String> params,
															CGIResponseCallback callback) {
														getCGIRequestForUnflatStruct(retryURL(url,4),params,
																headerParams,
																3000, 3000,
																callback, null);
													}
												});
									}
								});
					}
				});
	}
	
	/**
	 * Uses the plain six-argument service get, which in CGIService passes back the whole parsed
	 * body.
	 */
	private void getCGIRequestForUnflatStruct(final String url,final HashMap<String, String> params,
			final HashMap<String, String> headerParams, int connectTimeout,
			int readTimeout, final CGIResponseCallback callback, final RetryCallback retryCallback) {
		
		service.get(url, params,connectTimeout, readTimeout,
				new HeadersDelegate(headerParams), new CGIRequestListener() {

					@Override
					public void onCGIRequestFinished(IGGException error,
							JSONObject jsonObject, String responseString) {
						handleResponse(url, params,callback, error, jsonObject,
								responseString,retryCallback);
					}
				});
	}
	
//CGIGetRequestForFlatStruct
	public void getCGIRequestForFlatStruct(final String url,final HashMap<String, String> params,
			final HashMap<String, String> headerParams, final CGIResponseCallback callback) {
		// Same four-attempt chain, each attempt going through getWithUnflatStruct.
		this.getCGIRequestForFlatStruct(url, params, headerParams, 5000, 5000,
				callback, new RetryCallback() {
					
					@Override
					public void retry(String url,final HashMap<String, String> params,
							final CGIResponseCallback callback) {
						getCGIRequestForFlatStruct(retryURL(url, 2), params,
								headerParams, 3000, 3000, callback,
								new RetryCallback() {
									
									@Override
									public void retry(String url,final HashMap<String, String> params,
											final CGIResponseCallback callback) {
										getCGIRequestForFlatStruct(retryURL(url, 3), params,
												headerParams, 5000, 5000, callback,
												new RetryCallback() {
													
													@Override
													public void retry(
															String url,final HashMap<String, String> params,
															CGIResponseCallback callback) {
														getCGIRequestForFlatStruct(retryURL(url, 4), params,
																headerParams, 3000, 3000,callback,null);
													}
												});
									}
								});
					}
				});
	}
	
	/**
	 * Calls getWithUnflatStruct, which in CGIService delivers the object at result then "0" rather
	 * than the "result" object itself.
	 */
	private void getCGIRequestForFlatStruct(final String url,final HashMap<String, String> params,
			final HashMap<String, String> headerParams, int connectTimeout,
			int readTimeout, final CGIResponseCallback callback,
			final RetryCallback retryCallback) {

		service.getWithUnflatStruct(url, params,connectTimeout, readTimeout,
				new HeadersDelegate(headerParams), new CGIRequestListener() {

					@Override
					public void onCGIRequestFinished(IGGException error,
							JSONObject jsonObject, String responseString) {
						handleResponse(url, params,callback, error, jsonObject,
								responseString,retryCallback);
					}
				});
	}

	//postCGIGeneralRequest
	public void postCGIGeneralRequest(final String url,final HashMap<String, String> params,
			final HashMap<String, String> headerParams, final CGIResponseCallback callback) {
		// Same four-attempt chain and timeouts as the other entry points.
		this.postCGIGeneralRequest(url, params, headerParams, 5000, 5000,
				callback, new RetryCallback() {
					
					@Override
					public void retry(String url,final HashMap<String, String> params,
							final CGIResponseCallback callback) {
						postCGIGeneralRequest(retryURL(url, 2), params,
								headerParams, 3000, 3000, callback, new RetryCallback() {
									
									@Override
									public void retry(String url,final HashMap<String, String> params,
											final CGIResponseCallback callback) {
										postCGIGeneralRequest(retryURL(url, 3), params,
												headerParams, 5000, 5000,
												callback, new RetryCallback() {
													
													@Override
													public void retry(
															String url,final HashMap<String, String> params,
															CGIResponseCallback callback) {
														postCGIGeneralRequest(retryURL(url, 4), params,
																headerParams, 3000, 3000,
																callback, null);
													}
												});
									}
								});
					}
				});
	}

	/**
	 * Uses the same six-argument service post as postCGIRequestForUnflatStruct, so the callback
	 * again gets the whole parsed body.
	 */
	private void postCGIGeneralRequest(final String url,final HashMap<String, String> params,
			final HashMap<String, String> headerParams, int connectTimeout,
			int readTimeout, final CGIResponseCallback callback,
			final RetryCallback retryCallback) {
		
		service.post(url, params, connectTimeout, readTimeout,
				new HeadersDelegate(headerParams), new CGIRequestListener() {

					@Override
					public void onCGIRequestFinished(IGGException error,
							JSONObject jsonObject, String responseString) {
						handleResponse(url, params,callback, error, jsonObject,
								responseString,retryCallback);
					}
				});
	}
	
	//getCGIGeneralRequest
	public void getCGIGeneralRequest(final String url,final HashMap<String, String> params,
			final HashMap<String, String> headerParams,	final CGIResponseCallback callback) {
		// Same four-attempt chain for the general GET.
		this.getCGIGeneralRequest(url, params, headerParams, 5000, 5000,
				callback, new RetryCallback() {
					
					@Override
					public void retry(String url,final HashMap<String, String> params,
							final CGIResponseCallback callback) {
						getCGIGeneralRequest(retryURL(url, 2), params,
								headerParams, 3000, 3000, callback, new RetryCallback() {
									
									@Override
									public void retry(String url,final HashMap<String, String> params,
											final CGIResponseCallback callback) {
										getCGIGeneralRequest(retryURL(url, 3), params,
												headerParams, 5000, 5000,
												callback, new RetryCallback() {
											
													@Override
													public void retry(
															String url,final HashMap<String, String> params,
															CGIResponseCallback callback) {
														getCGIGeneralRequest(retryURL(url, 4), params,
																headerParams, 3000, 3000,
																callback, null);
													}
												});
									}
								});
					}
				});
	}
	
	/**
	 * Uses the same six-argument service get as getCGIRequestForUnflatStruct.
	 */
	private void getCGIGeneralRequest(final String url,final HashMap<String, String> params,
			final HashMap<String, String> headerParams, int connectTimeout,
			int readTimeout, final CGIResponseCallback callback, final RetryCallback retryCallback) {
		
		service.get(url, params, connectTimeout, readTimeout,
				new HeadersDelegate(headerParams), new CGIRequestListener() {

					@Override
					public void onCGIRequestFinished(IGGException error,
							JSONObject jsonObject, String responseString) {
						handleResponse(url, params,callback, error, jsonObject,
								responseString,retryCallback);
					}
				});
	}

	/**
	 * One link of a chain. Given the failed URL, the params and the caller's callback, it sends
	 * the next attempt.
	 */
	private interface RetryCallback {
		public void retry(String url,final HashMap<String, String> params,
				CGIResponseCallback callback);
	}
	
//Handle CGI Response
	private void handleResponse(String url,final HashMap<String, String> params,
			CGIResponseCallback callback, IGGException error,
			JSONObject jsonObject, String responseString,
			RetryCallback retryCallback) {
		// A retry needs all three conditions: an error, retries enabled, and a further link.
		// Otherwise the result goes straight to the caller, so a success is never retried. error
		// must not be null, since isOccurred is called on it first.
		if (error.isOccurred() && isUseRetry && retryCallback!=null) {
			retryCallback.retry(url, params,callback);
		} else {
			callback.onResponse(error, jsonObject, responseString);
		}
	}

	/**
	 * Keeps only the path and query of the failed URL, so path "/a/b" with query "x=1" becomes
	 * "/a/b?x=1", or just "/a/b" when there is no query. It then asks IGGURLHelper.getCGIURL for
	 * the address of the given attempt number. Protocol and host are only logged. If the URL
	 * cannot be parsed, the exception is logged and an empty string is returned.
	 */
	private String retryURL(String requestURL, int number) {
		try {
			URL url = new URL(requestURL);
			String protocol = url.getProtocol();
			String host = url.getHost();
			String path = url.getPath();
			String query = url.getQuery();
			LogUtils.i(TAG, "protocol:" + protocol + ",host:" + host+",path:" + path);
			String retryURL = IGGURLHelper.getCGIURL(path+(query != null ? ("?" + query) : ""),number);
			
			LogUtils.i(TAG, "retryURL:" + retryURL);
			return retryURL;
		} catch (Exception e) {
			LogUtils.e("", "", e);
		}

		return "";
	}

	/**
	 * Takes effect on the next response handled, including attempts already in flight.
	 */
	public void setUseRetry(boolean isUseRetry) {
		this.isUseRetry = isUseRetry;
	}
	
}

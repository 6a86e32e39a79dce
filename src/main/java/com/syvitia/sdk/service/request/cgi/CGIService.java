/*
 * Turns raw HTTP replies from a factory-made IService into parsed JSON for a CGIRequestListener.
 * Each public get or post hands the request to the service and, in the service's callback, runs
 * one of two parsers. The general parser passes back the whole JSON body. The other parser, used
 * by postWithFlatStruct and getWithUnflatStruct, digs out the "result" object or its "0" child.
 * Both strip a fixed 32-character tail before parsing, and both map service errors, non-200
 * status, missing or short bodies and bad JSON to exception codes.
 */
package com.syvitia.sdk.service.request.cgi;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CGIService implements ICGIService {
	public static final String TAG = "CGIService";
	/**
	 * Created once per instance in the constructor and shared by every request this object sends.
	 */
	private IService service;
	
	public CGIService(){
		this.service= Factory.serviceFactory().createService();
	}
	
	@Override
	public void postWithFlatStruct(String url, HashMap<String, String> params,
			int connectTimeout, int readTimeout,
			HTTPRequestHeadersDelegate headersDelegate,	CGIRequestListener listener) {
		post(url, params, connectTimeout, readTimeout, true, headersDelegate, listener);
	}

	@Override
	public void getWithUnflatStruct(String url, HashMap<String, String> params,
			int connectTimeout, int readTimeout,
			HTTPRequestHeadersDelegate headersDelegate, CGIRequestListener listener) {
		get(url, params, connectTimeout, readTimeout, false, headersDelegate, listener);
	}
	
	/**
	 * Checks run in order, and the first match ends the call with an error and a null object. The
	 * checks are an error already reported by the service, a status other than 200 (code 6000), a
	 * null body (5000), and a body under 32 characters (5001).
	 */
	private void parseCGIResponse(IGGException error,Integer statusCode,String responseString,boolean isFlat,CGIRequestListener listener){
		if(error.isOccurred()){
			LogUtils.e("CGIPostRequest", "CGIPostRequest failed responseString:"
					+ responseString);
			listener.onCGIRequestFinished(error, null, responseString);
		}else if(statusCode!=200){
		    LogUtils.e(TAG, "The response status code is " + statusCode + "but not HttpStatus.SC_OK");
			error = IGGException.exception("6000");
			listener.onCGIRequestFinished(error, null, responseString);
		}else if (responseString == null) {
			LogUtils.e(TAG, "Can not read response content");
			error = IGGException.exception("5000");
			listener.onCGIRequestFinished(error, null, responseString);
		} else if (responseString.length() < 32) {
			LogUtils.e(TAG, "The length of response content is invalid. Actual length is: " + responseString.length());
			error = IGGException.exception("5001");
			listener.onCGIRequestFinished(error, null, responseString);
		} else {
			// the last 32 characters trail the JSON body
			String result = responseString.substring(0,(responseString.length() - 32));
			LogUtils.i(TAG, "result:" + result);
			
			try {
				JSONObject jsonObj = new JSONObject(result);
				// Flat mode hands back the "result" object. If that key is missing or not an
				// object, the listener gets no error and a null object. The third argument here is
				// the trimmed text, not the raw reply.
				if(isFlat){
					listener.onCGIRequestFinished(IGGException.noneException(), 
							getJSONObject("result", jsonObj),result);
				}else{
					// Unflat mode goes one level deeper, to result["0"]. A missing level again
					// yields a null object with no error.
					JSONObject resultJsonObj=getJSONObject("result", jsonObj);
					if(resultJsonObj!=null){
						resultJsonObj=getJSONObject("0", resultJsonObj);
					}
					listener.onCGIRequestFinished(IGGException.noneException(), 
							resultJsonObj,result);
				}
			} catch (JSONException e) {
				LogUtils.e(TAG,"",e);
				// A body that is not valid JSON after trimming is reported as 5001 together with
				// the raw, untrimmed reply.
				error = IGGException.exception("5001");
				listener.onCGIRequestFinished(error, null, responseString);
			}
		}
	}
	
	/**
	 * Returns the named child object, or null when the key is absent or holds a non-object value.
	 * The failure is only logged, so callers must check for null.
	 */
	private JSONObject getJSONObject(String name, JSONObject jsonObj)
	{
		JSONObject rltObj = null;
		
		try
		{
			rltObj = jsonObj.getJSONObject(name);
		}
		catch (Exception e)
		{
			LogUtils.e(TAG, "", e);
		}
		
		return rltObj;
	}
	
	/**
	 * GET whose isFlat flag picks the extraction mode of parseCGIResponse. In this class it is
	 * reached only from getWithUnflatStruct, with false.
	 */
	protected void get(String url, HashMap<String, String> params,int connectTimeout, int readTimeout,final boolean isFlat,
			HTTPRequestHeadersDelegate headersDelegate,final CGIRequestListener listener) {		
		
		service.getRequest(url, params, connectTimeout, readTimeout,headersDelegate,
				new IService.GeneralRequestListener() {
					@Override
					public void onGeneralRequestFinished(IGGException error,
							Integer statusCode, String responseString) {
						
						parseCGIResponse(error, statusCode, responseString, isFlat,listener);
					}
				});
	}
	
	/**
	 * POST counterpart; postWithFlatStruct calls it with isFlat set to true.
	 */
	protected void post(final String url, final HashMap<String, String> params,int connectTimeout, int readTimeout,final boolean isFlat,
			HTTPRequestHeadersDelegate headersDelegate,final CGIRequestListener listener) {
		
		service.postRequest(url, params,connectTimeout, readTimeout, headersDelegate,
				new IService.GeneralRequestListener() {
					@Override
					public void onGeneralRequestFinished(IGGException error,
							Integer statusCode, String responseString) {
						
						parseCGIResponse(error, statusCode, responseString, isFlat,listener);
					}
				});
	}
	
	//CGIGeneralRequest
	private void parseCGIGeneralResponse(IGGException error,Integer statusCode,String responseString,final CGIRequestListener listener){
		// Same checks as parseCGIResponse, with two differences. A null body here is 5001 rather
		// than 5000. On success the listener gets the whole parsed object and the untrimmed reply
		// string.
		if(error.isOccurred()){
			listener.onCGIRequestFinished(error, null, responseString);
		}else if(statusCode!=200){
		    LogUtils.e(TAG, "The response status code is " + statusCode + "but not HttpStatus.SC_OK");
			error = IGGException.exception("6000");
			listener.onCGIRequestFinished(error, null, responseString);
		}else if (responseString == null) {
			LogUtils.e(TAG, "Can not read response content");
			error = IGGException.exception("5001");
			listener.onCGIRequestFinished(error, null, responseString);
		} else if (responseString.length() < 32) {
			LogUtils.e(TAG, "The length of response content is invalid. Actual length is: " + responseString.length());
			error = IGGException.exception("5001");
			listener.onCGIRequestFinished(error, null, responseString);
		} else {
			String result = responseString.substring(0,(responseString.length() - 32));
			LogUtils.i(TAG, "CGIGeneralPostRequest result:" + result);
			try {
				JSONObject jsonObj = new JSONObject(result);
				listener.onCGIRequestFinished(IGGException.noneException(),
						jsonObj,responseString);
			} catch (JSONException e) {
				LogUtils.e(TAG,"",e);
				error = IGGException.exception("5001");
				listener.onCGIRequestFinished(error, null, responseString);
			}
		}
	}

	/**
	 * The shorter overloads default both timeouts to 15000 and pass no headers (or the given
	 * ones). They then reach the six-argument post below, so they use the general parser.
	 */
	@Override
	public void post(String url, HashMap<String, String> params, final CGIRequestListener listener) {
		this.post(url, params, 15000, 15000,null, listener);
	}

    @Override
    public void post(String url, HashMap<String, String> params,HTTPRequestHeadersDelegate headersDelegate,
                     final CGIRequestListener listener) {
        this.post(url, params, 15000, 15000,headersDelegate, listener);
    }

	@Override
	public void post(String url, HashMap<String, String> params,
	                 int connectTimeout, int readTimeout,
                     HTTPRequestHeadersDelegate headersDelegate,
                     final CGIRequestListener listener) {
		
		// Unlike the protected seven-argument post, this path delivers the whole JSON body rather
		// than the "result" object.
		service.postRequest(url, params, connectTimeout, readTimeout, headersDelegate, new IService.GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(IGGException error,
					Integer statusCode, String responseString) {
				parseCGIGeneralResponse( error, statusCode, responseString,listener);
			}
		});
	}

	/**
	 * GET overloads with the same 15000 defaults, ending in the six-argument get and the general
	 * parser.
	 */
	@Override
	public void get(String url, HashMap<String, String> params, CGIRequestListener listener) {
		this.get(url, params, 15000, 15000,null, listener);
	}

    @Override
    public void get(String url, HashMap<String, String> params,HTTPRequestHeadersDelegate headersDelegate,
                    CGIRequestListener listener) {
        this.get(url, params, 15000, 15000,headersDelegate, listener);
    }

	@Override
	public void get(String url, HashMap<String, String> params, int connectTimeout,
	                int readTimeout,
                    HTTPRequestHeadersDelegate headersDelegate,
                    final CGIRequestListener listener) {
		service.getRequest(url, params, connectTimeout, readTimeout, headersDelegate, new IService.GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(IGGException error,
					Integer statusCode, String responseString) {
				parseCGIGeneralResponse( error, statusCode, responseString,listener);
			}
		});
	}

}

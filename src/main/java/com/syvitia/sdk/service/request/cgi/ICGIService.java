/*
 * Declares the ways to send a CGI request with a parameter map, by POST or by GET, with the result
 * delivered to a CGIRequestListener. The overloads of post and get differ only in what the caller
 * may set: connect and read timeouts, and a delegate that supplies extra headers. The shorter
 * forms leave those choices to the implementation.
 */
package com.syvitia.sdk.service.request.cgi;

import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;

import java.util.HashMap;

/**
 * Legacy CGI requests: the reply is JSON followed by 32 trailing characters, handed to the
 * listener parsed. Timeouts are in milliseconds.
 */
public interface ICGIService {
    void postWithFlatStruct(String url, HashMap<String, String> params, int connectTimeout, int readTimeout,
                            HTTPRequestHeadersDelegate headersDelegate, CGIRequestListener listener);

    void getWithUnflatStruct(String url, HashMap<String, String> params, int connectTimeout, int readTimeout,
                             HTTPRequestHeadersDelegate headersDelegate, CGIRequestListener listener);

    /**
     * The shortest POST form: the timeouts and any headers are whatever the implementation picks.
     */
    void post(String url, HashMap<String, String> params, CGIRequestListener listener);

    void post(String url, HashMap<String, String> params, HTTPRequestHeadersDelegate headersDelegate,
              CGIRequestListener listener);

    void post(String url, HashMap<String, String> params, int connectTimeout, int readTimeout,
              HTTPRequestHeadersDelegate headersDelegate, CGIRequestListener listener);

    /**
     * The shortest GET form: the timeouts and any headers are whatever the implementation picks.
     */
    void get(String url, HashMap<String, String> params, CGIRequestListener listener);

    void get(String url, HashMap<String, String> params, HTTPRequestHeadersDelegate headersDelegate,
             CGIRequestListener listener);

    void get(String url, HashMap<String, String> params, int connectTimeout, int readTimeout,
             HTTPRequestHeadersDelegate headersDelegate, CGIRequestListener listener);
}

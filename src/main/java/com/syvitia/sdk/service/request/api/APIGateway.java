package com.syvitia.sdk.service.request.api;

import com.syvitia.sdk.service.network.http.HTTPCall;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequestBody;
import com.syvitia.sdk.service.network.http.request.HTTPRequestConfig;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends requests in the background and reports to the callback on a looper thread. The returned
 * call can be cancelled.
 */
public interface APIGateway {
    /**
     * params go into the query string.
     */
    HTTPCall get(String url, HashMap<String, String> params, Map<String, String> extraHeaders,
                 HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig config, APIGatewayCallback callback);

    /**
     * params are sent as a url-encoded form.
     */
    HTTPCall post(String url, Map<String, String> extraHeaders, HashMap<String, String> params,
                  HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig config, APIGatewayCallback callback);

    HTTPCall post(String url, Map<String, String> extraHeaders, HTTPRequestBody body,
                  HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig config, APIGatewayCallback callback);

    /**
     * As post with params, sent with the method PUT.
     */
    HTTPCall put(String url, Map<String, String> extraHeaders, HashMap<String, String> params,
                 HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig config, APIGatewayCallback callback);

    /**
     * As post with params, sent with the method PATCH.
     */
    HTTPCall patch(String url, Map<String, String> extraHeaders, HashMap<String, String> params,
                   HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig config, APIGatewayCallback callback);

    void addHTTPInterceptor(HTTPInterceptor interceptor);
}

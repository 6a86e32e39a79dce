/*
 * Builds HTTPRequest objects for GET, form-encoded POST, PUT and PATCH, and raw-body POST calls,
 * sends them on this gateway's HTTPClient and passes the outcome to an APIGatewayCallback. Every
 * public sending method ends in the private send(HTTPRequest, params, callback). GET puts params
 * in the query. The form methods first wrap params in a url-encoded string body through form. The
 * raw-body post passes null params. Before enqueueing, send adds the signer's headers, computed
 * from the request path and params. The client also holds any interceptors added through
 * addHTTPInterceptor.
 */
package com.syvitia.sdk.service.request.api;

import android.text.TextUtils;

import com.syvitia.sdk.service.network.http.HTTPCall;
import com.syvitia.sdk.service.network.http.HTTPCallback;
import com.syvitia.sdk.service.network.http.HTTPClient;
import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestBody;
import com.syvitia.sdk.service.network.http.request.HTTPRequestConfig;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.network.http.request.HTTPRequestStringBody;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.request.IGGSignHeadersBuilder;
import com.syvitia.sdk.utils.factory.Factory;

import java.util.HashMap;
import java.util.Map;

/**
 * APIGateway over an HTTPClient. With a base url, each url is the path written after it; with a
 * signer, each request also carries signer.buildHeaders(signer.getPath(request), params).
 */
public class APIGatewayImpl implements APIGateway {
    /**
     * Set on every form body, so post with params, put and patch all declare url-encoded content;
     * the raw-body post leaves its body's content type alone.
     */
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";

    private final String baseUrl;
    private final IGGSignHeadersBuilder signer;
    /**
     * Obtained once in the constructor from the factory and then used for every request and every
     * interceptor of this gateway.
     */
    private final HTTPClient client;

    /**
     * Private so that create is the only way to build a gateway.
     */
    private APIGatewayImpl(String baseUrl, IGGSignHeadersBuilder signer) {
        this.baseUrl = baseUrl;
        this.signer = signer;
        this.client = Factory.httpFactory().createHTTPClient();
    }

    /**
     * @param baseUrl null or "" when every url is absolute, else ending in "/"
     * @param signer  null for unsigned requests
     */
    public static APIGateway create(String baseUrl, IGGSignHeadersBuilder signer) {
        return new APIGatewayImpl(baseUrl, signer);
    }

    @Override
    public HTTPCall get(String url, HashMap<String, String> params, Map<String, String> extraHeaders,
                        HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig config,
                        APIGatewayCallback callback) {
        // The same params are given to the builder for the query string and to send for signing,
        // so the signature covers exactly the values placed in the url.
        HTTPRequest request = new HTTPRequest.Builder()
                .url(fullUrl(url), params)
                .method(HTTPRequest.GET)
                .headers(extraHeaders)
                .headersDelegate(headersDelegate)
                .requestConfig(config)
                .build();
        return send(request, params, callback);
    }

    @Override
    public HTTPCall post(String url, Map<String, String> extraHeaders, HashMap<String, String> params,
                         HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig config,
                         APIGatewayCallback callback) {
        return form(HTTPRequest.POST, url, extraHeaders, params, headersDelegate, config, callback);
    }

    @Override
    public HTTPCall put(String url, Map<String, String> extraHeaders, HashMap<String, String> params,
                        HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig config,
                        APIGatewayCallback callback) {
        return form(HTTPRequest.PUT, url, extraHeaders, params, headersDelegate, config, callback);
    }

    @Override
    public HTTPCall patch(String url, Map<String, String> extraHeaders, HashMap<String, String> params,
                          HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig config,
                          APIGatewayCallback callback) {
        return form(HTTPRequest.PATCH, url, extraHeaders, params, headersDelegate, config, callback);
    }

    private HTTPCall form(String method, String url, Map<String, String> extraHeaders, HashMap<String, String> params,
                          HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig config,
                          APIGatewayCallback callback) {
        // The same params map that fills the body is passed on to send, so the signer sees the
        // values that make up the body.
        HTTPRequestStringBody body = new HTTPRequestStringBody(params);
        body.setContentType(FORM_CONTENT_TYPE);
        return send(method, url, extraHeaders, body, params, headersDelegate, config, callback);
    }

    @Override
    public HTTPCall post(String url, Map<String, String> extraHeaders, HTTPRequestBody body,
                         HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig config,
                         APIGatewayCallback callback) {
        // Params are null here, so send signs against an empty map and the raw body's contents
        // take no part in the signature headers.
        return send(HTTPRequest.POST, url, extraHeaders, body, null, headersDelegate, config, callback);
    }

    private HTTPCall send(String method, String url, Map<String, String> extraHeaders, HTTPRequestBody body,
                          Map<String, String> params, HTTPRequestHeadersDelegate headersDelegate,
                          HTTPRequestConfig config, APIGatewayCallback callback) {
        // The url carries no params here; for form requests they travel only in the body.
        HTTPRequest request = new HTTPRequest.Builder()
                .url(fullUrl(url))
                .method(method)
                .headers(extraHeaders)
                .body(body)
                .headersDelegate(headersDelegate)
                .requestConfig(config)
                .build();
        return send(request, params, callback);
    }

    @Override
    public void addHTTPInterceptor(HTTPInterceptor interceptor) {
        client.addHTTPInterceptor(interceptor);
    }

    /**
     * Plain concatenation with no separator added: a base of "a/" and a url of "b" give "a/b",
     * while a null or empty base returns the url unchanged.
     */
    private String fullUrl(String url) {
        return TextUtils.isEmpty(baseUrl) ? url : baseUrl + url;
    }

    private HTTPCall send(HTTPRequest request, Map<String, String> params, final APIGatewayCallback callback) {
        // Signing is skipped without a signer or a url. Null params become an empty map, so
        // buildHeaders always receives a map. The headers are added before client.request so they
        // go out with the request.
        if (signer != null && request.getUrl() != null) {
            request.getHeaders().addHeaders(signer.buildHeaders(signer.getPath(request),
                    params != null ? params : new HashMap<String, String>()));
        }
        HTTPCall call = client.request(request);
        // enqueue runs the call in the background and the call is returned at once, which lets the
        // caller cancel it.
        call.enqueue(new HTTPCallback() {
            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                // A null callback is allowed; the response and any connection error are then
                // dropped.
                if (callback != null) {
                    callback.onResponse(request, response);
                }
            }

            @Override
            public void onConnectionError(HTTPRequest request, HTTPException exception) {
                if (callback != null) {
                    callback.onConnectionError(request, exception);
                }
            }
        });
        return call;
    }
}

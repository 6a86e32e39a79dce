package com.syvitia.sdk.service.request;

import com.syvitia.sdk.service.network.http.request.HTTPRequest;

import java.util.Map;

/**
 * Makes the signing headers of a request from its path and parameters.
 */
public interface IGGSignHeadersBuilder {
    /**
     * Called from APIGatewayImpl, params may be empty but is never null.
     */
    Map<String, String> buildHeaders(String path, Map<String, String> params);

    /**
     * The path that is signed: by default the URL's path, without host and query.
     */
    default String getPath(HTTPRequest request) {
        return request.getUrl() == null ? "" : request.getUrl().getPath();
    }
}

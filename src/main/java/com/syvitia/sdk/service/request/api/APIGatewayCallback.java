/*
 * Receives an APIGateway request's outcome, either the response or the HTTPException, together
 * with the request it belongs to.
 */
package com.syvitia.sdk.service.request.api;

import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;

public interface APIGatewayCallback {
    void onResponse(HTTPRequest request, HTTPResponse response);

    void onConnectionError(HTTPRequest request, HTTPException exception);
}

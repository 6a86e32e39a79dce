package com.syvitia.sdk.service.network.http.request;

import java.util.Map;

/**
 * Supplies a request's own headers when it is sent.
 */
public interface HTTPRequestHeadersDelegate {
    /**
     * Read at send time, so its values may differ from when the request was built.
     */
    Map<String, String> getHeaders();
}

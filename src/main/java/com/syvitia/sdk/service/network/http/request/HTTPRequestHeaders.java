package com.syvitia.sdk.service.network.http.request;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers of a request, by name. The copy constructor makes an independent copy.
 */
public class HTTPRequestHeaders {
    private Map<String, String> headers = new HashMap<String, String>();

    public HTTPRequestHeaders() {
    }

    public HTTPRequestHeaders(HTTPRequestHeaders other) {
        if (other != null) {
            // Copies the entries, so later changes to one object do not reach the other.
            headers.putAll(other.headers);
        }
    }

    /**
     * The live map: changes to it change these headers.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        // Replaces all headers. A null map leaves none.
        this.headers.clear();
        addHeaders(headers);
    }

    public void addHeaders(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    public void addHeader(String name, String value) {
        // Replaces any earlier value under the same name. Names match with their exact case.
        headers.put(name, value);
    }
}

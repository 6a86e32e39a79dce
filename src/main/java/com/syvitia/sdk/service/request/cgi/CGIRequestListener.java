package com.syvitia.sdk.service.request.cgi;

import com.syvitia.sdk.error.IGGException;

import org.json.JSONObject;

/**
 * Result of a CGI request: the error (none on success), the parsed JSON (may be null) and the
 * response text.
 */
public interface CGIRequestListener {
    /**
     * Check exception first; jsonObject can be null even when there is no error.
     */
    void onCGIRequestFinished(IGGException exception, JSONObject jsonObject, String responseString);
}

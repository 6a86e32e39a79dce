/*
 * Package-private callback that receives an exception, a head JSON object and the raw response
 * body string.
 */
package com.syvitia.sdk.service.request.cgi;

import com.syvitia.sdk.error.IGGException;

import org.json.JSONObject;

interface CGIResponseCallback {

    void onResponse(IGGException exception, JSONObject headJsonObject, String responseBodyStr);

}

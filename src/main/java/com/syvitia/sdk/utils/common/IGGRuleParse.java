/*
 * Turns one rule section of a JSON payload into a server-list model.
 */
package com.syvitia.sdk.utils.common;

import org.json.JSONObject;

public interface IGGRuleParse {

    public IGGServerListModel parse(JSONObject payload);
}

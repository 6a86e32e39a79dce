package com.syvitia.sdk.eventcollection.internal.bean

import org.json.JSONObject

/**
 * An event the SDK itself sends through the internal collection.
 */
class IGGInternalEvent(name: String, value: JSONObject) : RawEvent(name, value)

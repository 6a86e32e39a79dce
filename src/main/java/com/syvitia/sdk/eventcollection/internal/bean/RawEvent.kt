package com.syvitia.sdk.eventcollection.internal.bean

import org.json.JSONObject

/**
 * An event as clients send it; the name gets the client's prefix before it is written.
 */
open class RawEvent(var name: String, val value: JSONObject)

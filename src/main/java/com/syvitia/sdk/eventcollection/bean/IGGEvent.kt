package com.syvitia.sdk.eventcollection.bean

import com.syvitia.sdk.eventcollection.internal.bean.RawEvent
import org.json.JSONObject

/**
 * An event pushed by the game: its name and its properties.
 */
class IGGEvent(name: String, value: JSONObject) : RawEvent(name, value)

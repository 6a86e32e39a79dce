package com.syvitia.util

import org.json.JSONObject

/**
 * True when the key is missing, holds JSON null or holds an empty string.
 */
fun JSONObject.isNullOrEmpty(key: String): Boolean {
    // isNull covers both a missing key and JSON null, so optString only has to catch an empty
    // string.
    return isNull(key) || optString(key).isEmpty()
}

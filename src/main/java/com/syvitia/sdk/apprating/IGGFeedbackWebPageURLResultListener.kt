/*
 * Callback interface whose single method hands a URL string to the implementer.
 */
package com.syvitia.sdk.apprating

interface IGGFeedbackWebPageURLResultListener {
    fun onResult(url: String)
}

package com.syvitia.sdk.apprating

import com.syvitia.sdk.error.IGGException

/**
 * Receives the result of sending rating feedback.
 */
interface IGGFeedbackResultListener {
    /**
     * exception is non-null; isNone() on it marks a successful send.
     */
    fun onComplete(exception: IGGException)
}

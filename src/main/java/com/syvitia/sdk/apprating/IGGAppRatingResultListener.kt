package com.syvitia.sdk.apprating

import com.syvitia.sdk.error.IGGException

/**
 * Receives the end of a rating: the none exception, or the cancel code when the player declined.
 */
interface IGGAppRatingResultListener {
    /**
     * exception is never null here; check its code, not for null.
     */
    fun onComplete(exception: IGGException)
}

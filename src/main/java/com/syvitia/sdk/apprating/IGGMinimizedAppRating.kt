/*
 * Turns the store's confirmation dialog into one completion callback: goRating hands a
 * confirmation listener to the distributor store, and the caller's listener gets a cancel-coded
 * IGGException on decline or IGGException.noneException() on accept.
 */
package com.syvitia.sdk.apprating

import android.content.Context
import com.syvitia.sdk.apprating.error.IGGAppRatingErrorCode
import com.syvitia.sdk.error.IGGException

class IGGMinimizedAppRating constructor(private val distributorAppStore: IGGDistributorAppStore) {
    fun goRating(context: Context, listener: IGGAppRatingResultListener) {
        distributorAppStore.openStoreWithConfirmation(context, object : IGGDistributorAppStore.AppRatingConfirmationListener {
            override fun onCancel() {
                // A decline is reported as an exception carrying the cancel code, so callers tell
                // it apart from acceptance only by the exception's content.
                val iggException: IGGException = IGGException.exception(IGGAppRatingErrorCode.APPRATING_ERROR_FOR_CANCEL)
                listener.onComplete(iggException)
            }

            override fun onOK() {
                val iggException = IGGException.noneException()
                listener.onComplete(iggException)
            }
        })
    }
}

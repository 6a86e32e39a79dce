/*
 * Offers the standard rating actions over a distributor store and a compat proxy. like opens the
 * store page, feedback sends the score, type and content with the proxy's game and user ids to a
 * service the class creates itself, and getFeedbackWebPageURL builds a score page URL from the
 * game id and access key.
 */
package com.syvitia.sdk.apprating

import android.content.Context
import com.syvitia.sdk.error.IGGException

class IGGStarndardAppRating constructor(private val distributorAppStore: IGGDistributorAppStore, private val appRatingCompatProxy: IGGAppRatingCompatProxy) {
    private val service: IGGAppRatingService = IGGAppRatingService()

    fun like(context: Context, listener: IGGAppRatingResultListener) {
        distributorAppStore.openStore(context)
        // Success is reported right after openStore returns; no result from the store is awaited.
        val iggException = IGGException.noneException()
        listener.onComplete(iggException)
    }

    @Throws(Throwable::class)
    fun feedback(feedback: IGGAppRatingFeedback, listener: IGGFeedbackResultListener) {
        service.feedback(appRatingCompatProxy.getGameId(), appRatingCompatProxy.getIGGId(), feedback.score, feedback.type, feedback.content, listener)
    }

    fun getFeedbackWebPageURL(listener: IGGFeedbackWebPageURLResultListener) {
        val sb = StringBuilder()
        sb.append("https://report-info.example/score?game_id=")
        sb.append(appRatingCompatProxy.getGameId())
        sb.append("&signed_key=")
        sb.append(appRatingCompatProxy.getAccessKey())
        val feedbackWebPageURLString = sb.toString()
        listener.onResult(feedbackWebPageURLString)
    }
}

package com.syvitia.sdk.apprating

/**
 * Supplies the game ID for the app store lookup, plus an ID and an access key.
 */
interface IGGAppRatingCompatProxy {
    fun getIGGId(): String
    fun getAccessKey(): String
    fun getGameId(): String
}

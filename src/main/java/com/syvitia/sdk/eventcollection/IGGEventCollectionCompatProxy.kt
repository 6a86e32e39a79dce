package com.syvitia.sdk.eventcollection

/**
 * Supplies the ids that event packets, filters and triggers read.
 */
interface IGGEventCollectionCompatProxy {
    /**
     * Both may return null; callers must handle a missing id.
     */
    fun getIGGID(): String?
    fun getGameId(): String?
}

package com.syvitia.sdk.ingamereporting

/**
 * Supplies the game and account values a report is signed and sent with.
 */
interface IGGInGameReportingCompatProxy {
    /**
     * Any of these may be null, so callers must handle a missing key or id.
     */
    fun getSecretKey(): String?
    fun getGameId(): String?
    fun getIGGID(): String?
}

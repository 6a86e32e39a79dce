package com.syvitia.sdk.eventcollection.internal.packet

import org.json.JSONObject

/**
 * Who and when an event was sent: the game, the account, the device install and the time in milliseconds.
 */
class EventPacketContext(val gameId: String?, val IGGID: String?, val uiid: String?, val sdkVersion: String?, val timestamp: Long) {
    /**
     * Null ids leave their keys out. The timestamp is epoch milliseconds and is always present.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("game_id", gameId)
        .put("iggid", IGGID)
        .put("uiid", uiid)
        .put("sdk", sdkVersion)
        .put("timestamp", timestamp)
}

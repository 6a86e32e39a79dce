/*
 * Parses the event collection section once, in create, into a mode and three limit objects that
 * the flat getters read. create first swaps in a version-specific section when one exists. It then
 * fills each limit object over that object's own defaults through readLimit, and readStrings turns
 * the JSON string arrays into lists.
 */
package com.syvitia.sdk.eventcollection.internal.bean

import com.syvitia.util.LogUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The "event_collection" section of the app config metadata:
 * {"mode":"normal|close","sdk":{limits},"game":{limits},"iggid":{limits,"iggids":[..]},"versions":{"<app version>":{section}}}
 * with limits {"max_record_count","max_cache_size","send_internal","event_level","event_name_filters":[..]}.
 * A section under "versions" for the running app version replaces the whole section.
 */
class EventCollectionConfig private constructor(
    val mode: Mode,
    private val sdk: EventLimitConfig,
    private val game: EventLimitConfig,
    private val IGGID: EventLimitWithIGGIDConfig
) {
    enum class Mode {
        Normal,
        Close
    }

    /**
     * Values are the limit object's defaults unless readLimit found the matching key.
     */
    fun getSDKMaxRecordCount() = sdk.maxRecordCount
    fun getSDKMaxCacheSize() = sdk.maxCacheSize
    fun getSDKSendInternal() = sdk.sendInternal
    fun getSDKEventLevel() = sdk.eventLevel
    fun getSDKEventNameFilters() = sdk.eventNameFilters

    fun getGameMaxRecordCount() = game.maxRecordCount
    fun getGameMaxCacheSize() = game.maxCacheSize
    fun getGameSendInternal() = game.sendInternal
    fun getGameEventLevel() = game.eventLevel
    fun getGameEventNameFilters() = game.eventNameFilters

    fun getCurrentIGGIDMaxRecordCount() = IGGID.maxRecordCount
    fun getCurrentIGGIDMaxCacheSize() = IGGID.maxCacheSize
    fun getCurrentIGGIDSendInternal() = IGGID.sendInternal
    fun getCurrentIGGIDEventLevel() = IGGID.eventLevel
    fun getCurrentIGGIDEventNameFilters() = IGGID.eventNameFilters
    /**
     * Null when "iggid" or its "iggids" array is missing.
     */
    fun getCurrentIGGIDs() = IGGID.IGGIDs

    companion object {
        private const val TAG = "EventCollectionConfig"

        /**
         * Null when the metadata is not JSON or has no event collection section.
         */
        fun create(data: String, gameVersionName: String): EventCollectionConfig? {
            try {
                // Invalid JSON throws here and is caught below; a missing or non-object section
                // returns null.
                var section = JSONObject(data).optJSONObject("event_collection") ?: return null
                // A matching version entry replaces the whole section, so keys it omits fall back
                // to defaults, not to the outer values: {"versions":{"1.2":{"mode":"close"}}} with
                // version 1.2 gives Close and default limits.
                section = section.optJSONObject("versions")?.optJSONObject(gameVersionName) ?: section
                // Case is ignored, so "close" and "CLOSE" both give Close; a missing or unknown
                // mode gives Normal.
                val mode = Mode.values().firstOrNull { it.name.equals(section.optString("mode"), true) } ?: Mode.Normal
                val IGGID = readLimit(section.optJSONObject("iggid"), EventLimitWithIGGIDConfig("IGGID"))
                // Read from the same "iggid" object as its limits; null when either that object or
                // its array is absent.
                IGGID.IGGIDs = readStrings(section.optJSONObject("iggid")?.optJSONArray("iggids"))
                return EventCollectionConfig(mode, readLimit(section.optJSONObject("sdk"), EventLimitConfig("sdk")),
                    readLimit(section.optJSONObject("game"), EventLimitConfig("game")), IGGID)
            } catch (e: JSONException) {
                LogUtils.e(TAG, "", e)
            }
            return null
        }

        /**
         * Keys left out keep the defaults of the limit object.
         */
        private fun <T : EventLimitConfig> readLimit(json: JSONObject?, limit: T): T {
            // A missing object leaves every default as it was.
            if (json == null) return limit
            // Each opt call falls back to the current value, so a missing or non-numeric key keeps
            // the default.
            limit.maxRecordCount = json.optInt("max_record_count", limit.maxRecordCount)
            limit.maxCacheSize = json.optLong("max_cache_size", limit.maxCacheSize)
            limit.sendInternal = json.optLong("send_internal", limit.sendInternal)
            limit.eventLevel = json.optInt("event_level", limit.eventLevel)
            // Filters have no fallback: a missing array sets them to null.
            limit.eventNameFilters = readStrings(json.optJSONArray("event_name_filters"))
            return limit
        }

        private fun readStrings(array: JSONArray?): List<String>? {
            if (array == null) return null
            // Keeps array order; an empty array gives an empty list, unlike the null for a missing
            // one.
            return (0 until array.length()).map { array.getString(it) }
        }
    }
}

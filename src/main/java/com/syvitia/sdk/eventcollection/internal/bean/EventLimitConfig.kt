package com.syvitia.sdk.eventcollection.internal.bean

/**
 * Limits of one client: records and bytes kept before an upload, seconds between uploads, the lowest
 * packet importance kept and the event names dropped.
 */
open class EventLimitConfig(val name: String) {
    /**
     * A client uploads once this many records with an event have been written since the last
     * upload.
     */
    var maxRecordCount: Int = 100
    /**
     * 1024 * 1024 = 1,048,576 bytes, compared with the total size of the files under the client's
     * directory.
     */
    var maxCacheSize: Long = 1024 * 1024
    /**
     * Seconds, not milliseconds: 300 means five minutes.
     */
    var sendInternal: Long = 300
    var eventLevel: Int = 0
    var eventNameFilters: List<String>? = null

    override fun toString(): String =
        "$name{maxRecordCount=$maxRecordCount, maxCacheSize=$maxCacheSize, sendInternal=$sendInternal, eventLevel=$eventLevel, eventNameFilters=$eventNameFilters}"
}

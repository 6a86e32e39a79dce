/*
 * Counts written records in the shared profile file under a per-client key and measures the bytes
 * in dir on each packet. flush clears the count, so the count only covers records written since
 * the last upload.
 */
package com.syvitia.sdk.eventcollection.internal.trigger

import android.app.Application
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.bean.EventHubClientType
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitWithIGGIDConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket
import com.syvitia.util.LocalStorage
import java.io.File

/**
 * Uploads once the records written since the last upload reach the record limit, or the records kept
 * in dir reach the cache size limit. The count survives restarts.
 */
class VolumeTrigger(
    application: Application,
    type: EventHubClientType,
    private val dir: String,
    private val proxy: IGGEventCollectionCompatProxy,
    private val limit: EventLimitConfig?,
    private val IGGIDLimit: EventLimitWithIGGIDConfig?
) : Trigger {
    private val storage = LocalStorage(application, "event_collection_trigger.profile")
    /**
     * One count per client type, so GAME and SDK counts never mix.
     */
    private val countKey = type.name + "_record_count"

    override fun shouldFlush(packet: EventPacket): Boolean {
        var count = storage.readLong(countKey)
        // Only packets that carry an event add to the count. The limits are still checked for the
        // others.
        if (packet.event != null) {
            count++
            storage.writeLong(countKey, count)
        }
        val inForce = EventLimitWithIGGIDConfig.pick(proxy, limit, IGGIDLimit)
        // With the default limits, the 100th counted record uploads, as does dir reaching 1048576
        // bytes, whatever the count.
        return count >= inForce.maxRecordCount || size(File(dir)) >= inForce.maxCacheSize
    }

    override fun flush() {
        storage.writeLong(countKey, 0L)
    }

    /**
     * Adds up file lengths through every subdirectory. A missing path is not a directory and has
     * length 0. A directory whose listing fails adds 0.
     */
    private fun size(file: File): Long =
        if (file.isDirectory) (file.listFiles() ?: arrayOf()).sumOf { size(it) } else file.length()
}

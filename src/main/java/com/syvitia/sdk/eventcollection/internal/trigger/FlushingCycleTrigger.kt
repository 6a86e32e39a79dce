/*
 * Times uploads by keeping the last upload time in a small profile file. The client type gives the
 * key. shouldFlush compares the elapsed time with the interval in force, and flush stores the
 * current time.
 */
package com.syvitia.sdk.eventcollection.internal.trigger

import android.app.Application
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.bean.EventHubClientType
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitWithIGGIDConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket
import com.syvitia.util.LocalStorage

/**
 * Uploads once sendInternal seconds have passed since the last upload; the cycle starts when the
 * trigger is first made and survives restarts.
 */
class FlushingCycleTrigger(
    application: Application,
    type: EventHubClientType,
    private val proxy: IGGEventCollectionCompatProxy,
    private val limit: EventLimitConfig?,
    private val IGGIDLimit: EventLimitWithIGGIDConfig?
) : Trigger {
    private val storage = LocalStorage(application, "event_collection_trigger.profile")
    /**
     * The key holds the client type, so GAME and SDK keep separate cycles in the same profile file
     * that VolumeTrigger uses.
     */
    private val timestampKey = type.name + "_last_flush_timestamp"

    init {
        // A stored zero means no time was ever kept. Writing now starts the cycle instead of
        // uploading at once.
        if (storage.readLong(timestampKey) == 0L) flush()
    }

    /**
     * The interval is in seconds. The default 300 becomes 300000 ms, so 299999 ms after the last
     * upload gives false and 300000 ms gives true.
     */
    override fun shouldFlush(packet: EventPacket): Boolean =
        System.currentTimeMillis() - storage.readLong(timestampKey) >= EventLimitWithIGGIDConfig.pick(proxy, limit, IGGIDLimit).sendInternal * 1000

    override fun flush() {
        storage.writeLong(timestampKey, System.currentTimeMillis())
    }
}

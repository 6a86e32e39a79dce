/*
 * Decides per packet whether its importance is high enough to be written. The limits are picked
 * again on every call, so a change of the current account takes effect from the next packet on.
 */
package com.syvitia.sdk.eventcollection.internal.filter

import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitWithIGGIDConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket

/**
 * Keeps packets whose importance reaches the event level in force.
 */
class EventLevelFilter(
    private val proxy: IGGEventCollectionCompatProxy,
    private val limit: EventLimitConfig?,
    private val IGGIDLimit: EventLimitWithIGGIDConfig?
) : EventFilter {
    /**
     * With the default eventLevel of 0, a packet of importance 0 or more passes; with a level of
     * 2, importance 1 is refused.
     */
    override fun isAcceptable(packet: EventPacket): Boolean =
        packet.importance >= EventLimitWithIGGIDConfig.pick(proxy, limit, IGGIDLimit).eventLevel
}

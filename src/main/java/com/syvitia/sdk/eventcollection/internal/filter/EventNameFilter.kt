/*
 * Refuses packets whose event name appears in the name filters in force, picking those limits
 * again for each packet.
 */
package com.syvitia.sdk.eventcollection.internal.filter

import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitWithIGGIDConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket

/**
 * Drops packets whose event name is listed in the event name filters in force.
 */
class EventNameFilter(
    private val proxy: IGGEventCollectionCompatProxy,
    private val limit: EventLimitConfig?,
    private val IGGIDLimit: EventLimitWithIGGIDConfig?
) : EventFilter {
    override fun isAcceptable(packet: EventPacket): Boolean {
        // A packet without an event has no name to match, so it is let through.
        val name = packet.event?.name ?: return true
        // A null filter list matches nothing, so every name passes.
        return EventLimitWithIGGIDConfig.pick(proxy, limit, IGGIDLimit).eventNameFilters?.contains(name) != true
    }
}

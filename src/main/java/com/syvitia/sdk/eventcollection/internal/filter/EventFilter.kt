package com.syvitia.sdk.eventcollection.internal.filter

import com.syvitia.sdk.eventcollection.internal.bean.EventPacket

/**
 * Decides whether a packet is written; a packet any filter refuses is discarded.
 */
interface EventFilter {
    /**
     * True keeps the packet, false drops it before it is written.
     */
    fun isAcceptable(packet: EventPacket): Boolean
}

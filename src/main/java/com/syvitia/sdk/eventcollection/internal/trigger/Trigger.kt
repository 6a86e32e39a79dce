package com.syvitia.sdk.eventcollection.internal.trigger

import com.syvitia.sdk.eventcollection.internal.bean.EventPacket

/**
 * Decides, after each written packet, whether the kept records are uploaded; flush is called once they are.
 */
interface Trigger {
    /**
     * Called once per written packet and may update stored state, so it must not be called twice
     * for one packet.
     */
    fun shouldFlush(packet: EventPacket): Boolean
    fun flush()
}

package com.syvitia.sdk.eventcollection.internal.trigger

import com.syvitia.sdk.eventcollection.internal.bean.EventPacket

/**
 * Uploads at once, after every packet.
 */
class FlushTrigger : Trigger {
    /**
     * Every packet starts an upload, even one with no event; there is nothing to reset.
     */
    override fun shouldFlush(packet: EventPacket): Boolean = true

    override fun flush() {}
}

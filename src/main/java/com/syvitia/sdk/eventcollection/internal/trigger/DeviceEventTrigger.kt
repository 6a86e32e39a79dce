package com.syvitia.sdk.eventcollection.internal.trigger

import com.syvitia.sdk.eventcollection.internal.AbstractDeviceEvent
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket

/**
 * Uploads as soon as the device event has been written.
 */
class DeviceEventTrigger : Trigger {
    /**
     * Exact name match; a packet without an event never matches. Nothing to reset on flush.
     */
    override fun shouldFlush(packet: EventPacket): Boolean = packet.event?.name == AbstractDeviceEvent.EVENT_NAME

    override fun flush() {}
}

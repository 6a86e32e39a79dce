package com.syvitia.sdk.eventcollection.internal.bean

/**
 * What a client writes to its stream and shows its triggers and filters.
 */
abstract class EventPacket {
    /**
     * Null when there is no event; name filters then keep the packet and VolumeTrigger does not
     * count it.
     */
    abstract val event: RawEvent?
    abstract val importance: Int
    abstract fun stringify(): String
}

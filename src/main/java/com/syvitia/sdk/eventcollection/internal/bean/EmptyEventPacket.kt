package com.syvitia.sdk.eventcollection.internal.bean

/**
 * A packet with no event, shown to the triggers to ask whether records already kept should be uploaded.
 */
class EmptyEventPacket : EventPacket() {
    override val event: RawEvent? = null
    /**
     * 0 lies below BASIC(1), the lowest importance a real event can have.
     */
    override val importance: Int = 0
    override fun stringify(): String = ""
}

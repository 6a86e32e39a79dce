package com.syvitia.sdk.eventcollection.internal

import com.syvitia.sdk.eventcollection.internal.bean.EventPacket

/**
 * Where a client writes its packets: write keeps a packet, flush uploads what is kept, purgeBuffer drops it.
 */
interface IStreamService {
    fun flush()
    fun purgeBuffer()
    /**
     * Only keeps the packet; nothing is uploaded before flush.
     */
    fun write(packet: EventPacket)
}

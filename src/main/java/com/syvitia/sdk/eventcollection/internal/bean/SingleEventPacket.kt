package com.syvitia.sdk.eventcollection.internal.bean

import com.syvitia.sdk.eventcollection.IGGEventCollection
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContext
import org.json.JSONObject

/**
 * One event with the context it was sent in; stringify gives the record kept in the stream.
 */
class SingleEventPacket(
    val context: EventPacketContext,
    override val event: RawEvent,
    override val importance: Int,
    val ip: String?,
    val versionName: String?
) : EventPacket() {
    /**
     * One JSON object per record. A null ip or versionName leaves its key out, because
     * JSONObject.put with a null value removes the key.
     */
    override fun stringify(): String = JSONObject()
        .put("v", IGGEventCollection.VERSION)
        .put("name", event.name)
        .put("value", event.value)
        .put("importance", importance)
        .put("ip", ip)
        .put("app_version", versionName)
        .put("context", context.toJson())
        .toString()
}

package com.syvitia.sdk.eventcollection.internal.packet

import com.syvitia.sdk.IGGIdsManager
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.util.VersionUtil

/**
 * Builds the context of each packet from the proxy's ids at the moment the event is sent.
 */
class EventPacketContextProvider(private val proxy: IGGEventCollectionCompatProxy) {
    /**
     * Called for each event, so the ids and time are the ones current when it was sent, not when
     * it is uploaded.
     */
    fun createEventPacketContext(): EventPacketContext = EventPacketContext(
        proxy.getGameId(),
        proxy.getIGGID(),
        IGGIdsManager.sharedInstance().getUIID(),
        VersionUtil.getIGGSDKVersion(),
        System.currentTimeMillis()
    )
}

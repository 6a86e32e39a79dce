/*
 * Game-side client that adds the game. prefix to event names, flushes pending events when the game
 * id changes, and on init lets the trigger decide whether to flush.
 */
package com.syvitia.sdk.eventcollection.internal.client

import com.syvitia.sdk.eventcollection.internal.IStreamService
import com.syvitia.sdk.eventcollection.internal.bean.EmptyEventPacket
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.syvitia.util.LogUtils

class GameEventHubClient(mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
                         stream: IStreamService? = null,
                         triggerManager: UploadingTrigger,
                         filters : ArrayList<EventFilter>? = null,
                         provider: EventPacketContextProvider,
                         ip:String?,
                         gameVersionName:String?) : EventHubClient(mode,stream,triggerManager,filters,provider,ip,gameVersionName) {
    companion object{
        private const val TAG="GameEventHubClient"
    }
    override fun onGameIdChanged(olderGameId: String?, newGameId: String) {
        LogUtils.d(TAG,"onGameIdChanged: $olderGameId, $newGameId")
        // Calls flush directly, so a game id change flushes the stream in any mode, not only
        // Normal.
        flush()
    }

    /**
     * Left empty, so IGG id changes neither flush nor log here.
     */
    override fun onIGGIdChanged(olderIGGId: String?, newIGGId: String) {
    }
    override fun onEventHubInit() {
        LogUtils.d(TAG,"onEventHubInit")
        // The empty packet lets the trigger decide on a flush at start-up before any event is
        // written; the flush still happens only in Normal mode.
        shouldFlush(EmptyEventPacket())
    }
    override fun getPrefix(): String {
        return EventHubClient.PREFIX_GAME
    }



}

/*
 * SDK-side client that adds the sdk. prefix to event names. It forwards game id changes, IGG id
 * changes and initialisation to the shared IGGDeviceEvent instance, which is built from the
 * fundamental SDK's application. Unlike the game client, a game id change does not flush the
 * stream here.
 */
package com.syvitia.sdk.eventcollection.internal.client

import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.eventcollection.internal.IGGDeviceEvent
import com.syvitia.sdk.eventcollection.internal.IStreamService
import com.syvitia.sdk.eventcollection.internal.bean.EmptyEventPacket
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.syvitia.util.LogUtils

class SDKEventHubClient(mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
                        stream: IStreamService? = null,
                        triggerManager: UploadingTrigger,
                        filters : ArrayList<EventFilter>? = null,
                        provider: EventPacketContextProvider,
                        ip:String?,
                        gameVersionName:String?) : EventHubClient(mode,stream,triggerManager,filters,provider,ip,gameVersionName) {

    companion object{
        private const val TAG="SDKEventHubClient"
    }


    override fun onGameIdChanged(olderGameId: String?, newGameId: String) {
        LogUtils.d(TAG,"onGameIdChanged: $olderGameId, $newGameId")
        // The device event is reached only once an application is set; otherwise the change is
        // logged and ignored.
        if(IGGSDKFundamental.sharedInstance().application!=null)
            IGGDeviceEvent.sharedInstance(IGGSDKFundamental.sharedInstance().application).onGameIdChanged(olderGameId, newGameId)
    }

    override fun onIGGIdChanged(olderIGGId: String?, newIGGId: String) {
        LogUtils.d(TAG,"onIGGIdChanged: $olderIGGId, $newIGGId")
        // Unlike onGameIdChanged, this forwards without checking that an application is set.
        IGGDeviceEvent.sharedInstance(IGGSDKFundamental.sharedInstance().application).onIGGIdChanged(olderIGGId, newIGGId)
    }
    override fun onEventHubInit() {
        LogUtils.d(TAG,"onEventHubInit")
        // Device events are asked to send before the trigger is consulted with an empty packet,
        // which flushes only in Normal mode.
        IGGDeviceEvent.sharedInstance(IGGSDKFundamental.sharedInstance().application).sendByCondition()
        shouldFlush(EmptyEventPacket())
    }
    override fun getPrefix(): String {
        return EventHubClient.PREFIX_SDK
    }
}

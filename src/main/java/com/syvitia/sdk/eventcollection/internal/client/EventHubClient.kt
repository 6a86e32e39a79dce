/*
 * Routes events for one event source into a stream service, with subclasses supplying a name
 * prefix and reactions to id changes and initialisation. An event goes from send(EventPackage) to
 * the open send. That method checks the mode, builds a SingleEventPacket with a summed importance,
 * runs the filters, prefixes the name, writes the packet and asks the uploading trigger whether to
 * flush. The mode, stream, trigger and filters given at construction are shared by all these
 * steps.
 */
package com.syvitia.sdk.eventcollection.internal.client

import android.text.TextUtils
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.IStreamService
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventPackage
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket
import com.syvitia.sdk.eventcollection.internal.bean.RawEvent
import com.syvitia.sdk.eventcollection.internal.bean.SingleEventPacket
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.syvitia.util.LogUtils

abstract class EventHubClient(
    private var mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
    private var stream: IStreamService? = null,
    private var triggerManager: UploadingTrigger,
    private var filters: ArrayList<EventFilter>? = null,
    private var provider: EventPacketContextProvider,
    private var ip:String?,
    private var gameVersionName:String?){
    companion object{
        const val PREFIX_SDK="sdk."
        const val PREFIX_GAME="game."
        private const val TAG="EventHubClient"
    }
    /**
     * Flushes the stream without checking the mode; shouldFlush calls it only in Normal mode, but
     * subclasses may call it directly.
     */
    protected fun flush(){
        LogUtils.i(TAG,"flush");
        stream?.flush()
    }
    abstract fun onGameIdChanged(olderGameId:String?,newGameId:String)
    abstract fun onIGGIdChanged(olderIGGId:String?,newIGGId:String)
    abstract fun onEventHubInit()
    abstract fun getPrefix():String
    fun purgeBuffer(){
        stream?.purgeBuffer()
    }
    /**
     * Logs and drops an event with an empty name or null importance, returning nothing to the
     * caller.
     */
    fun send(eventPackage: EventPackage){
        if(TextUtils.isEmpty(eventPackage.event.name)){
            LogUtils.e(TAG,"event name is null.")
            return;
        }
        eventPackage.importance?:run {
            LogUtils.e(TAG,"event importance is null, Please predefined event or set event importance!" )
            return;
        }
        send(eventPackage.event as RawEvent,eventPackage.escalation,eventPackage.importance!!)
    }
    open fun send(event:RawEvent,eventEscalation:IGGEventEscalation,importanceIGG:IGGEventImportance):Boolean{
        LogUtils.d(TAG,"send:${event.name}")
        // In Close mode nothing is built, written or flushed.
        if(mode==EventCollectionConfig.Mode.Close) {
            LogUtils.e(TAG,"mode is close!")
            return false
        }
        // Sums both values, e.g. an importance value of 2 with an escalation value of 1 gives 3.
        val importance:Int = importanceIGG.value+eventEscalation.value
        val eventPacket = SingleEventPacket(
                context = provider.createEventPacketContext(),
                event = event,
                importance=importance,
            ip = ip,
            versionName = gameVersionName
        )
        // Filters see the event name before the prefix is added.
        if (!isEventDiscard(eventPacket)) {
            // Adds the prefix only once: with the game prefix, login becomes game.login, while
            // game.login is left unchanged.
            if (!eventPacket.event.name.startsWith(getPrefix())){
                eventPacket.event.name = getPrefix() + eventPacket.event.name
            }
            LogUtils.d(TAG,"write event: ${eventPacket.stringify()}")
            stream?.write(eventPacket)
            shouldFlush(eventPacket)
            return true
        }
        return false
    }
    fun shouldFlush(packet:EventPacket):Boolean{
        // Flushes only when the trigger returns true and the mode is Normal, so other modes write
        // events without flushing here. The stream is flushed before the trigger's flush is
        // called.
        if (triggerManager?.shouldFlush(packet)==true && mode == EventCollectionConfig.Mode.Normal) {
            flush()
            this.triggerManager?.flush()
            return true
        }
        return false
    }
    /**
     * Discards the packet at the first filter that rejects it; a null or empty filter list accepts
     * every packet.
     */
    private fun isEventDiscard(eventPacket: EventPacket):Boolean {
        if (filters != null)
            for (filter in filters!!) {
                if (!filter.isAcceptable(eventPacket))
                    return true
            }
        return false
    }
}

/*
 * Sets up an event hub client that reads its stream settings from DefaultStreamConfig, adds the
 * "sdk." prefix and ignores changes to the IGG id and game id. On init it asks the base class to
 * flush, passing an empty packet. Each send first looks for a daily device event that is due and
 * sends it through the base class. The device event is marked with update only when that send
 * succeeds. The caller's event is then sent in either case.
 */
package com.syvitia.sdk.eventcollection.internal.client

import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.AWSDefaultKinesisStream
import com.syvitia.sdk.eventcollection.internal.DailyDeviceEvent
import com.syvitia.sdk.eventcollection.internal.bean.DefaultStreamConfig
import com.syvitia.sdk.eventcollection.internal.bean.EmptyEventPacket
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.bean.RawEvent
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.syvitia.util.LogUtils

internal class DefaultEventHubClient(
    mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
    triggerManager: UploadingTrigger,
    filters: ArrayList<EventFilter>? = null,
    provider: EventPacketContextProvider,
    ip: String?,
    gameVersionName: String?
) : EventHubClient(
    mode,
    AWSDefaultKinesisStream(DefaultStreamConfig()),
    triggerManager,
    filters,
    provider,
    ip,
    gameVersionName
) {
    companion object {
        internal const val TAG = "DefaultEventHubClient"
    }

    override fun getPrefix(): String =
        "sdk."

    override fun onEventHubInit() {
        LogUtils.d(TAG, "onEventHubInit")
        // The empty packet lets the base flush check run at start-up without adding any caller
        // event.
        shouldFlush(EmptyEventPacket())
    }

    override fun onIGGIdChanged(olderIGGId: String?, newIGGId: String) { }

    override fun onGameIdChanged(olderGameId: String?, newGameId: String) { }

    override fun send(
        event: RawEvent,
        eventEscalation: IGGEventEscalation,
        importanceIGG: IGGEventImportance
    ): Boolean {
        // Sends the daily device event first, if one is due.
        val dailyDeviceEvent = DailyDeviceEvent(IGGSDKFundamental.sharedInstance().application)
        // generate() fills event only when a device event is due, and a null event skips the whole
        // block.
        dailyDeviceEvent.generate()
        if (dailyDeviceEvent.event != null) {
            LogUtils.d(TAG, "record device Event")
            if (super.send(
                    dailyDeviceEvent.event!!,
                    dailyDeviceEvent.getEscalation(),
                    dailyDeviceEvent.getImportance()
                )
            ) {
                // update() runs only when the base send returns true, and is skipped when the send
                // fails.
                dailyDeviceEvent.update()
                LogUtils.d(TAG, "record device Event success.")
            } else
                LogUtils.e(TAG, "record device Event error!!")
        }
        // The caller's event is sent, and its result returned, whether or not the device event was
        // sent.
        return super.send(event, eventEscalation, importanceIGG)
    }
}

/*
 * Runnable run on the event executor that hands one event package to the client captured at push
 * time.
 */
package com.syvitia.sdk.eventcollection

import com.syvitia.sdk.eventcollection.internal.bean.EventPackage
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient
import com.syvitia.util.LogUtils

internal class EventCollectorSendTask(
    private val client: EventHubClient?,
    private val ep: EventPackage
) : Runnable {

    override fun run() {
        // With no client, the package is dropped with a warning rather than kept for later.
        if (client == null) {
            LogUtils.w(IGGEventCollector.TAG, "EventCollection has not inited")
            return
        }
        client?.send(ep)
    }
}

/*
 * Runnable for log events that sends one package to the client captured when the log call was
 * made.
 */
package com.syvitia.sdk.eventcollection

import com.syvitia.sdk.eventcollection.internal.bean.EventPackage
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient
import com.syvitia.util.LogUtils

internal class LogCollectorSendTask(
    private val client: EventHubClient?,
    private val ep: EventPackage
) : Runnable {

    override fun run() {
        // A null client drops the package, with the warning logged under IGGEventCollector's tag.
        if (client == null) {
            LogUtils.w(IGGEventCollector.TAG, "EventCollection has not inited")
            return
        }
        client?.send(ep)
    }
}

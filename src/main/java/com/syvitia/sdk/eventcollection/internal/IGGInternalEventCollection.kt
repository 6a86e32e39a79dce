/*
 * Routes internal events to the EventHub clients on the event-collection executor, so callers
 * return without waiting. push sends only through the internal client, while pushWithPlanB falls
 * back to the default client when the internal one is absent. purgeBuffer clears the internal
 * client's buffer. Clients are looked up from EventHub at each access rather than held, and events
 * with an empty name are logged and dropped.
 */
package com.syvitia.sdk.eventcollection.internal

import android.text.TextUtils

import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.bean.IGGInternalEvent
import com.syvitia.sdk.eventcollection.internal.bean.RawEvent
import com.syvitia.sdk.eventcollection.internal.client.EventHub
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient
import com.syvitia.sdk.eventcollection.utils.EventCollectionExcutor
import com.syvitia.util.LogUtils

/**
 * @exclude
 */
class IGGInternalEventCollection private constructor() {
    /**
     * Re-read from EventHub on every access, so a client registered later is picked up by tasks
     * still queued.
     */
    private val client: EventHubClient?
        get() = EventHub.sharedInstance().internalClient

    /**
     * Pushes an event to the internal client, falling back to the default client when it is missing.
     */
    fun pushWithPlanB(event: IGGInternalEvent, eventEscalation: IGGEventEscalation, IGGEventImportance: IGGEventImportance) {
        // The checks run on the executor thread, so the client state they see is the one at
        // execution time, not at the call.
        EventCollectionExcutor.instance().execute(object : Runnable {
            override fun run() {
                if (TextUtils.isEmpty(event.name)) {
                    LogUtils.e(TAG, "event name is null.")
                    return
                }
                // Fallback order is the internal client, then the default client; when both are
                // null the event is logged and dropped.
                if (client == null) {
                    LogUtils.d(TAG, "sdk client is null.")
                    if (planBClient == null) {
                        LogUtils.e(TAG, "Plan B client is null!!!")
                    }
                    if (planBClient != null) {
                        planBClient!!.send(event as RawEvent, eventEscalation, IGGEventImportance)
                    }
                    return
                }
                if (client != null) {
                    client!!.send(event as RawEvent, eventEscalation, IGGEventImportance)
                }
            }
        })
    }

    /**
     * Pushes an event to the internal client.
     */
    fun push(event: IGGInternalEvent, eventEscalation: IGGEventEscalation, IGGEventImportance: IGGEventImportance) {
        EventCollectionExcutor.instance().execute(object : Runnable {
            override fun run() {
                if (TextUtils.isEmpty(event.name)) {
                    LogUtils.e(TAG, "event name is null.")
                    return
                }
                // Unlike pushWithPlanB, this drops the event without any log when the internal
                // client is null.
                if (client != null) {
                    client!!.send(event as RawEvent, eventEscalation, IGGEventImportance)
                }
            }
        })
    }

    /**
     * clear event
     */
    fun purgeBuffer() {
        // Only the internal client's buffer is purged, and the default client is left untouched.
        EventCollectionExcutor.instance().execute(object : Runnable {
            override fun run() {
                if (client != null) {
                    client!!.purgeBuffer()
                }
            }
        })
    }

    private val planBClient: EventHubClient?
        get() = EventHub.sharedInstance().getDefaultClient()

    companion object {
        const val TAG: String = "InternalEventCollection"
        private var instance: IGGInternalEventCollection? = null
        // Synchronized so that concurrent first calls still create a single instance.
        @Synchronized
        fun sharedInstance(): IGGInternalEventCollection {
            if (instance == null) {
                instance = IGGInternalEventCollection()
            }
            return instance!!
        }
    }
}

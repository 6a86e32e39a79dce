/*
 * Collects managed game events. initialize stores the predefined event list once. push does
 * nothing before initialization; after it, push wraps the event in a package with its escalation,
 * takes the importance from the first predefined event with the same name, and queues a send task
 * on the shared executor with the hub's current game client.
 */
package com.syvitia.sdk.eventcollection

import com.syvitia.sdk.eventcollection.bean.IGGEvent
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGPredefinedEvent
import com.syvitia.sdk.eventcollection.internal.bean.EventPackage
import com.syvitia.sdk.eventcollection.internal.client.EventHub
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient
import com.syvitia.sdk.eventcollection.utils.EventCollectionExcutor
import com.syvitia.util.LogUtils
import org.json.JSONObject

/**
 * 事件收集类
 *
 * 使用说明
 *
 * 1. 必须先调用initialize接口，否则不收集事件
 */
open class IGGEventCollector {
    /**
     * Set once by initialize and never reset. Later initialize calls only log an error, so the
     * predefined list cannot be replaced.
     */
    private var hasInit: Boolean = false
    private var predefinedEvents: List<IGGPredefinedEvent>? = null

    /**
     * 初始化，重复调用无效
     * @param predefinedEvents 预定义事件列表，[{IGGPredefinedEvent}]列表
     */
    fun initialize(predefinedEvents: List<IGGPredefinedEvent>?) {
        if (!hasInit) {
            LogUtils.d(TAG, "IGGEventCollector initialize")
            this.predefinedEvents = predefinedEvents
            hasInit = true
        } else {
            LogUtils.e(TAG, "IGGEventCollector has initialized!!")
        }
    }

    /**
     * 将事件 [name] 以及关联属性 [value] 推入队列，
     * 同时会根据接入方注册的预定义事件列表，为事件分配适当的[IGGEventImportance]
     * @param name 事件的名字
     * @param value 事件的属性
     */
    fun push(name: String, value: JSONObject) {
        push(name, value, IGGEventEscalation.NONE)
    }

    /**
     * 将事件 [name] 以及关联属性 [value] 推入队列，
     * 同时会根据接入方注册的预定义事件列表，为事件分配适当的[IGGEventImportance]
     *
     * @param name 事件的名字
     * @param value 事件的属性
     * @param escalation 事件的严重等级，详见[IGGEventEscalation]
     */
    fun push(name: String, value: JSONObject, escalation: IGGEventEscalation) {
        if (!hasInit) {
            LogUtils.e(TAG, "Have IGGEventCollector initialized yet?")
            return
        }

        val event = IGGEvent(name, value)
        val ep = EventPackage(event)
        ep.setEscalation(escalation)
        // Copied to a local so the smart cast to non-null holds through the loop.
        val predefinedEvents = predefinedEvents
        if (!predefinedEvents.isNullOrEmpty()) {
            // The first matching name wins. If none matches, the package keeps the importance it
            // was given when built.
            for (pevent in predefinedEvents) {
                if (pevent.name == name) {
                    ep.setImportance(pevent.importance)
                    break
                }
            }
        }

        // The client is read on the calling thread, and the task sends to this captured reference
        // even if the hub's client changes before it runs.
        val client = getClient()

        EventCollectionExcutor.instance().execute(EventCollectorSendTask(client, ep))
    }

    private fun getClient(): EventHubClient? = EventHub.sharedInstance().gameClient

    companion object {
        const val TAG: String = "IGGEventCollector"
    }
}

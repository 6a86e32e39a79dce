package com.syvitia.sdk.eventcollection

import com.syvitia.sdk.eventcollection.bean.IGGEvent
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.bean.EventPackage
import com.syvitia.sdk.eventcollection.internal.client.EventHub
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient
import com.syvitia.sdk.eventcollection.utils.EventCollectionExcutor
import org.json.JSONObject

/**
 * 非预定义类型事件的事件收集类
 */
class IGGUnmanagedEventCollector {

    /**
     * 将事件 [name] 以及关联属性 [value] 推入队列，
     * 一般来说除非你知道在说什么，否则不要使用该接口
     * @param name 事件名称
     * @param value 事件属性
     */
    fun push(name: String, value: JSONObject) {
        // Unmanaged events skip the predefined lookup and default to BASIC importance.
        push(name, value, IGGEventImportance.BASIC, IGGEventEscalation.NONE)
    }

    /**
     * 将事件 [name] 以及关联属性 [value] 推入队列，
     * @param name 事件名称
     * @param value 事件属性
     * @param importance 事件重要性等级
     */
    fun push(name: String, value: JSONObject, importance: IGGEventImportance) {
        push(name, value, importance, IGGEventEscalation.NONE)
    }

    /**
     * 将事件 [name] 以及关联属性 [value] 推入队列，
     * @param name 事件名称
     * @param value 事件属性
     * @param importance 事件重要性等级
     * @param escalation 事件的严重等级，详见[IGGEventEscalation]
     */
    fun push(name: String, value: JSONObject, importance: IGGEventImportance, escalation: IGGEventEscalation) {
        // Unlike IGGEventCollector, this needs no initialize call, so events can be sent before
        // it.
        val event = IGGEvent(name, value)
        val ep = EventPackage(event)
        ep.setImportance(importance)
        ep.setEscalation(escalation)

        val client = getClient()

        EventCollectionExcutor.instance().execute(UnmanagedEventCollectorSendTask(client, ep))
    }

    private fun getClient(): EventHubClient? = EventHub.sharedInstance().gameClient

    companion object {
        const val TAG: String = "IGGUnmanagedEventCollector"
    }
}

/*
 * Turns log messages into events that share one name and whose only property is the message. Each
 * level sets a fixed importance and escalation pair, then queues a send task on the shared
 * executor with the hub's current game client. Unlike the managed collector, it does no
 * initialization check, so messages are queued at any time.
 */
package com.syvitia.sdk.eventcollection

import com.syvitia.sdk.eventcollection.bean.IGGEvent
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.bean.EventPackage
import com.syvitia.sdk.eventcollection.internal.client.EventHub
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient
import com.syvitia.sdk.eventcollection.utils.EventCollectionExcutor
import org.json.JSONException
import org.json.JSONObject

/**
 * 日志采集器
 */
open class IGGLogCollector {

    /**
     * 输出调试日志。
     * 注意输出的日志内容不应该包含可能泄露用户隐私的信息，例如邮箱、手机号、密码等。
     * @param message 调试日志
     * @throws JSONException
     */
    @Throws(JSONException::class)
    fun debug(message: String?) {
        // The pairs are: debug BASIC/LEVEL_1, info BASIC/LEVEL_2, warn IMPORTANT/NONE, error
        // IMPORTANT/LEVEL_1, fatal CRUCIAL/NONE. So importance, not escalation, rises with
        // severity.
        val ep = createEventPackage(message)
        ep.setImportance(IGGEventImportance.BASIC)
        ep.setEscalation(IGGEventEscalation.LEVEL_1)

        send(ep)
    }

    /**
     * 输出信息日志。
     * @param message 信息日志
     * @throws JSONException
     */
    @Throws(JSONException::class)
    fun info(message: String?) {
        val ep = createEventPackage(message)
        ep.setImportance(IGGEventImportance.BASIC)
        ep.setEscalation(IGGEventEscalation.LEVEL_2)

        send(ep)
    }

    /**
     * 输出警告日志。
     * @param message 警告日志
     * @throws JSONException
     */
    @Throws(JSONException::class)
    fun warn(message: String?) {
        val ep = createEventPackage(message)
        ep.setImportance(IGGEventImportance.IMPORTANT)
        ep.setEscalation(IGGEventEscalation.NONE)

        send(ep)
    }

    /**
     * 输出错误日志。
     * @param message 错误日志
     * @throws JSONException
     */
    @Throws(JSONException::class)
    fun error(message: String?) {
        val ep = createEventPackage(message)
        ep.setImportance(IGGEventImportance.IMPORTANT)
        ep.setEscalation(IGGEventEscalation.LEVEL_1)

        send(ep)
    }

    /**
     * 输出致命性错误日志。
     * @param message 致命性错误日志
     * @throws JSONException
     */
    @Throws(JSONException::class)
    fun fatal(message: String?) {
        val ep = createEventPackage(message)
        ep.setImportance(IGGEventImportance.CRUCIAL)
        ep.setEscalation(IGGEventEscalation.NONE)

        send(ep)
    }

    private fun send(eventPackage: EventPackage) {
        // The client is read on the caller's thread and held by the task until it runs.
        val client = getClient()

        EventCollectionExcutor.instance().execute(LogCollectorSendTask(client, eventPackage))
    }

    @Throws(JSONException::class)
    private fun createEventPackage(message: String?) : EventPackage {
        val params = JSONObject()
        // With org.json, putting a null value removes the key, so a null message gives an event
        // with no message property.
        params.put("message", message)

        val event = IGGEvent(LOG_EVENT_NAME, params)
        return EventPackage(event)
    }

    private fun getClient(): EventHubClient? = EventHub.sharedInstance().gameClient

    companion object{
        const val TAG: String = "IGGLogCollector"
        /**
         * Every level uses this one event name, so levels are told apart only by importance and
         * escalation.
         */
        const val LOG_EVENT_NAME = "._log"
    }
}

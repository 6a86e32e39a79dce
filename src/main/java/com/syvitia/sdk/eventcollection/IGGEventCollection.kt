/*
 * A lazily created singleton that owns one managed event collector, one unmanaged collector and
 * one log collector, and returns the same instances on every call. Setting the proxy and purging
 * the buffer are passed to the shared event hub.
 */
package com.syvitia.sdk.eventcollection

import com.syvitia.sdk.eventcollection.internal.client.EventHub

/**
 * 事件收集入口类
 */
class IGGEventCollection private constructor() {

    /**
     * Each collector is created once, together with the singleton, and kept for its whole life.
     */
    private val eventCollector : IGGEventCollector = IGGEventCollector()

    private val unmanagedEventCollector : IGGUnmanagedEventCollector = IGGUnmanagedEventCollector()

    private val logCollector : IGGLogCollector = IGGLogCollector()

    fun setCompatProxy(proxy: IGGEventCollectionCompatProxy) {
        EventHub.sharedInstance().setProxy(proxy)
    }

    /**
     * 获取managed事件收集类
     */
    fun eventCollector() : IGGEventCollector = eventCollector

    fun unmanagedEventCollector() : IGGUnmanagedEventCollector = unmanagedEventCollector

    fun logCollector() : IGGLogCollector = logCollector

    /**
     * 刷新事件缓存
     */
    fun purgeBuffer() {
        EventHub.sharedInstance().purgeBuffer()
    }

    companion object {

        const val TAG = "IGGEventCollection"

        @Suppress("SpellCheckingInspection")
        const val VERSION = "v1"

        private var instance: IGGEventCollection? = null

        /**
         * Synchronized, so concurrent first calls create only one instance.
         */
        @Synchronized
        fun sharedInstance(): IGGEventCollection {
            if (instance == null) {
                instance = IGGEventCollection()
            }
            return instance!!
        }
    }
}

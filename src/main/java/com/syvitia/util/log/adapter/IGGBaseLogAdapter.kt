package com.syvitia.util.log.adapter

import com.syvitia.util.log.bean.IGGLogEntity
import com.syvitia.util.log.filter.IGGLogFilter
import com.syvitia.util.log.format.IGGLogDefaultFormat
import com.syvitia.util.log.format.IGGLogFormat
import com.syvitia.util.log.interceptor.IGGAccessKeyLogInterceptor
import com.syvitia.util.log.interceptor.IGGLogInterceptor

/**
 * Description: Base class of the logging adapters
 */
abstract class IGGBaseLogAdapter(val logformat: IGGLogFormat = IGGLogDefaultFormat()) :
    IGGLogAdapter {
    /**
     * The filter information. If there is no filter object, it passes by default
     */
    protected var filter: IGGLogFilter? = null

    /**
     * The access-key interceptor is always present, so every message passes through it before
     * formatting.
     */
    protected val interceptors: MutableList<IGGLogInterceptor> = mutableListOf(IGGAccessKeyLogInterceptor())
    /**
     * Determine whether to record the log
     */
    protected fun isRecord(logEntity: IGGLogEntity): Boolean {
        // With no filter set, every entry is recorded.
        return filter?.onValid(logEntity) ?: true
    }

    protected fun getLogMessage(logEntity: IGGLogEntity): String {
        // Interceptors run before formatting and may change the entity in place, so the format
        // sees what they left.
        interceptors.forEach {
            it.onIntercept(logEntity)
        }
        return logformat.toFormatMessage(logEntity)
    }

    override fun log(logEntity: IGGLogEntity) {
        // Entities the filter rejects never reach the subclass.
        if (!isRecord(logEntity)) return
        logAfterFilter(logEntity)
    }

    /**
     * After passing the filter, it is shown that the log should be output or stored
     */
    abstract fun logAfterFilter(logEntity: IGGLogEntity)
}

/*
 * Hands formatted log entities to one listener held in the companion object, so every instance
 * shares it. Setting it to null makes logAfterFilter do nothing.
 */
package com.syvitia.util.log.adapter

import com.syvitia.util.log.bean.IGGLogEntity
import com.syvitia.util.log.filter.IGGQAFilter
import com.syvitia.util.log.format.IGGLogFormat

class IGGQALogAdapter(logformat: IGGLogFormat): IGGBaseLogAdapter(logformat) {
    companion object{
        const val TAG_HTTP = "_HTTP_"
        const val TAG_ACCOUNT = "_ACCOUNT_"
        const val TAG_PAY = "_PAY_"
        const val TAG_FLOW = "_Flow_"

        private var logListener: IGGLogListener? = null
        fun setIGGLogListener(logListener: IGGLogListener?) {
            Companion.logListener = logListener
        }
    }
    init {
        // IGGQAFilter decides which entities are handed to the listener.
        filter = IGGQAFilter()
    }

    override fun logAfterFilter(logEntity: IGGLogEntity) {
        // The entity's tag is passed as logType.
        logListener?.onLog(logEntity.tag, getLogMessage(logEntity))
    }

    /**
     * 接口  获取QA所需要的信息 注意不能在此方法中打印日志
     */
    interface IGGLogListener {
        /**
         * @param message  当前需要获取的数据
         */
        fun onLog(logType: String, message: String)
    }
}

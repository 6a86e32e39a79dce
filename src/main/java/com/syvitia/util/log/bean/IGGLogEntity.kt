/*
 * Holds one log record: tag, message, logcat priority and an optional throwable, plus the time,
 * thread name, level and call site captured at construction. The init block changes an empty tag
 * to DEFAULT. It then scans the current thread's stack from index 4, skips frames whose simple
 * class name is LogUtils, and records the first other frame as traceInfo.
 */
package com.syvitia.util.log.bean

import android.text.TextUtils
import java.util.Date

data class IGGLogEntity(
        var tag: String = "",
        var msg: String = "",
        val logcatType: Int,
        val throwable: Throwable? = null): Cloneable {

    var date: Date = Date()
    var traceInfo: String = ""
    var packageName: String = ""
    var threadName: String = ""
    var logLevel: IGGLogLevel = IGGLogLevel.BASIC
    init {
        try{
            if (TextUtils.isEmpty(tag))
            {
                tag = "DEFAULT"
            }
            val stackTrace = Thread.currentThread().stackTrace
            var _tag: String
            val start = 4
            val end = stackTrace.size
            for(i in start..end){
                val s = stackTrace[i]
                val lastIndexOf = s.className.lastIndexOf(".")
                // Example: a frame of class a.b.Foo gives _tag Foo and packageName a.b.
                _tag = s.className.substring(lastIndexOf+1)
                packageName = s.className.substring(0,lastIndexOf)

                if ("LogUtils" == _tag){
                    if(i == end){
                        break
                    }
                    continue
                }else{
                    traceInfo = "$_tag.${s.methodName}(${s.fileName}:${s.lineNumber})"
                    break
                }
            }

            threadName = Thread.currentThread().name
            logLevel = IGGLogLevel.createFromLogType(logcatType)
        }catch (e: Exception){

        }

    }

    public override fun clone(): IGGLogEntity {
        // The constructor captures the stack again for the new object, so the lines below replace
        // what it found with the original's values.
        val iggBean = IGGLogEntity(tag, msg, logcatType, throwable)
        iggBean.date = date
        iggBean.traceInfo = traceInfo
        iggBean.threadName = threadName
        iggBean.logLevel = logLevel
        return iggBean
    }

}

/*
 * Turns a log entry into one text line: the timestamp, thread, level name, trace info and tag in
 * brackets, then the message with any stack trace appended.
 */
package com.syvitia.util.log.format

import com.syvitia.util.log.bean.IGGLogEntity
import java.text.SimpleDateFormat
import java.util.Locale

class IGGLogDefaultFormat : IGGLogFormat {

    override fun toFormatMessage(entity: IGGLogEntity): String {
        // A new formatter is built on each call, so none is shared between threads;
        // SimpleDateFormat is not thread-safe.
        val date = SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US)
                .format(entity.date)
        var msg = entity.msg
        if (entity.throwable != null) {
            try {
                msg = msg + ":" + getStackTraceString(entity.throwable)
            } catch (ex: Exception) {
                // Swallow exception and return the original message instead
            }
        }
        return String.format("%s [%s][%s][%s][%s]:%s", date, entity.threadName,
                entity.logLevel.levelName,
                entity.traceInfo, entity.tag, msg)
    }
}

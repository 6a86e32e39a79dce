package com.syvitia.util.log.format

import com.syvitia.util.log.bean.IGGLogEntity
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * QA listener lines: time, level and trace, then the message; the tag goes to the listener apart.
 */
class IGGQALogFormat : IGGLogFormat {

    override fun toFormatMessage(entity: IGGLogEntity): String {
        // SimpleDateFormat keeps state while formatting, so one is made per call rather than
        // shared. The result shows time only, e.g. 14:05:09.031.
        val date = SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(entity.date)
        var msg = entity.msg
        if (entity.throwable != null) {
            try {
                msg = msg + ":" + getStackTraceString(entity.throwable)
            } catch (ex: Exception) {
                // Swallow exception and return the original message instead
            }
        }
        // e.g. 14:05:09.031 [INFO][traceInfo]:message
        return String.format("%s [%s][%s]:%s", date, entity.logLevel.levelName, entity.traceInfo, msg)
    }
}

/*
 * Formats a log entry as the thread name, package name and trace info in brackets, then the
 * message, with no date, level or tag.
 */
package com.syvitia.util.log.format

import com.syvitia.util.log.bean.IGGLogEntity

class IGGLogcatFormat : IGGLogFormat {

    override fun toFormatMessage(entity: IGGLogEntity): String {
        var msg = entity.msg
        if (entity.throwable != null) {
            try {
                // If building the stack trace throws, msg keeps only the plain message.
                msg = msg + ":" + getStackTraceString(entity.throwable)
            } catch (ex: Exception) {
                // Swallow exception and return the original message instead
            }
        }
        return String.format("[%s][%s][%s]:%s",
                entity.threadName,
                entity.packageName,
                entity.traceInfo,
                msg)
    }
}

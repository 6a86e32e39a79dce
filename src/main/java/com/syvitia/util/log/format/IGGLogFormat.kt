/*
 * Turns log entities into text; the shared stack-trace helper gives "" for no throwable and the
 * full printStackTrace output otherwise.
 */
package com.syvitia.util.log.format

import com.syvitia.util.log.bean.IGGLogEntity
import java.io.PrintWriter
import java.io.StringWriter

interface IGGLogFormat {

    fun toFormatMessage(entity: IGGLogEntity): String

    fun getStackTraceString(throwable: Throwable?): String {
        if (throwable == null) return ""
        val writer = StringWriter()
        PrintWriter(writer).use { throwable.printStackTrace(it) }
        return writer.toString()
    }
}

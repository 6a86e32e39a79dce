/*
 * Maps Android logcat priorities onto four importance levels, each naming its logcat level.
 */
package com.syvitia.util.log.bean

import android.util.Log

/**
 * Importance of a log entry, taken from its logcat priority.
 */
enum class IGGLogLevel(val levelName: String) {
    BASIC("DEBUG"),
    NORMAL("INFO"),
    IMPORTANT("WARN"),
    CRUCIAL("ERROR");

    companion object {
        @JvmStatic
        fun createFromLogType(logType: Int): IGGLogLevel {
            return when {
                // ERROR and anything above it, such as ASSERT, is CRUCIAL; VERBOSE, DEBUG and
                // unknown values fall to BASIC.
                logType >= Log.ERROR -> CRUCIAL
                logType == Log.WARN -> IMPORTANT
                logType == Log.INFO -> NORMAL
                else -> BASIC
            }
        }
    }
}

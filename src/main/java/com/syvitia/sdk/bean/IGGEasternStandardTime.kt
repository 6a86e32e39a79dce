/*
 * Represents one instant at a fixed GMT-5 offset in three views: epoch seconds, a Date and a
 * string in the with-seconds pattern. An instance starts with all three null, and each init method
 * fills them together from seconds or from parsed text. A failed parse only logs, leaving earlier
 * values in place. Two shared companion formatters serve the default patterns, while a
 * caller-supplied pattern gets a new formatter each call.
 */
package com.syvitia.sdk.bean

import com.syvitia.util.LogUtils
import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * 美国东部标准时间（GMT-5）处理类
 */
class IGGEasternStandardTime : Serializable {

    var timestamp: Long? = null
        private set
    var dateValue: Date? = null
        private set
    var stringValue: String? = null
        private set

    companion object {
        val TAG = "IGGEasternStandardTime"

        val FORMAT_WITH_SECOND = "yyyy-MM-dd HH:mm:ss"
        val FORMAT_WITHOUT_SECOND = "yyyy-MM-dd HH:mm"

        /**
         * A fixed offset ignores daylight saving: timestamp 0 formats as 19:00:00 on the day
         * before the UTC epoch date.
         */
        val DATE_FORMAT_WITH_SECOND: SimpleDateFormat = SimpleDateFormat(FORMAT_WITH_SECOND, Locale.US).apply {
            timeZone = TimeZone.getTimeZone("GMT-5:00")
        }

        val DATE_FORMAT_WITHOUT_SECOND: SimpleDateFormat = SimpleDateFormat(FORMAT_WITHOUT_SECOND, Locale.US).apply {
            timeZone = TimeZone.getTimeZone("GMT-5:00")
        }
    }

    fun initWithTimestampOfSecond(timestamp: Long) {
        this.timestamp = timestamp
        // Seconds are scaled to the milliseconds Date expects: 1000 gives Date(1000000), which
        // formats as 19:16:40.
        this.dateValue = Date(timestamp * 1000)
        this.stringValue = DATE_FORMAT_WITH_SECOND.format(dateValue)
    }

    fun initFromString(dateStr: String) {
        // Text without seconds fails the first pattern and is retried without them; the stored
        // string then gains ":00".
        val generatorDate = this.generatorDate(dateStr)
        generatorDate?.apply {
            this@IGGEasternStandardTime.timestamp = this.getTimestampOfSecond()
            this@IGGEasternStandardTime.dateValue = this
            this@IGGEasternStandardTime.stringValue = DATE_FORMAT_WITH_SECOND.format(this@IGGEasternStandardTime.dateValue)
        }
    }

    fun initFromString(dateStr: String, dateFormatStr: String) {
        try {
            // This parser uses GMT-5, unless the pattern carries a zone.
            val dateFormat = SimpleDateFormat(dateFormatStr, Locale.US).apply {
                timeZone = TimeZone.getTimeZone("GMT-5:00")
            }
            val dateValue = dateFormat.parse(dateStr)
            // If the pattern parses milliseconds, timestamp drops them while dateValue keeps them.
            this.timestamp = dateValue.getTimestampOfSecond()
            this.dateValue = dateValue
            this.stringValue = DATE_FORMAT_WITH_SECOND.format(this.dateValue)
        } catch (e: ParseException) {
            LogUtils.e(TAG, "Please checking date format is ${dateFormatStr}.", e)
        } catch (e: Exception) {
            LogUtils.e(TAG, "Please checking ${dateFormatStr} is valid.", e)
        }
    }

    override fun toString(): String {
        return "IGGEasternStandardTime(timestamp=$timestamp, dateValue=$dateValue, stringValue=$stringValue)"
    }

    /**
     * Tries the with-seconds pattern first, then the shorter one, and returns null only when both
     * fail.
     */
    private fun generatorDate(dateStr: String): Date? {
        return try {
            DATE_FORMAT_WITH_SECOND.parse(dateStr)
        } catch (e: ParseException) {
            try {
                DATE_FORMAT_WITHOUT_SECOND.parse(dateStr)
            } catch (e: ParseException) {
                LogUtils.e(TAG, "Please checking date format is $FORMAT_WITH_SECOND or $FORMAT_WITHOUT_SECOND.", e)
                null
            }
        }
    }

    /**
     * Integer division drops the remainder: 1500 ms gives 1.
     */
    private fun Date.getTimestampOfSecond(): Long {
        return this.time / 1000
    }
}

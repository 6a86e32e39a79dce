/*
 * Holds a player's compliance switches, real-name mode and result, plus a stored timestamp that
 * checkViolation tests against a daily HH:mm window. Call setTimestamp first: timestamp starts at
 * 0, and it is the only time checkViolation reads. A malformed bound counts as outside the window,
 * so checkViolation then reports a violation.
 */
package com.syvitia.sdk.compliance.bean

import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult
import com.syvitia.util.LogUtils
import java.util.Calendar
import java.util.Date

class IGGComplianceStatus {

    enum class RealnameMode {
        MODE_GRACEFULLY,
        MODE_FORCE;

        companion object {
            /**
             * The comparison is case-sensitive. Only exactly "force" gives MODE_FORCE, and every
             * other name falls back to MODE_GRACEFULLY, while the field below defaults to
             * MODE_FORCE.
             */
            fun getMode(name: String): RealnameMode {
                return if ("force" == name) {
                    MODE_FORCE
                } else {
                    MODE_GRACEFULLY
                }
            }
        }
    }

    var isMinorsRestrictEnable = false

    var isGuestRestrictEnable = false

    var isRealNameVerficationEnable = false

    var realNameVerficationMode: RealnameMode = RealnameMode.MODE_FORCE

    var realNameVerificationResult: IGGRealNameVerificationResult? = null

    private var timestamp: Long = 0

    /**
     *
     * @param timestamp 新的时间戳
     */
    fun setTimestamp(timestamp: Long) {
        this.timestamp = timestamp
    }

    /**
     * 验证当前是否违规
     *
     * @param time 时间范围
     * @return true、当前时间不在该时间范围内   false、时间范围未配置或当前时间在该时间范围内
     */
    fun checkViolation(time: IGGComplianceTimeRestriction?): Boolean {
        if (time == null) {
            // 未配置直接返回false
            LogUtils.d("IGGCompliance", "Unlimit time.")
            return false
        }
        // A violation is the negation of being inside. For example, with window 08:00-22:00, the
        // time 23:00 gives 1380, which is outside 480..1320, so the result is true.
        return !isInDurationRestriction(time.start, time.end, timestamp)
    }

    /**
     * 判断当前系统时间是否在时间范围内
     * @param startTime 开始时间 HH:mm
     * @param endTime 结束时间 HH:mm
     * @param timeStamp 系统时间
     * @return true 在时间范围内 ， false 不在范围内或时间格式错误
     */
    private fun isInDurationRestriction(startTime: String, endTime: String, timeStamp: Long): Boolean {
        // 将系统时间转换成当天的分钟数
        val calendar = Calendar.getInstance()
        // Calendar.getInstance uses the default time zone, so the time is read as local minutes
        // since midnight; hourOfDay is reused for that sum, e.g. 13:45 gives 825.
        calendar.time = Date(timeStamp)
        var hourOfDay = calendar[Calendar.HOUR_OF_DAY]
        val minute = calendar[Calendar.MINUTE]
        hourOfDay = hourOfDay * 60 + minute
        val startNumber: Int
        val stopNumber: Int
        try {
            startNumber = getMinuteOfDay(startTime)
            stopNumber = getMinuteOfDay(endTime)
        } catch (e: NumberFormatException) {
            LogUtils.e(TAG, "", e)
            // 时间格式错误
            return false
        }
        if (startNumber < 0 || stopNumber < 0) {
            // 时间格式错误
            return false
        }
        var inside = false
        // Both bounds are inclusive. Equal bounds fall to the wrap branch, where every minute
        // counts as inside.
        if (stopNumber > startNumber) {
            inside = hourOfDay in startNumber..stopNumber
        } else {
            // 跨越零点的时间范围
            if (hourOfDay in 0..stopNumber) {
                inside = true
            } else if (hourOfDay in startNumber..1440) {
                inside = true
            }
        }
        return inside
    }

    /**
     * 转换时间格式
     * @param timeformat "HH:mm"
     */
    private fun getMinuteOfDay(timeformat: String): Int {
        // Returns -1 unless there is exactly one colon. A non-numeric part throws
        // NumberFormatException, which the caller catches. Hours 0..24 and minutes 0..60 pass,
        // e.g. "08:30" gives 510.
        val strTimes = timeformat.split(":")
        if (strTimes.size != 2) {
            return -1
        }
        val hour = strTimes[0].toInt()
        var minute = 0
        if (hour >= 0 && hour <= 24) {
            minute = strTimes[1].toInt()
            if (minute < 0 || minute > 60) {
                return -1
            }
        } else {
            return -1
        }
        return hour * 60 + minute
    }

    companion object {
        const val TAG = "IGGComplianceStatus"
    }
}

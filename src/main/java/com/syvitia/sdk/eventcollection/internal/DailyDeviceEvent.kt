/*
 * Produces at most one device event per 24-hour window, tracked by a timestamp in local storage.
 * generate fills event only when the stored timestamp is older than 24 hours. The window restarts
 * only when update is called, so generate keeps producing the event until then. Escalation and
 * importance are fixed.
 */
package com.syvitia.sdk.eventcollection.internal

import android.content.Context

import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.bean.IGGInternalEvent
import com.syvitia.util.LocalStorage
import com.syvitia.util.LogUtils

import org.json.JSONObject

/**
 * @exclude
 */
class DailyDeviceEvent(context: Context) : AbstractDeviceEvent(context) {
    /**
     * Stays null, or keeps its previous event, when generate finds the window still open, because
     * generate never clears it.
     */
    var event: IGGInternalEvent? = null
    private val deviceEventProfile: LocalStorage
    fun getEscalation(): IGGEventEscalation {
        return IGGEventEscalation.LEVEL_2
    }

    fun getImportance(): IGGEventImportance {
        return IGGEventImportance.CRUCIAL
    }

    /**
     * True when more than 86,400,000 ms (24 hours) have passed since the timestamp written by
     * update. For example, update at 08:00 and then generate at 07:59 the next day yields false.
     */
    private fun shouldGenerate(value: JSONObject?): Boolean {
        val lastSendTimestamp: Long = deviceEventProfile.readLong(DEVICE_EVENT_LAST_SEND_TIMESTAMP)
        val currentTimeMillis: Long = System.currentTimeMillis()
        return currentTimeMillis - lastSendTimestamp > 86400000L
    }

    fun generate() {
        LogUtils.i(TAG, "generate " + EVENT_NAME)
        val value: JSONObject = value()
        if (shouldGenerate(value)) {
            event = IGGInternalEvent(EVENT_NAME, value)
        }
    }

    fun update() {
        deviceEventProfile.writeLong(DEVICE_EVENT_LAST_SEND_TIMESTAMP, System.currentTimeMillis())
    }

    companion object {
        private val TAG: String = "DailyDeviceEvent"
        private val DEVICE_EVENT_LAST_SEND_TIMESTAMP: String = "daily_device_event_last_send_timestamp"
    }

    /**
     * Uses the same profile file as IGGDeviceEvent but its own timestamp key, so the two windows
     * run independently. The storage is opened on the application context, not on the
     * constructor's context.
     */
    init {
        val application: Context? = IGGSDKFundamental.sharedInstance().getApplication()
        deviceEventProfile = LocalStorage(application, "device_event_info.profile")
    }
}

/*
 * Decides when to report the device description and pushes it through the internal event
 * collection as a crucial level-2 event. sendByCondition sends on the very first check, after more
 * than 24 hours, or when the device fingerprint differs from the one last stored. Game-id and
 * IGG-id changes send unconditionally. Every send records the fingerprint and time in local
 * storage, which isCanSend reads on the next check. A single lazily created instance is shared.
 */
package com.syvitia.sdk.eventcollection.internal

import android.content.Context
import android.text.TextUtils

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
class IGGDeviceEvent private constructor(context: Context) : AbstractDeviceEvent(context) {
    private val deviceEventProfile: LocalStorage

    /**
     * 条件发送设备信息
     */
    fun sendByCondition() {
        LogUtils.i(TAG, "sendByCondition")
        val value: JSONObject = value()
        if (isCanSend(value)) {
            send(value)
        }
    }

    /**
     * Bypasses isCanSend and sends immediately, which also restarts the 24-hour window and
     * replaces the stored fingerprint.
     */
    fun onGameIdChanged(olderGameId: String?, newGameId: String) {
        send(value())
    }

    fun onIGGIdChanged(olderIGGId: String?, newIGGId: String) {
        send(value())
    }

    /**
     * Checks in order: the first-ever call, then the age of the last send, then the fingerprint.
     * For example, a last send 23 hours ago with an unchanged app version gives false, but a new
     * version changes the JSON and thus the hash, giving true.
     */
    private fun isCanSend(value: JSONObject): Boolean {
        val isNotFirstSend: Boolean = deviceEventProfile.readBoolean(IS_NOT_FIRST_SEND_DEVICE_INFO)
        if (!isNotFirstSend) {
            // The flag is set as soon as the first check passes, so only one call per storage
            // profile ever takes this branch.
            deviceEventProfile.writeBoolean(IS_NOT_FIRST_SEND_DEVICE_INFO, true)
            return !isNotFirstSend
        }
        val lastSendTimestamp: Long = deviceEventProfile.readLong(DEVICE_EVENT_LAST_SEND_TIMESTAMP)
        val currentTimeMillis: Long = System.currentTimeMillis()
        if (currentTimeMillis - lastSendTimestamp > 86400000L) {
            return true
        }
        val deviceInfoMD5: String = getDeviceInfoMD5(value)
        val lastSendInfoMD5: String? = deviceEventProfile.readString(DEVICE_EVENT_INFO_MD5)
        return !TextUtils.equals(deviceInfoMD5, lastSendInfoMD5)
    }

    private fun send(value: JSONObject) {
        LogUtils.i(TAG, "send " + EVENT_NAME)
        // The hash and timestamp are stored before the asynchronous push and independently of
        // whether the event reaches a client.
        deviceEventProfile.writeString(DEVICE_EVENT_INFO_MD5, getDeviceInfoMD5(value))
        deviceEventProfile.writeLong(DEVICE_EVENT_LAST_SEND_TIMESTAMP, System.currentTimeMillis())
        IGGInternalEventCollection.sharedInstance().push(IGGInternalEvent(EVENT_NAME, value),
                IGGEventEscalation.LEVEL_2, IGGEventImportance.CRUCIAL)
    }

    companion object {
        private val TAG: String = "IGGDeviceEvent"
        private val IS_NOT_FIRST_SEND_DEVICE_INFO: String = "is_not_first_send_device_info"
        private val DEVICE_EVENT_LAST_SEND_TIMESTAMP: String = "device_event_last_send_timestamp"
        private val DEVICE_EVENT_INFO_MD5: String = "device_event_info_md5"
        private var instance: IGGDeviceEvent? = null
        /**
         * The context from the first call is kept, and contexts passed in later calls are ignored.
         */
        @Synchronized
        fun sharedInstance(context: Context): IGGDeviceEvent {
            if (instance == null) {
                instance = IGGDeviceEvent(context)
            }
            return instance!!
        }
    }

    /**
     * Storage is opened on the application context, not on the context given to the constructor.
     */
    init {
        val application: Context? = IGGSDKFundamental.sharedInstance().getApplication()
        deviceEventProfile = LocalStorage(application, "device_event_info.profile")
    }
}

/*
 * Builds the device-description JSON shared by device events, and a fingerprint of it combined
 * with the device identifiers. Subclasses call value() to get the payload and getDeviceInfoMD5 to
 * tell whether that payload or any ID changed since it was last recorded.
 */
package com.syvitia.sdk.eventcollection.internal

import android.content.Context
import android.os.Build

import com.syvitia.sdk.IGGIdsManager
import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.util.DeviceUtil
import com.syvitia.util.MD5
import com.syvitia.util.VersionUtil

import org.json.JSONObject

/**
 * @exclude
 */
abstract class AbstractDeviceEvent(val context: Context) {
    /**
     * Hashes the JSON text followed by the UIID, ADID and guest device id. A null id is appended
     * as the text null, so a change in any of the four parts changes the hash.
     */
    protected fun getDeviceInfoMD5(value: JSONObject): String {
        val uiid: String? = IGGIdsManager.sharedInstance().getUIID()
        val adid: String? = IGGIdsManager.sharedInstance().getADID()
        val guestId: String? = IGGSDKFundamental.sharedInstance().deviceRegisterId.toGuestDeviceId()
        return MD5().getMD5ofStr(value.toString() + uiid + adid + guestId)
    }

    /**
     * Rebuilt on each call from the package name, app version and Build fields, e.g.
     * {platform:Android, sdk:…, app:{id:pkg, store_id:pkg, version:…}, device:{model, brand,
     * os:SDK_INT}}.
     */
    protected fun value(): JSONObject {
        val json: JSONObject = JSONObject()
        json.put("platform", "Android")
        json.put("sdk", VersionUtil.getIGGSDKVersion())
        val app: JSONObject = JSONObject()
        val appId: String? = DeviceUtil.getAppPackageName(context)
        app.put("id", appId)
        app.put("store_id", appId)
        app.put("version", DeviceUtil.getAppVersionName(context))
        json.put("app", app)
        val device: JSONObject = JSONObject()
        device.put("model", Build.MODEL)
        device.put("brand", Build.BRAND)
        device.put("os", Build.VERSION.SDK_INT)
        json.put("device", device)
        return json
    }

    companion object {
        /**
         * Shared by both device event classes, so the daily and conditional events carry the same
         * name.
         */
        const val EVENT_NAME = "sdk.device"
        private val TAG: String = "AbstractDeviceEvent"
    }
}

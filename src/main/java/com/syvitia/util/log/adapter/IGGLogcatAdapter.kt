/*
 * Writes log entities to Android logcat through a filter built at construction. The init block
 * reads a system property once, and if it equals the app's package name every entity passes.
 * Otherwise entries below Log.WARN pass only when LogUtils.isDebugMode() is true, and warnings and
 * errors always pass.
 */
package com.syvitia.util.log.adapter

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.syvitia.util.DeviceUtil
import com.syvitia.util.LogUtils
import com.syvitia.util.log.bean.IGGLogEntity
import com.syvitia.util.log.filter.IGGLogFilter
import com.syvitia.util.log.format.IGGLogFormat

class IGGLogcatAdapter(context: Context,logformat: IGGLogFormat): IGGBaseLogAdapter(logformat) {
    companion object{
        const val LOGCAT_PROPERTY = "log.tag.iggsdk.logcat"
    }
    private var isSetSystemProperty = false
    init {
        try {
            val systemProperty = DeviceUtil.getSystemProperty(LOGCAT_PROPERTY)
            if (!TextUtils.isEmpty(systemProperty) && systemProperty.equals(DeviceUtil.getAppPackageName(context)))
            {
                isSetSystemProperty = true
            }
        }catch (e: Exception){
            // If reading the property throws, isSetSystemProperty stays false and the level rule
            // applies.
            e.printStackTrace()
        }

        filter = object : IGGLogFilter{
            override fun onValid(logEntity: IGGLogEntity): Boolean {
                if(isSetSystemProperty){
                    return true
                }
                // Example: Log.DEBUG (3) is below Log.WARN (5), so a debug entry is dropped unless
                // debug mode is on, while Log.ERROR (6) always passes.
                if(logEntity.logcatType < Log.WARN){
                    return LogUtils.isDebugMode()
                }
                return true
            }
        }
    }

    override fun logAfterFilter(logEntity: IGGLogEntity) {
        Log.println(logEntity.logcatType,logEntity.tag,getLogMessage(logEntity))
    }

}

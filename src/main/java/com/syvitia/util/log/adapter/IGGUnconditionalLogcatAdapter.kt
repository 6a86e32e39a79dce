/*
 * Prints entities to logcat at their own priority and tag, setting no filter, unlike
 * IGGLogcatAdapter's level and debug-mode rule.
 */
package com.syvitia.util.log.adapter

import android.util.Log
import com.syvitia.util.log.bean.IGGLogEntity
import com.syvitia.util.log.format.IGGLogFormat

class IGGUnconditionalLogcatAdapter(logformat: IGGLogFormat): IGGBaseLogAdapter(logformat) {
    override fun logAfterFilter(logEntity: IGGLogEntity) {
        Log.println(logEntity.logcatType,logEntity.tag,getLogMessage(logEntity))
    }

}

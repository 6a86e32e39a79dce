/*
 * Lets a log entry through according to the flow-log switch in the log module's profiling
 * settings.
 */
package com.syvitia.util.log.filter

import com.syvitia.sdk.utils.modules.log.LogModule
import com.syvitia.util.log.bean.IGGLogEntity

class IGGFlowLogFilter : IGGLogFilter {
    override fun onValid(logEntity: IGGLogEntity): Boolean {
        //判断开关
        if (LogModule.getInstance().profiling == null) return true
        if (LogModule.getInstance().profiling.flowLog == null) return true
        return LogModule.getInstance().profiling.flowLog.isOpen
    }

    companion object
}

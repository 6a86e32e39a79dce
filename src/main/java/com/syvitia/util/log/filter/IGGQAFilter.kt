package com.syvitia.util.log.filter

import com.syvitia.util.log.adapter.IGGQALogAdapter
import com.syvitia.util.log.bean.IGGLogEntity

/**
 * Lets through only the QA tags LogUtils writes with logHTTP, logAccount, logPay and logFlow.
 */
class IGGQAFilter : IGGLogFilter {
    override fun onValid(logEntity: IGGLogEntity): Boolean {
        // Tags are compared as exact strings, so any other tag is dropped. A new QA tag has to be
        // added here as well.
        return when (logEntity.tag) {
            IGGQALogAdapter.TAG_HTTP, IGGQALogAdapter.TAG_ACCOUNT,
            IGGQALogAdapter.TAG_PAY, IGGQALogAdapter.TAG_FLOW -> true
            else -> false
        }
    }
}

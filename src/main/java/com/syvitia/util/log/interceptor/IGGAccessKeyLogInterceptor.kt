/*
 * Replaces an intercepted entry's message in place with the result of SensitiveUtils.process.
 */
package com.syvitia.util.log.interceptor

import com.syvitia.util.SensitiveUtils
import com.syvitia.util.log.bean.IGGLogEntity

class IGGAccessKeyLogInterceptor : IGGLogInterceptor {

    override fun onIntercept(logEntity: IGGLogEntity) {
        logEntity.msg = SensitiveUtils.process(logEntity.msg)
    }
}

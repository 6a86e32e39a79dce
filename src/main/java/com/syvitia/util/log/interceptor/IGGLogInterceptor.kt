package com.syvitia.util.log.interceptor

import com.syvitia.util.log.bean.IGGLogEntity

interface IGGLogInterceptor {
    /**
     * May change the entity in place before it is formatted
     */
    fun onIntercept(logEntity: IGGLogEntity)
}

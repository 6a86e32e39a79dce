package com.syvitia.util.log.adapter

import com.syvitia.util.log.bean.IGGLogEntity

/**
 * Description: A log output; LogUtils hands every entity to each adapter
 */
interface IGGLogAdapter {
    fun log(logEntity: IGGLogEntity)
}

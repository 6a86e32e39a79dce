package com.syvitia.util.log.filter

import com.syvitia.util.log.bean.IGGLogEntity

interface IGGLogFilter {
    /**
     * True when the entity should be recorded
     */
    fun onValid(logEntity: IGGLogEntity): Boolean
}

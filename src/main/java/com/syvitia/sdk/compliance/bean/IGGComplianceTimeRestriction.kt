package com.syvitia.sdk.compliance.bean

/**
 * 防沉迷时间限制数据
 */
class IGGComplianceTimeRestriction {

    /**
     * 开始时间(HH:mm)
     */
    var start: String = ""
    /**
     * 结束时间(HH:mm)
     */
    var end: String = ""
    /**
     * 提示语
     */
    var tips: String = ""
}

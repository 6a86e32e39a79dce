package com.syvitia.sdk.ingamereporting.bean

/**
 * The rule violation object
 */
data class IGGRuleViolation(
    /**
     * IGGID of the report censored player account.
     */
    var IGGID: String = "",
    /**
     * Character name of the report censored player.
     */
    var nickname: String = "",
    /**
     * The detail infromation of report censored player.
     */
    var content: String = "",
    /**
     * Report censored player type. Different parameter value related to different type.
     */
    var type: String = "") {
}

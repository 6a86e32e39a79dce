/*
 * Holds the string error codes for compliance failures: bad config data, and failed checks of a
 * player's real-name verification or compliance info.
 */
package com.syvitia.sdk.compliance.error

/**
 * 防沉迷错误码
 */
interface IGGComplianceErrorCode {

    companion object {
        /**
         * 防沉迷配置数据出错
         */
        const val COMPLIANCE_CONFIG_DATA_ERROR = "330103"
        /**
         * 核对玩家是否已实名验证出错
         */
        const val QUERY_REALNAMEVERIFY_ERROR_FOR_DATA_ERROR = "330101"
        /**
         * 核对玩家防沉迷相关信息 出错
         */
        const val QUERY_COMPLIANCE_INFO_ERROR = "330102"
    }

}

/*
 * Defines the string error codes reported by the agreement-signing calls, as constants in a
 * companion object that callers read without an instance. Each six-digit code starts with 32. Its
 * fourth digit picks the operation: 1 signing requirement, 2 sign, 3 signing policies, 4 terminal
 * agreement, 5 terminal disagreement. Its last two digits give the cause: 01 unknown, 02 network
 * failure, 03 bad or unconvertible remote data, 04 business or handling error. For example, 320403
 * means the terminal-agreement query got data it could not convert.
 */
package com.syvitia.sdk.agreementsigning.error

/**
 * 该Class包含了IGG发行方协议相关逻辑的所用接口报错
 */
interface IGGAgreementSigningErrorCode {
    /**
     * Codes are const String values, inlined where used, so compare them as strings rather than
     * numbers. Declaration order is not numeric: the 3203xx policies block comes after 3205xx. A
     * new operation needs an unused fourth digit and should keep the 01 to 04 suffixes, so each
     * suffix means the same cause for every operation.
     */
    companion object {
        // =========================签署协议状态查询RequestMustSign=======================
        /**
         * RequestSigningRequirement出现未知错误
         */
        const val AGREEMENT_SIGNING_REQUEST_STATUS_ERROR_FOR_UNKNOW:String = "320101"

        /**
         * RequestSigningRequirement系统网络请求失败
         */
        const val AGREEMENT_SIGNING_REQUEST_STATUS_ERROR_FOR_SYSTEM_NETWORK:String = "320102"

        /**
         * RequestSigningRequirement拉取数据错误或转换异常
         */
        const val AGREEMENT_SIGNING_REQUEST_STATUS_ERROR_FOR_REMOTE_DATA:String = "320103"

        /**
         * RequestSigningRequirement业务错误|处理异常
         */
        const val AGREEMENT_SIGNING_REQUEST_STATUS_ERROR_FOR_BUSINESS:String = "320104"

        // =========================签署协议sign=======================

        /**
         * sign出现未知错误
         */
        const val AGREEMENT_SIGNING_SIGN_ERROR_FOR_UNKNOW:String = "320201"

        /**
         * sign系统网络请求失败
         */
        const val AGREEMENT_SIGNING_SIGN_ERROR_FOR_SYSTEM_NETWORK:String = "320202"

        /**
         * sign拉取数据错误或转换异常
         */
        const val AGREEMENT_SIGNING_SIGN_ERROR_FOR_REMOTE_DATA:String = "320203"

        /**
         * sign业务错误|处理异常
         */
        const val AGREEMENT_SIGNING_SIGN_ERROR_FOR_BUSINESS:String = "320204"

        // =========================查询IGG最终协议GetIGGTerminalAgreement=======================
        /**
         * GetIGGTerminalAgreement未知错误
         */
        const val TERMINAL_AGREEMENT_ERROR_FOR_UNKNOW:String = "320401"

        /**
         * GetIGGTerminalAgreement系统网络请求失败
         */
        const val TERMINAL_AGREEMENT_ERROR_FOR_NETWORK_ERROR:String = "320402"

        /**
         * GetIGGTerminalAgreement拉取数据错误或转换异常
         */
        const val TERMINAL_AGREEMENT_ERROR_FOR_DATE_ERROE:String = "320403"

        /**
         * GetIGGTerminalAgreement业务错误|处理异常
         */
        const val TERMINAL_AGREEMENT_ERROR_FOR_BUSINESS_ERROE:String = "320404"

        // =========================查询IGG最终协议拒绝GetIGGTerminalDisAgreement=======================
        /**
         * GetIGGTerminalDisAgreement未知错误
         */
        const val TERMINAL_AGREEMENT_DISAGREE_ERROR_FOR_UNKNOW:String = "320501"

        /**
         * GetTerminalDisAgreement系统网络请求失败
         */
        const val TERMINAL_AGREEMENT_DISAGREE_ERROR_FOR_NETWORK_ERROR:String = "320502"

        /**
         * GetTerminalDisAgreement拉取数据错误或转换异常
         */
        const val TERMINAL_AGREEMENT_DISAGREE_ERROR_FOR_DATA_ERROR:String = "320503"

        /**
         * GetTerminalDisAgreement业务错误|处理异常
         */
        const val TERMINAL_AGREEMENT_DISAGREE_ERROR_FOR_BUSINESS_ERROR:String = "320504"


        // =========================查询协议状态 GetSigningPolicies=======================
        /**
         * GetSigningPolicies未知错误
         */
        const val AGREEMENT_SIGNING_POLICIES_ERROR_FOR_UNKNOW:String = "320301"

        /**
         * GetSigningPolicies系统网络请求失败
         */
        const val AGREEMENT_SIGNING_POLICIES_ERROR_FOR_SYSTEM_NETWORK:String = "320302"

        /**
         * GetSigningPolicies拉取数据错误或转换异常
         */
        const val AGREEMENT_SIGNING_POLICIES_ERROR_FOR_REMOTE_DATA:String = "320303"

        /**
         * GetSigningPolicies业务错误|处理异常
         */
        const val AGREEMENT_SIGNING_POLICIES_ERROR_FOR_BUSINESS:String = "320304"

    }
}

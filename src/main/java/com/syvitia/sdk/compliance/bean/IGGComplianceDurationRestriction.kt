package com.syvitia.sdk.compliance.bean

/**
 * Compliance play duration restriction configuration
 */
class IGGComplianceDurationRestriction {

    companion object {
        /**
         * No play duration restriction
         */
        val UNLIMITED = 0.0

        /**
         * Default play duration rotation value
         */
        var ROTATION_DEFAULT = 1
            private set
    }

    /**
     * Duration restriction. Default 0, unlimited
     */
    var duration = UNLIMITED

    /**
     * Play duration description
     */
    var tips = ""

    /**
     * Play duration rotation setting
     */
    var rotation =
        ROTATION_DEFAULT
}

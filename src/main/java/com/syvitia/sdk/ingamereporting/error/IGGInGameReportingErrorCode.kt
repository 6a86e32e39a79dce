package com.syvitia.sdk.ingamereporting.error

/**
 * Error codes passed to IGGExceptionUtils when a report fails; business errors map to 330104, and
 * network or server failures to 330101-330103.
 */
interface IGGInGameReportingErrorCode {

    companion object {

        /**
         * Indicate there is undefine error occures in system.
         */
        const val IN_GAME_REPORTING_ERROR_FOR_UNKNOW = "330101"

        /**
         * 330102 : System networks are abnormal.
         */
        const val IN_GAME_REPORTING_ERROR_FOR_SYSTEM_NETWORK = "330102"

        /**
         * 330103 : Abnormal data returned by service server.
         */
        const val IN_GAME_REPORTING_ERROR_FOR_REMOTE_DATA = "330103"

        /**
         * 330104 : An error occurs in the business API of service.
         */
        const val IN_GAME_REPORTING_ERROR_FOR_BUSINESS = "330104"
    }
}

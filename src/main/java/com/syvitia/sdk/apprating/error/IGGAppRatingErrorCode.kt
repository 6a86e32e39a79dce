/*
 * Holds the string error codes for app rating and feedback failures; callers pass them to
 * IGGException.exception, as the minimized rating does with the cancel code.
 */
package com.syvitia.sdk.apprating.error

interface IGGAppRatingErrorCode {
    companion object {
        val APPRATING_ERROR_FOR_UNKNOW = "310101"
        val APPRATING_ERROR_FOR_SYSTEM_NETWORK = "310102"
        val APPRATING_ERROR_FOR_REMOTE_DATA = "310103"
        val APPRATING_ERROR_FOR_CANCEL = "310104"
        val FEEDBACK_ERROR_FOR_UNKNOW = "310201"
        val FEEDBACK_ERROR_FOR_SYSTEM_NETWORK = "310202"
        val FEEDBACK_ERROR_FOR_REMOTE_DATA = "310203"
    }
}

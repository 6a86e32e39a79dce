/*
 * Receives the IGGException an in-game reporting request finishes with.
 */
package com.syvitia.sdk.ingamereporting.listener

import com.syvitia.sdk.error.IGGException

interface IGGInGameReportingListener {
    fun onFinish(exception: IGGException)
}

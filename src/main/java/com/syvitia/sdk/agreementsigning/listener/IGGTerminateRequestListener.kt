/*
 * Callback taking only the request's IGGException; isNone() marks success.
 */
package com.syvitia.sdk.agreementsigning.listener

import com.syvitia.sdk.error.IGGException

interface IGGTerminateRequestListener {
    fun onResponse(ex: IGGException)
}

/*
 * Callback with the IGGException that ends a signing; isNone() tells success from failure.
 */
package com.syvitia.sdk.agreementsigning.listener

import com.syvitia.sdk.error.IGGException

interface IGGSigningListener {
    fun onSigned(ex: IGGException)
}

/*
 * Wraps the agreement-signing service for the termination flow. requestAssignedAgreements relays
 * the signed-agreement lookup to the caller. terminate sends the proxy's access key and, on
 * success, resets the stored last-signing timestamp before notifying the caller.
 * setAgreementSigningService must be called before either method, and terminate also needs a proxy
 * with a non-null access key, or the !! operators throw a NullPointerException.
 */
package com.syvitia.sdk.agreementsigning

import android.content.Context

import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSignedFile
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementTerminationAlert
import com.syvitia.sdk.agreementsigning.listener.IGGAssignedAgreementsRequestForTerminationListener
import com.syvitia.sdk.agreementsigning.listener.IGGTerminateRequestListener
import com.syvitia.sdk.error.IGGException
import com.syvitia.util.LocalStorage

class IGGAgreementTerminationController {

    private val storage: LocalStorage

    private var service: IGGAgreementSigningService? = null

    private var proxy: IGGAgreementSigningCompatProxy? = null

    constructor() {
        val sdk = IGGSDKFundamental.sharedInstance()
        // Storage is bound once to the signing-status profile, so terminate's timestamp reset is
        // written there.
        storage = LocalStorage(
            sdk.application as Context,
            IGGAgreementSigning.SIGNING_STATUS_PROFILE
        )
    }

    fun setAgreementSigningCompatProxy(proxy: IGGAgreementSigningCompatProxy?) {
        this.proxy = proxy
    }

    fun setAgreementSigningService(service: IGGAgreementSigningService) {
        this.service = service
    }

    fun requestAssignedAgreements(listener: IGGAssignedAgreementsRequestForTerminationListener) {
        // The wrapper passes the exception, agreement and alert to the caller's listener
        // unchanged.
        service!!.requestAssignedAgreementsForSigned(object : IGGAssignedAgreementsRequestForTerminationListener {
            override fun onResponse(
                ex: IGGException,
                agreement: IGGAgreementSignedFile?,
                alert: IGGAgreementTerminationAlert?
            ) {
                listener.onResponse(ex, agreement, alert)
            }
        })
    }

    fun terminate(listener: IGGTerminateRequestListener) {
        service!!.terminate(proxy?.accessKey!!, object : IGGTerminateRequestListener {
            override fun onResponse(ex: IGGException) {
                // Only an error-free result clears the timestamp to 0. The listener is called in
                // every case, after any write.
                if (ex.isNone())
                    storage.writeLong(
                        IGGAgreementSigning.lastSigningTimestampKey(proxy),
                        0L)
                listener.onResponse(ex)
            }
        })
    }
}

/*
 * Coordinates agreement signing for one inform type by building an IGGAgreementSigningService from
 * a compat proxy and handing that service and proxy to lazily created signing and termination
 * controllers. Status and signing results pass through wrappers that record the last signing time
 * in a LocalStorage profile under a key made from the proxy's game id and IGG id.
 * IGGAgreementSigningController reads and writes the same profile and key, so a signing recorded
 * here also short-circuits its status requests for 24 hours. Assigned agreements are cached in
 * memory per instance.
 */
package com.syvitia.sdk.agreementsigning

import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningFile
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus
import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements
import com.syvitia.sdk.agreementsigning.listener.IGGAssignedAgreementsRequestListener
import com.syvitia.sdk.agreementsigning.listener.IGGSigningListener
import com.syvitia.sdk.agreementsigning.listener.IGGStatusRequestListener
import com.syvitia.sdk.error.IGGException
import com.syvitia.util.LocalStorage

class IGGAgreementSigning(val informType: String) {
    private var signingController: IGGAgreementSigningController? = null
    private var terminationController: IGGAgreementTerminationController? = null
    /**
     * Starts as the default proxy and is replaced by setCompatProxy; the storage key and access
     * key are read from it at call time, so switching proxies switches whose timestamp is used.
     */
    private var proxy: IGGAgreementSigningCompatProxy?
    private var service: IGGAgreementSigningService?
    private var assignedAgreements: IGGAssignedAgreements? = null

    private val storage: LocalStorage
    init {
        val context = IGGSDKFundamental.sharedInstance().application.applicationContext
        storage = LocalStorage(context, SIGNING_STATUS_PROFILE)

        proxy = IGGAgreementSigningDefaultCompatProxy()
        // Requires a non-null secret key from the proxy, otherwise construction throws.
        service = IGGAgreementSigningService(proxy!!.gameId, proxy!!.secretKey!!)
    }

    companion object {
        val SIGNING_STATUS_PROFILE = "signing_status.profile"
        val LAST_SIGNING_TIMESTAMP = "last_signing_timestamp"

        val INFORM_TYPE_ASAP = "asap"
        val INFORM_TYPE_KINDLY = "kindly"

        /**
         * Gives, for game id "100" and IGG id "5", the key "last_signing_timestamp_100_5"; a null
         * proxy or null id is rendered as the text "null".
         */
        fun lastSigningTimestampKey(proxy: IGGAgreementSigningCompatProxy?): String {
            return LAST_SIGNING_TIMESTAMP + "_" + proxy?.gameId + "_" + proxy?.IGGID
        }
    }

    /**
     * Set a compat proxy.
     *
     * @param proxy The proxy to set.
     */
    fun setCompatProxy(proxy: IGGAgreementSigningCompatProxy) {
        this.proxy = proxy
        // Rebuilds the service for the new game id and secret key and pushes both into any
        // controller already created, since a controller only receives them once when first made.
        service = IGGAgreementSigningService(proxy.gameId, proxy.secretKey!!)

        signingController?.setAgreementSigningService(service!!)
        signingController?.setAgreementSigningCompatProxy(proxy)
        terminationController?.setAgreementSigningService(service!!)
        terminationController?.setAgreementSigningCompatProxy(proxy)
    }

    /**
     * Get agreement signing controller.
     *
     * @return The IGGAgreementSigningController object, created on first use.
     */
    fun signing(): IGGAgreementSigningController {
        // Creates the controller with this instance's inform type so that its inform calls match
        // only that type.
        if (signingController == null) {
            signingController = IGGAgreementSigningController(informType)
            signingController?.setAgreementSigningService(service!!)
            signingController?.setAgreementSigningCompatProxy(proxy!!)
        }
        return signingController!!
    }

    /**
     * Get agreement termination controller.
     *
     * @return  The IGGAgreementTerminationController object, created on first use.
     */
    fun termination(): IGGAgreementTerminationController {
        if (terminationController == null) {
            terminationController = IGGAgreementTerminationController()
            terminationController?.setAgreementSigningService(service!!)
            terminationController?.setAgreementSigningCompatProxy(proxy!!)
        }
        return terminationController!!
    }

    /**
     * Agreement signing.
     *
     * @param file     The file to sign.
     * @param listener Signing listener to receive the response.
     */
    fun sign(file: IGGAgreementSigningFile, listener: IGGSigningListener) {
        // With null agreements, no request is made and the listener is not called.
        if (file.agreements != null) {
            service!!.sign(proxy?.accessKey, file.agreements!!, object : IGGSigningListener {
                override fun onSigned(ex: IGGException) {
                    if (ex.isNone) {
                        // Records the time of a successful signing so that status requests within
                        // the next 24 hours are answered locally.
                        storage.writeLong(lastSigningTimestampKey(proxy), System.currentTimeMillis())
                    }
                    listener.onSigned(ex)
                }
            })
        }
    }

    /**
     * Agreement status request.
     *
     * @param listener Status request listener to receive the response.
     */
    fun requestStatus(listener: IGGStatusRequestListener) {
        // If the last signing has occurred in 24 hours, deliver over ignore status.
        val now = System.currentTimeMillis()
        val last = storage.readLong(lastSigningTimestampKey(proxy))
        // 86400000 ms is 24 hours; for example, a signing stored one hour ago gives a difference
        // of 3600000, which is within the window, so status 3 is returned without a network call.
        if (now - last <= 86400000) {
            val status = IGGAgreementSigningStatus()
            status.value = 3
            val ex = IGGException.noneException()
            listener.onResponse(ex, status)
            return
        }

        service!!.requestStatus(proxy?.accessKey,
            object : IGGStatusRequestListener {
                override fun onResponse(ex: IGGException, status: IGGAgreementSigningStatus?) {
                    // Only a successful response with status value 1 refreshes the timestamp;
                    // other values and errors pass through unchanged.
                    if (ex.isNone && status != null && status.value == 1) {
                        storage.writeLong(lastSigningTimestampKey(proxy), System.currentTimeMillis())
                    }
                    listener.onResponse(ex, status)
                }
            })
    }

    /**
     * Assigned agreements request; a non-empty cached result is returned without a new request.
     *
     * @param listener Request listener to receive the response.
     */
    fun requestAssignedAgreements(listener: IGGAssignedAgreementsRequestListener) {
        // Serves the cache only when it holds at least one agreement, so an empty or missing
        // result triggers a new request.
        if (assignedAgreements != null && assignedAgreements!!.agreements != null && assignedAgreements!!.agreements!!.isNotEmpty()) {
            val ex = IGGException.noneException()
            listener.onResponse(ex, assignedAgreements)
            return
        }

        service!!.requestAssignedAgreementsForSetting(
            object : IGGAssignedAgreementsRequestListener {
                override fun onResponse(ex: IGGException, agreements: IGGAssignedAgreements?) {
                    // Stores whatever arrives, including null on failure, which makes the next
                    // call request again.
                    assignedAgreements = agreements
                    listener.onResponse(ex, assignedAgreements)
                }
            })
    }
}

package com.syvitia.sdk.agreementsigning

import android.content.Context
import android.text.TextUtils
import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus
import com.syvitia.sdk.agreementsigning.listener.IGGStatusRequestListener
import com.syvitia.sdk.error.IGGException
import com.syvitia.util.LocalStorage

/**
 * Requests the agreement signing status only when the requested inform type matches this controller's.
 */
class IGGAgreementSigningController(val informType: String) {
    private var service: IGGAgreementSigningService? = null
    private var proxy: IGGAgreementSigningCompatProxy? = null

    /**
     * Reads the same profile as IGGAgreementSigning, so a signing recorded there also suppresses
     * requests here.
     */
    private val storage: LocalStorage = LocalStorage(IGGSDKFundamental.sharedInstance().application as Context, IGGAgreementSigning.SIGNING_STATUS_PROFILE)

    fun setAgreementSigningCompatProxy(proxy: IGGAgreementSigningCompatProxy?) {
        this.proxy = proxy
    }

    /**
     * Set agreement signing service
     *
     * @param service server api
     */
    fun setAgreementSigningService(service: IGGAgreementSigningService) {
        this.service = service
    }

    /**
     * Inform the asap type.
     *
     * @param listener callback listener to get the response
     */
    fun informAsap(listener: IGGStatusRequestListener) {
        // Answers through the server only if this controller was created with the asap inform
        // type.
        requestStatusIfNeed(IGGAgreementSigning.INFORM_TYPE_ASAP, listener)
    }

    /**
     * Inform the kindly type.
     *
     * @param listener callback listener to get the response
     */
    fun informKindly(listener: IGGStatusRequestListener) {
        requestStatusIfNeed(IGGAgreementSigning.INFORM_TYPE_KINDLY, listener)
    }

    /**
     * Inform the expected type.
     *
     * @param inform the inform type you expect.
     * @param listener callback listener to get the response
     */
    fun informMatches(inform: String, listener: IGGStatusRequestListener) {
        requestStatusIfNeed(inform, listener)
    }

    private fun isMatch(inform: String): Boolean {
        // TextUtils.equals treats two nulls as equal and compares by content, not identity.
        return TextUtils.equals(inform, informType)
    }

    private fun requestStatusIfNeed(
        inform: String,
        listener: IGGStatusRequestListener
    ) {
        if (isMatch(inform)) {
            requestStatus(listener)
        } else {
            val status = IGGAgreementSigningStatus()
            // A type mismatch answers at once with status 4 and no error; the server is not
            // contacted.
            status.value = 4
            val ex = IGGException.noneException()
            listener.onResponse(ex, status)
        }
    }

    private fun requestStatus(listener: IGGStatusRequestListener) {
        // If the last signing has occurred in 24 hours, deliver over ignore status.
        val now = System.currentTimeMillis()
        val last = storage.readLong(IGGAgreementSigning.lastSigningTimestampKey(proxy))
        // Same 24-hour rule as IGGAgreementSigning.requestStatus: 86400000 ms after the last
        // recorded signing the status is 3 without a request.
        if (now - last <= 86400000) {
            val status = IGGAgreementSigningStatus()
            status.value = 3
            val ex = IGGException.noneException()
            listener.onResponse(ex, status)
            return
        }

        // Throws if no service was set; IGGAgreementSigning.signing() always sets one before
        // returning the controller.
        service!!.requestStatus(proxy?.accessKey,
            object : IGGStatusRequestListener {
                override fun onResponse(ex: IGGException, status: IGGAgreementSigningStatus?) {
                    if (ex.isNone && status != null && status.value == 1) {
                        storage.writeLong(IGGAgreementSigning.lastSigningTimestampKey(proxy), System.currentTimeMillis())
                    }
                    listener.onResponse(ex, status)
                }
            }
        )
    }
}

/*
 * Callback with a request's IGGException plus a signed agreement file and a termination alert,
 * either of which may be null.
 */
package com.syvitia.sdk.agreementsigning.listener

import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSignedFile
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementTerminationAlert
import com.syvitia.sdk.error.IGGException

interface IGGAssignedAgreementsRequestForTerminationListener {
    fun onResponse(ex: IGGException, agreement: IGGAgreementSignedFile?, alert: IGGAgreementTerminationAlert?)
}

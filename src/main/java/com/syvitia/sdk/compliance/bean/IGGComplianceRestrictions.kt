/*
 * Groups optional time, duration and purchase restrictions; each stays null unless set.
 */
package com.syvitia.sdk.compliance.bean

import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction

class IGGComplianceRestrictions {
    var time: IGGComplianceTimeRestriction? = null

    var duration: IGGComplianceDurationRestriction? = null

    var purchase: IGGPurchaseRestriction? = null
}

/*
 * Open base class holding a list of agreements with their localized title, caption and sign action
 * text.
 */
package com.syvitia.sdk.agreementsigning.bean

open class IGGAgreementFile {

    var agreements: List<IGGAgreement>? = null
    var localizedTitle: String? = null
    var localizedCaption: String? = null
    var localizedActionSign: String? = null
}

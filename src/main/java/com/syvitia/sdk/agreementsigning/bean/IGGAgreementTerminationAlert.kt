package com.syvitia.sdk.agreementsigning.bean

/**
 * Every text stays null until it is assigned.
 */
class IGGAgreementTerminationAlert {

    var localizedTitle: String? = null
    var localizedCaption: String? = null
    var localizedActionDismiss: String? = null
    var localizedActionTerminate: String? = null
}

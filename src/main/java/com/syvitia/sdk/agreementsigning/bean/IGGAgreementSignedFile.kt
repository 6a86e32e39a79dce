/*
 * Adds localized refuse action text; its setter is given an explicit JVM name.
 */
package com.syvitia.sdk.agreementsigning.bean

class IGGAgreementSignedFile : IGGAgreementFile() {

    @set:JvmName("setlocalizedActionRefuse")
    var localizedActionRefuse: String? = null
}

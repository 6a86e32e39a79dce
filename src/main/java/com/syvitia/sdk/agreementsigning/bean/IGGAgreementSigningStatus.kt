/*
 * Keeps a status value (default 1) and a signing file, and reorders that file's agreements by type
 * before handing the file out. setAgreementSigningFile must come first. prepareFileToBeSigned then
 * replaces the file's agreement list in place with a sorted copy and returns the same file object.
 */
package com.syvitia.sdk.agreementsigning.bean

import com.syvitia.util.LogUtils

class IGGAgreementSigningStatus {

    @get:JvmName("getIGGAgreementSigningStatusValue")
    @set:JvmName("setIGGAgreementSigningStatusValue")
    var value = 1

    private var agreementSigningFile: IGGAgreementSigningFile? = null

    fun setAgreementSigningFile(file: IGGAgreementSigningFile?) {
        agreementSigningFile = file
    }

    /**
     * Sorts only when the file, the order list and the agreements all exist and both lists are
     * non-empty. Otherwise it returns the file, or null, unchanged.
     */
    fun prepareFileToBeSigned(agreementOrderInType: List<Int>?): IGGAgreementSigningFile? {
        agreementSigningFile?.let { file ->
            agreementOrderInType?.let {
                file.agreements?.let { agreements ->
                    if (agreements.isNotEmpty() && agreementOrderInType.isNotEmpty()) {
                        LogUtils.i("AgreementSigningStatus", "agreements size:" + agreements.size)
                        file.agreements = sortAgreements(agreementOrderInType, agreements)
                    }
                }
            }
        }
        return agreementSigningFile
    }

    private fun sortAgreements(
        agreementOrderInType: List<Int>,
        agreements: List<IGGAgreement>
    ): MutableList<IGGAgreement> {
        val agreementsOrder: MutableList<IGGAgreement> = ArrayList()

        // For order [2, 1] and types [1, 3, 2, 1], this pass gives 2, 1, 1 and the second pass
        // appends 3. A type repeated in the order list adds its agreements again.
        for (order in agreementOrderInType) {
            for (agreement in agreements) {
                if (order == agreement.type) {
                    agreementsOrder.add(agreement)
                }
            }
        }

        // Types not named in the order list keep their original relative order at the end.
        for (agreement in agreements) {
            if (!isOrderType(agreement, agreementOrderInType)) {
                agreementsOrder.add(agreement)
            }
        }

        return agreementsOrder
    }

    private fun isOrderType(agreement: IGGAgreement, agreementOrderInType: List<Int>): Boolean {
        for (o in agreementOrderInType) {
            if (o == agreement.type) return true
        }
        return false
    }
}

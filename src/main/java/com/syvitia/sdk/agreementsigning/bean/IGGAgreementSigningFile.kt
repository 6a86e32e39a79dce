package com.syvitia.sdk.agreementsigning.bean

/**
 * The agreements a player is asked to sign, with the texts of the signing prompt.
 */
class IGGAgreementSigningFile : IGGAgreementFile()

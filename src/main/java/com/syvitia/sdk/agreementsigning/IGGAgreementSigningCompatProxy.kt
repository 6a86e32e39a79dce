package com.syvitia.sdk.agreementsigning

/**
 * Supplies the game and account values agreement signing needs, so a host can replace the SDK defaults.
 */
interface IGGAgreementSigningCompatProxy {
    /**
     * Only gameId is non-null. The other values may be missing.
     */
    val gameId: String
    val secretKey: String?
    val accessKey: String?
    val IGGID: String?
}

package com.syvitia.sdk.agreementsigning

import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.account.IGGSession

/**
 * Default proxy that takes the game id and secret key from IGGSDKFundamental and the access key and IGG id from the current session.
 */
class IGGAgreementSigningDefaultCompatProxy : IGGAgreementSigningCompatProxy {
    override val secretKey: String?
        get() {
            // May be null; IGGAgreementSigning asserts it non-null when building the service.
            return IGGSDKFundamental.sharedInstance().secretKey
        }

    override val gameId: String
        get() {
            return IGGSDKFundamental.sharedInstance()!!.gameId
        }

    override val accessKey: String?
        get() {
            // Null when no session is active, and then passed as a null access key to the service.
            return IGGSession.currentSession?.accesskey
        }

    override val IGGID: String?
        get() {
            return IGGSession.currentSession?.iggId
        }
}

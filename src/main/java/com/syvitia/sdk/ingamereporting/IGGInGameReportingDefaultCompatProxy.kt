/*
 * Supplies the default reporting credentials: the secret key and game ID come from the shared
 * IGGSDKFundamental instance, and the IGGID from the current IGGSession.
 */
package com.syvitia.sdk.ingamereporting

import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.account.IGGSession

class IGGInGameReportingDefaultCompatProxy : IGGInGameReportingCompatProxy {

    override fun getSecretKey(): String? {
        return IGGSDKFundamental.sharedInstance().secretKey
    }

    override fun getGameId(): String? {
        return IGGSDKFundamental.sharedInstance().gameId
    }

    override fun getIGGID(): String? {
        return IGGSession.currentSession.iggId
    }
}

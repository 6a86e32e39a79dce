/*
 * Supplies the IGG id and game id to event collection. The IGG id comes from the current restored
 * session, or is null when there is none, and the game id comes from the SDK fundamentals.
 */
package com.syvitia.sdk.eventcollection.internal

import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.account.IGGSession
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy

/**
 * @exclude
 */
class IGGEventCollectionDefaultCompatProxy : IGGEventCollectionCompatProxy {
    override fun getIGGID(): String? {
        val iggSession: IGGSession? = IGGSession.restoreAsCurrent()
        return if (iggSession != null) iggSession.getIGGId() else null
    }

    override fun getGameId(): String? {
        return IGGSDKFundamental.sharedInstance().getGameId()
    }
}

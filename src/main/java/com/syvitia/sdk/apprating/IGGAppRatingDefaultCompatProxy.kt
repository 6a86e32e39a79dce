/*
 * Default proxy whose getters read IGGSession.currentSession or the shared IGGSDKFundamental
 * instance on each call, so the values follow the current session.
 */
package com.syvitia.sdk.apprating

import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.account.IGGSession

class IGGAppRatingDefaultCompatProxy : IGGAppRatingCompatProxy {
    override fun getIGGId(): String = IGGSession.currentSession.iggId

    override fun getAccessKey(): String = IGGSession.currentSession.accesskey

    override fun getGameId(): String = IGGSDKFundamental.sharedInstance().gameId

}

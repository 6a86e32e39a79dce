package com.syvitia.sdk.ingamereporting

import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.ingamereporting.bean.IGGRuleViolation
import com.syvitia.sdk.ingamereporting.listener.IGGInGameReportingListener
import com.syvitia.sdk.ingamereporting.service.IGGInGameReportingService

/**
 * Each report builds a new IGGInGameReportingService from the proxy's current game id and secret
 * key, so a proxy set later applies to the next report.
 */
class IGGInGameReporting {

    /** Compatible with proxies  */
    private var proxy: IGGInGameReportingCompatProxy

    init {
        proxy = IGGInGameReportingDefaultCompatProxy()
    }

    fun setCompatProxy(proxy: IGGInGameReportingCompatProxy) {
        this.proxy = proxy
    }

    /**
     * Report bad player.
     *
     * Call security center API to report a misbehaving player. The accuser's account information is taken from the
     * compat proxy and the game delegate's character.
     *
     * 1.1 Before calling [report], you need to guide player to input reported player IGGID, nickname, report type and the corresponding complain record
     * to IGGRuleViolation object.
     *
     * 1.2 If the IGGID, nickname or content of IGGRuleViolation is empty, or the character name is empty, a RuntimeException is thrown.
     *
     * @param violation the reported rule violation.
     * @param listener  : callback listener that indicates player report result.
     */
    fun report(violation: IGGRuleViolation, listener: IGGInGameReportingListener) {
        // The !! operators throw a NullPointerException before any request when the proxy returns
        // null for game id, secret key or IGGID.
        val gameId = proxy.getGameId()!!
        val secretKey = proxy.getSecretKey()!!
        val service = IGGInGameReportingService(gameId, secretKey)
        val IGGID = proxy.getIGGID()!!
        // The accuser nickname comes from the game delegate's character; an empty name makes the
        // service throw RuntimeException.
        val nickname = IGGSDKFundamental.sharedInstance().gameDelegate.character.charName
        service.report(IGGID, nickname, violation, listener)
    }
}

package com.syvitia.sdk.eventcollection.internal.bean

import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy

/**
 * Limits that replace a client's own limits while one of the listed accounts is current.
 */
class EventLimitWithIGGIDConfig(name: String) : EventLimitConfig(name) {
    var IGGIDs: List<String>? = null

    override fun toString(): String = super.toString() + " IGGIDs=$IGGIDs"

    companion object {
        /**
         * The limits in force for the proxy's current account: the account limits when it is listed,
         * else the client's limits, else the defaults.
         */
        fun pick(proxy: IGGEventCollectionCompatProxy, limit: EventLimitConfig?, IGGIDLimit: EventLimitWithIGGIDConfig?): EventLimitConfig {
            val IGGID = proxy.getIGGID()
            // Account limits apply only when an account is current and listed in IGGIDs; a null
            // list never matches.
            if (IGGIDLimit != null && IGGID != null && IGGIDLimit.IGGIDs?.contains(IGGID) == true) return IGGIDLimit
            // A new default object on each call, so changes made to it are not kept.
            return limit ?: EventLimitConfig("default")
        }
    }
}

package com.syvitia.sdk.eventcollection.internal.bean

/**
 * The Kinesis stream a client's records go to and the credentials and region to reach it with.
 */
open class StreamConfig {
    /**
     * All four start empty; nothing here gives a usable default.
     */
    var accessKeyId: String = ""
    var secretKey: String = ""
    var region: String = ""
    var streamName: String = ""
}

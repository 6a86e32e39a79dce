/*
 * Supplies the Kinesis stream whose records are buffered on disk under the path-module cache root
 * in EventCollection/default, kept apart from other streams.
 */
package com.syvitia.sdk.eventcollection.internal

import com.syvitia.sdk.eventcollection.internal.bean.StreamConfig
import com.syvitia.sdk.utils.modules.PathModule

class AWSDefaultKinesisStream(config: StreamConfig) : AWSKinesisStream(config) {
    override val cacheDir: String
        get() {
            val pathModule: PathModule = PathModule.getInstance()
            return pathModule.cacheRootDir + "/EventCollection/default"
        }
}

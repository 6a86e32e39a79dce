/*
 * Fills the inherited stream settings when constructed by decrypting four constant strings with
 * AESUtils under one shared key constant, so every instance holds the same access key id, secret
 * key, region and stream name.
 */
package com.syvitia.sdk.eventcollection.internal.bean

import com.syvitia.util.AESUtils

internal class DefaultStreamConfig: StreamConfig() {
    companion object {
        private const val DECRYPT_SECRET_KEY = "xGAoZNaar3JPC0SV"

        private const val ACCESSKEY_ID = "QzNreRCEY0lLoRECrXF7wfLNFJrKyZxTIdT1RnoFJ27="

        private const val SECRET_KEY = "WYkL6GXQVaCmuuPuvJyPe8oRSHIU2n+d0QKZ+crzncUSNE3jfl4bvLk5Z2MGB4/Z"

        private const val REGION = "w8bsRvcm/BuNMye/jeYsvg=="

        private const val STREAM_NAME = "mFDQvYQdH0ozL47YBmK1AA=="
    }

    /**
     * Each decrypted value is assigned to a property inherited from StreamConfig.
     */
    init {
        accessKeyId = AESUtils.decrypt(ACCESSKEY_ID, DECRYPT_SECRET_KEY)
        secretKey = AESUtils.decrypt(SECRET_KEY, DECRYPT_SECRET_KEY)
        region = AESUtils.decrypt(REGION, DECRYPT_SECRET_KEY)
        streamName = AESUtils.decrypt(STREAM_NAME, DECRYPT_SECRET_KEY)
    }
}

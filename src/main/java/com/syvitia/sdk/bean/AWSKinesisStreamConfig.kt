package com.syvitia.sdk.bean

import com.syvitia.sdk.eventcollection.internal.bean.StreamConfig
import com.syvitia.util.LogUtils
import org.json.JSONObject

/**
 * The Kinesis streams of event collection, from the "event_collection" object of the primary app
 * config metadata:
 * {"game_versions": [game versions collecting; absent = all], "game": stream, "sdk": stream}, each
 * stream {"access_key_id", "secret_key", "region", "stream_name"}.
 */
class AWSKinesisStreamConfig private constructor(private val game: StreamConfig, private val sdk: StreamConfig) {

    fun generateGameStreamConfig(): StreamConfig = game

    fun generateSdkStreamConfig(): StreamConfig = sdk

    companion object {
        private const val TAG = "AWSKinesisStreamConfig"
        private const val KEY = "event_collection"

        /**
         * True when the metadata names both streams and this game version is among those collecting.
         */
        @JvmStatic
        fun verifyEventCollection(data: String, gameVersionName: String): Boolean {
            try {
                val config = JSONObject(data).optJSONObject(KEY) ?: return false
                if (config.optJSONObject("game") == null || config.optJSONObject("sdk") == null) return false
                // No game_versions array means every version collects; an empty array means none
                // does.
                val versions = config.optJSONArray("game_versions") ?: return true
                for (i in 0 until versions.length()) {
                    if (versions.getString(i) == gameVersionName) return true
                }
            } catch (e: Exception) {
                // Malformed JSON is logged and reported as not collecting.
                LogUtils.e(TAG, "", e)
            }
            return false
        }

        @JvmStatic
        fun create(data: String): AWSKinesisStreamConfig? {
            return try {
                // Unlike verifyEventCollection, every key is required here; any missing one makes
                // the result null.
                val config = JSONObject(data).getJSONObject(KEY)
                AWSKinesisStreamConfig(streamConfig(config.getJSONObject("game")), streamConfig(config.getJSONObject("sdk")))
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
                null
            }
        }

        /**
         * All four keys are required; a missing one throws and create returns null.
         */
        private fun streamConfig(json: JSONObject) = StreamConfig().apply {
            accessKeyId = json.getString("access_key_id")
            secretKey = json.getString("secret_key")
            region = json.getString("region")
            streamName = json.getString("stream_name")
        }
    }
}

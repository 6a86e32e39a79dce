/*
 * Wraps a KinesisRecorder configured from a StreamConfig, so events are written to a local disk
 * buffer and later submitted or discarded. The constructor builds static credentials from the
 * config's key pair and installs a listener that logs dropped records. It then opens the recorder
 * in the directory the subclass supplies through cacheDir. write stores a stringified packet for
 * the configured stream, flush submits everything buffered, and purgeBuffer deletes it. Each of
 * these three logs and swallows AmazonClientException.
 */
package com.syvitia.sdk.eventcollection.internal

import com.syvitia.aws.AmazonClientException
import com.syvitia.aws.auth.AWSCredentials
import com.syvitia.aws.internal.StaticCredentialsProvider
import com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder.DeadLetterListener
import com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder
import com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorderConfig
import com.syvitia.aws.regions.Regions
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket
import com.syvitia.sdk.eventcollection.internal.bean.StreamConfig
import com.syvitia.util.LogUtils

import java.io.File

/**
 * @exclude
 */
abstract class AWSKinesisStream(config: StreamConfig) : IStreamService {
    /**
     * Every record written by this instance goes to this one stream name from the config.
     */
    private var streamName: String
    private var kinesisRecorder: KinesisRecorder? = null

    init {
        streamName = config.streamName
        // Credentials are taken from the stream configuration
        val provider = object : AWSCredentials {
            override fun getAWSAccessKeyId(): String {
                return config.accessKeyId
            }

            override fun getAWSSecretKey(): String {
                return config.secretKey
            }
        }
        // The anonymous credentials object reads accessKeyId and secretKey from config each time
        // it is asked, and the static provider hands that object to the recorder.
        val credentialsProvider: StaticCredentialsProvider = StaticCredentialsProvider(provider)
        val kinesisRecorderConfig: KinesisRecorderConfig = KinesisRecorderConfig()
        // Dropped records are only logged with their stream name, and their contents are not kept.
        kinesisRecorderConfig.withDeadLetterListener(object : DeadLetterListener {
            override fun onRecordsDropped(stream: String?, records: List<ByteArray>?) {
                LogUtils.e(TAG, "records dropped: " + stream)
            }
        })

        // cacheDir is an abstract property read here during base construction, so overrides must
        // compute the path without relying on subclass fields, which are not yet initialised at
        // this point.
        kinesisRecorder = KinesisRecorder(File(cacheDir),
                Regions.fromName(config.region), credentialsProvider, kinesisRecorderConfig)
    }

    /**
     * Submits every buffered record; AmazonClientException is logged and swallowed, while other
     * exceptions reach the caller.
     */
    override fun flush() {
        try {
            if (kinesisRecorder != null) {
                kinesisRecorder!!.submitAllRecords()
            }
        } catch (ex: AmazonClientException) {
            LogUtils.e(TAG, "", ex)
        }
    }

    override fun purgeBuffer() {
        try {
            if (kinesisRecorder != null) {
                kinesisRecorder!!.deleteAllRecords()
            }
        } catch (ex: AmazonClientException) {
            LogUtils.e(TAG, "", ex)
        }
    }

    /**
     * Stores the packet's string form in the recorder's local buffer under streamName, for later
     * submission by flush.
     */
    override fun write(packet: EventPacket) {
        try {
            if (kinesisRecorder != null) {
                kinesisRecorder!!.saveRecord(packet.stringify(), streamName)
            }
        } catch (ex: AmazonClientException) {
            LogUtils.e(TAG, "", ex)
        }
    }

    /**
     * Directory that backs the recorder's disk buffer; it is read once, in init.
     */
    abstract val cacheDir: String

    companion object {
        const val TAG: String = "AWSKinesisStream"
    }
}

/*
 * Routes filtered log entries into logback's root logger, which writes them to a size-rolled file
 * in logStorageDir. The init block stops the shared LoggerContext and builds a RollingFileAppender
 * with a fixed-window rolling policy, a message-only encoder and a size trigger. It then attaches
 * the appender to the root logger at level ALL. logAfterFilter maps BASIC to debug, IMPORTANT to
 * warn, CRUCIAL to error and any other level to info, and passes the text from getLogMessage. If
 * setup throws before the root logger is fetched, logger stays null and log calls do nothing.
 */
package com.syvitia.util.log.adapter

import android.content.Context
import ch.qos.logback.classic.Level
import ch.qos.logback.classic.Logger
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.encoder.PatternLayoutEncoder
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy
import ch.qos.logback.core.rolling.RollingFileAppender
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy
import ch.qos.logback.core.util.FileSize
import com.syvitia.util.log.bean.IGGLogEntity
import com.syvitia.util.log.bean.IGGLogLevel
import com.syvitia.util.log.filter.IGGFlowLogFilter
import org.slf4j.LoggerFactory
import java.io.File

class IGGLogbackAdapter(val context: Context, val logStorageDir: String) : IGGBaseLogAdapter() {

    private var logger: Logger? = null

    override fun logAfterFilter(logEntity: IGGLogEntity) {
        if (IGGLogLevel.BASIC == logEntity.logLevel) {
            logger?.debug(getLogMessage(logEntity))
        } else if (IGGLogLevel.IMPORTANT == logEntity.logLevel) {
            logger?.warn(getLogMessage(logEntity))
        } else if (IGGLogLevel.CRUCIAL == logEntity.logLevel) {
            logger?.error(getLogMessage(logEntity))
        } else {
            logger?.info(getLogMessage(logEntity))
        }
    }

    init {
        this.filter = IGGFlowLogFilter()
        try {
            val loggerContext =
                LoggerFactory.getILoggerFactory() as LoggerContext
            // Stopping the context resets logback's existing configuration before this appender is
            // wired in.
            loggerContext.stop()

            val logStorageDirFile = File(logStorageDir)
            if (!logStorageDirFile.exists()) {
                // mkdir creates only the last directory level, so the parent of logStorageDir must
                // already exist.
                logStorageDirFile.mkdir()
            }

            // create appender
            val appender: RollingFileAppender<ILoggingEvent> = RollingFileAppender<ILoggingEvent>()
            appender.isAppend = true
            appender.file = "$logStorageDir/log.0.txt"
            appender.context = loggerContext

            // create rolling policy
            val rollingPolicy = FixedWindowRollingPolicy()
            rollingPolicy.fileNamePattern = "$logStorageDir/log.%i.zip"
            // With indices 1 to 2, a full log.0.txt rolls to log.1.zip and the older log.1.zip
            // moves to log.2.zip. Any previous log.2.zip is dropped, so at most two archives are
            // kept beside the live file.
            rollingPolicy.minIndex = 1
            rollingPolicy.maxIndex = 2
            rollingPolicy.setParent(appender)
            rollingPolicy.context = loggerContext
            rollingPolicy.start()
            appender.rollingPolicy = rollingPolicy

            // create encoder
            val encoder: PatternLayoutEncoder = PatternLayoutEncoder()
            encoder.pattern = "%msg%n"
            encoder.context = loggerContext
            encoder.start()
            appender.encoder = encoder

            // create triggering policy
            val triggeringPolicy: SizeBasedTriggeringPolicy<ILoggingEvent> =
                SizeBasedTriggeringPolicy<ILoggingEvent>()
            // 2097152 bytes is 2 MiB; once log.0.txt grows past it, the next event triggers a
            // roll.
            triggeringPolicy.maxFileSize = FileSize(2097152L)
            triggeringPolicy.context = loggerContext
            triggeringPolicy.start()
            appender.triggeringPolicy = triggeringPolicy
            appender.start()

            // add appender
            logger = LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME) as Logger
            logger?.level = Level.ALL
            logger?.addAppender(appender)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

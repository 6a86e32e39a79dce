/*
 * Appends formatted log lines to a timestamped text file under external storage, but only when a
 * flag file named igg_log_open.txt exists in the package's folder there. The constructor checks
 * for the flag, starts a background HandlerThread and builds a WriteHandler. The base class's
 * filter reads enable, so logAfterFilter runs only after that setup has succeeded. Each entry is
 * formatted on the caller's thread by getLogMessage and posted as a message. The handler thread
 * then opens the file in append mode, writes one line and closes the file for each message.
 */
package com.syvitia.util.log.adapter

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.syvitia.util.DeviceUtil
import com.syvitia.util.log.bean.IGGLogEntity
import com.syvitia.util.log.filter.IGGLogFilter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Description: File log, enabled only when the flag file exists in the app's external storage directory
 */
class
IGGFileLogAdapter(val context: Context) : IGGBaseLogAdapter() {
    private lateinit var handler: Handler
    // Stays false unless the flag file is found and the writer thread is running. The filter reads
    // this flag, which keeps logAfterFilter from touching handler before it has been assigned.
    private var enable = false

    init {
        try {
            filter = object : IGGLogFilter {
                override fun onValid(logEntity: IGGLogEntity): Boolean {
                    return enable
                }
            }

            val packageName = DeviceUtil.getAppPackageName(context)

            if (!TextUtils.isEmpty(packageName)) {
                val basePath = Environment.getExternalStorageDirectory()
                    .absolutePath + File.separator + packageName + File.separator

                val openFlagFilePath = basePath + "igg_log_open.txt"

                if (File(openFlagFilePath).exists()) {
                    // The file name is fixed once per adapter instance at minute resolution, so
                    // every line from this instance goes into one igg_log_yyyyMMddHHmm.txt file.
                    val timestamp = SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(Date())
                    val logFileName = String.format("igg_log_%s.txt", timestamp)

                    val logThread = HandlerThread("IGGSDK_FileLogger_Thread")

                    logThread.start()
                    handler = WriteHandler(
                        logThread.looper,
                        "$basePath$logFileName"
                    )
                    enable = true
                } else {
                    enable = false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            enable = false
        }
    }

    override fun logAfterFilter(logEntity: IGGLogEntity) {
        handler.sendMessage(
            handler.obtainMessage(
                0,
                getLogMessage(logEntity)
            )
        )
    }

    class WriteHandler(looper: Looper, var filePath: String) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg == null) {
                return
            }

            try {
                val logText = msg.obj as String

                var fileWriter: FileWriter? = null
                val file = File(filePath)
                if (!file.exists()) {
                    file.createNewFile()
                }

                try {
                    // The true flag opens the file for appending, so lines already in the file are
                    // kept.
                    fileWriter = FileWriter(file, true)
                    fileWriter.append("$logText\n")
                    fileWriter.flush()
                    fileWriter.close()
                } catch (e: IOException) {
                    fileWriter?.apply {
                        try {
                            flush()
                            close()
                        } catch (e: IOException) {
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }
}

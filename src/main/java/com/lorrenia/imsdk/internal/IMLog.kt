package com.lorrenia.imsdk.internal

import android.util.Log
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The SDK's log. With logging on, lines go to logcat; with reporting on, they are also kept in
 * files under fileDir (the files that a server command uploads). Lines are written to the file in
 * batches of batchSize, or sooner once the oldest waiting line is timeout seconds old.
 */
internal object IMLog {

    private var logEnabled = false
    private var reportEnabled = false
    private var verbose = false
    private var retryCount = 2
    private var timeout = 2
    private var batchSize = 20
    private var cacheName = "imsdk.log"
    private var cacheDir: File? = null

    private val pending = ArrayList<String>()
    private var pendingSince = 0L
    private val stampFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    /**
     * The folder of the log files: the one set by setCacheDir, else imlogs in the app's cache.
     */
    val fileDir: File
        get() = cacheDir ?: File(SdkContext.INSTANCE.cacheDir, "imlogs").apply { mkdirs() }

    fun setLogEnabled(value: Boolean) { logEnabled = value }
    fun setReportEnabled(value: Boolean) { reportEnabled = value }
    fun setVerbose(value: Boolean) { verbose = value }
    fun setRetryCount(value: Int) { retryCount = value }
    fun setTimeout(value: Int) { timeout = value }
    fun setBatchSize(value: Int) { batchSize = value }
    fun setCacheName(value: String) { cacheName = value }
    fun setCacheDir(value: File) { cacheDir = value }

    fun verbose(tag: String, msg: String) {
        if (verbose) write(Log.VERBOSE, tag, msg, null)
    }

    fun debug(tag: String, msg: String, e: Throwable? = null) = write(Log.DEBUG, tag, msg, e)
    fun info(tag: String, msg: String, e: Throwable? = null) = write(Log.INFO, tag, msg, e)
    fun warn(tag: String, msg: String, e: Throwable? = null) = write(Log.WARN, tag, msg, e)
    fun d(tag: String, msg: String) = write(Log.DEBUG, tag, msg, null)
    fun e(tag: String, msg: String, e: Throwable? = null) = write(Log.ERROR, tag, msg, e)

    /**
     * Lines about the network connection, kept apart under their own tag prefix.
     */
    object NetworkTuner {
        fun log(tag: String, msg: String) = write(Log.INFO, "$tag-net", msg, null)
        fun error(tag: String, msg: String, e: Throwable?) = write(Log.ERROR, "$tag-net", msg, e)
    }

    private fun write(priority: Int, tag: String, msg: String, e: Throwable?) {
        if (logEnabled) {
            Log.println(priority, tag, if (e == null) msg else msg + '\n' + Log.getStackTraceString(e))
        }
        if (reportEnabled) {
            keep("${synchronized(this) { stampFormat.format(Date()) }} $priority $tag: $msg" + (e?.let { " ($it)" } ?: ""))
        }
    }

    @Synchronized
    private fun keep(line: String) {
        val now = System.currentTimeMillis()
        if (pending.isEmpty()) pendingSince = now
        pending.add(line)
        if (pending.size >= batchSize || now - pendingSince >= timeout * 1000L) {
            flush()
        }
    }

    /**
     * A write that fails is tried again up to retryCount times; after that the batch is dropped.
     */
    private fun flush() {
        val text = pending.joinToString("\n", postfix = "\n")
        pending.clear()
        for (attempt in 0..retryCount) {
            try {
                File(fileDir, cacheName).appendText(text)
                return
            } catch (ex: IOException) {
                Log.w("imsdk-IMLog", "flush", ex)
            }
        }
    }
}

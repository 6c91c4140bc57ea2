/*
 * Holds SDK-wide settings that callers change through chained setters, each returning the same
 * object. Nothing reaches IMLog, IMService or IMStub until apply() runs; apply() also makes this
 * object the shared `instance`. Construction reads SdkContext.INSTANCE for the package name and
 * version, so SdkContext must be set before the class is first used, because loading the companion
 * already builds a default instance. The default error handler reads `instance` when it runs, so
 * its debug check follows whichever config was applied last.
 */
package com.lorrenia.imsdk

import android.os.Build
import android.util.Log
import com.lorrenia.imsdk.internal.SdkContext
import com.lorrenia.imsdk.internal.IMException
import com.lorrenia.imsdk.internal.IMLog
import com.lorrenia.imsdk.internal.IMStub
import retrofit2.Retrofit
import java.io.File
import java.util.Locale

class IMSdkConfig {

    private var debug: Boolean = false
    private var logEnabled: Boolean = false
    /**
     * Initializers run in declaration order, so this copies logEnabled's false, and verbose below
     * copies that; only setFlags changes them later.
     */
    private var reportEnabled: Boolean = logEnabled
    private var verbose: Boolean = reportEnabled
    private var retryCount: Int = 2
    private var timeout: Int = 2
    private var batchSize: Int = 20
    private var cacheName: String? = null
    private var cacheDir: File? = null

    private val serial: String

    private var packageName: String

    private val versionName: String

    private var locale: String

    /**
     * The companion's defaults are declared above `instance`, so they are already set when the
     * default instance's field initializers read them.
     */
    private var retrofitFactory: () -> Retrofit.Builder = defaultRetrofitFactory

    private var uploader: (String, String, UploadCallback) -> Unit = defaultUploader

    private var errorHandler: (Throwable) -> Unit = defaultErrorHandler

    init {
        // Reads SdkContext.INSTANCE during construction, including for the default instance built when
        // the companion loads.
        val pi = SdkContext.INSTANCE.packageManager.getPackageInfo(SdkContext.INSTANCE.packageName, 0)
        serial = Build.SERIAL
        packageName = SdkContext.INSTANCE.packageName
        versionName = pi.versionName
        locale = Locale.getDefault().toString()
    }

    fun isDebug() = debug
    fun getSerial() = serial
    fun getPackageName() = packageName
    fun getVersionName() = versionName
    fun getLocale() = locale
    fun getRetrofitFactory() = retrofitFactory
    fun getUploader() = uploader
    fun getErrorHandler() = errorHandler

    fun setDebug(debug: Boolean): IMSdkConfig {
        this.debug = debug
        return this
    }

    /**
     * The later two flags default to the first argument: setFlags(true) turns all three on, and
     * setFlags(true, false) leaves verbose on but reporting off.
     */
    fun setFlags(
        logEnabled: Boolean,
        reportEnabled: Boolean = logEnabled,
        verbose: Boolean = logEnabled
    ): IMSdkConfig {
        this.logEnabled = logEnabled
        this.reportEnabled = reportEnabled
        this.verbose = verbose
        return this
    }

    /**
     * Every call overwrites all five fields, so an omitted argument goes back to its default (2,
     * 2, 20, null, null) rather than keeping an earlier value.
     */
    fun setCacheOptions(
        retryCount: Int = 2,
        timeout: Int = 2,
        batchSize: Int = 20,
        cacheName: String? = null,
        cacheDir: File? = null
    ): IMSdkConfig {
        this.retryCount = retryCount
        this.timeout = timeout
        this.batchSize = batchSize
        this.cacheName = cacheName
        this.cacheDir = cacheDir
        return this
    }

    fun setPackageName(value: String): IMSdkConfig {
        this.packageName = value
        return this
    }

    fun setLocale(value: String): IMSdkConfig {
        this.locale = value
        return this
    }

    fun setRetrofitFactory(value: () -> Retrofit.Builder): IMSdkConfig {
        this.retrofitFactory = value
        return this
    }

    fun setUploader(value: Uploader): IMSdkConfig {
        // Wraps the interface in a plain function so getUploader() returns the same function type
        // as the default.
        this.uploader = { type, path, callback -> value.upload(type, path, callback) }
        return this
    }

    fun setErrorHandler(value: ErrorHandler): IMSdkConfig {
        this.errorHandler = { value.handle(it) }
        return this
    }

    fun apply() {

        // Assigned first, so the default error handler's isDebug() check reads this config from
        // here on.
        instance = this

        IMLog.setLogEnabled(logEnabled)
        IMLog.setReportEnabled(reportEnabled)
        IMLog.setVerbose(verbose)
        IMLog.setRetryCount(retryCount)
        IMLog.setTimeout(timeout)
        IMLog.setBatchSize(batchSize)

        // A null name or directory leaves whatever IMLog already holds unchanged.
        this.cacheName?.let { IMLog.setCacheName(it) }
        // The cache directory is only used if it exists (or can be created) and is writable
        this.cacheDir?.let {
            if ((it.exists() || it.mkdirs()) && it.isDirectory && it.canWrite()) {
                IMLog.setCacheDir(it)
            }
        }

        // Both the service and the stub take the debug flag.
        IMService.setRunning(isDebug())
        IMStub.setDebug(isDebug())
    }

    interface Uploader {
        fun upload(type: String, path: String, callback: UploadCallback)
    }

    interface UploadCallback {
        fun onStart()
        fun onProgress(progress: Long, total: Long)
        fun onError(error: Exception)
        fun onSuccess(result: String)
    }

    interface ErrorHandler {
        fun handle(error: Throwable)
    }

    companion object {

        private val defaultRetrofitFactory: () -> Retrofit.Builder = { Retrofit.Builder() }

        /**
         * Fails every upload at once through onError, without calling onStart or onSuccess.
         */
        private val defaultUploader: (String, String, UploadCallback) -> Unit =
                { _, _, callback ->
                    callback.onError(UnsupportedOperationException("NO uploader implement"))
                }

        private val defaultErrorHandler: (Throwable) -> Unit = { error ->
            if (instance.isDebug()) {
                Log.e(
                    "imsdk-ERROR_REPORT",
                    "${(error as? IMException)?.reason ?: 0}: ${(error as? IMException)?.message ?: ""}"
                )
            }
        }

        /**
         * The private setter leaves apply() as the only way to replace it.
         */
        var instance: IMSdkConfig = IMSdkConfig()
            private set
    }
}

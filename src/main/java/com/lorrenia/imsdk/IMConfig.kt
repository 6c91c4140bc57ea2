package com.lorrenia.imsdk

import retrofit2.Retrofit
import java.io.IOException

/**
 * The IM client's settings, made by IMClient.newConfig(); commit() hands the SDK's part on to
 * IMSdkConfig (logs, retries, the app's Retrofit builder, the uploader, the error tracker) and
 * keeps the servers and the on/off switch for IMClient.connect.
 */
class IMConfig internal constructor() {

    internal var enabled: Boolean = true
        private set
    private var host: String? = null
    private var backupHost: String? = null
    private val sdkConfig = IMSdkConfig()

    /** The servers to connect to, the main one first; blank ones are left out. */
    internal val serverURIs: MutableList<String>
        get() = listOfNotNull(host, backupHost).filter { it.isNotBlank() }.toMutableList()

    fun enable(enabled: Boolean): IMConfig {
        this.enabled = enabled
        return this
    }

    /** Whether the SDK keeps its logs, and whether it reports them. */
    fun storage(logEnabled: Boolean, reportEnabled: Boolean): IMConfig {
        sdkConfig.setFlags(logEnabled, reportEnabled)
        return this
    }

    fun retry(retryCount: Int, timeout: Int): IMConfig {
        sdkConfig.setCacheOptions(retryCount, timeout)
        return this
    }

    fun host(host: String?): IMConfig {
        this.host = host
        return this
    }

    fun backupHost(host: String?): IMConfig {
        this.backupHost = host
        return this
    }

    fun uploader(uploader: Uploader): IMConfig {
        sdkConfig.setUploader(object : IMSdkConfig.Uploader {
            override fun upload(type: String, path: String, callback: IMSdkConfig.UploadCallback) {
                uploader.upload(type, path, object : UploadCallback {
                    override fun onStart() = callback.onStart()
                    override fun onProgress(total: Long, current: Long) = callback.onProgress(total, current)
                    override fun onSuccess(url: String) = callback.onSuccess(url)
                    override fun onFailure(e: IOException) = callback.onError(e)
                })
            }
        })
        return this
    }

    /** The app's Retrofit builder (its server, its headers) for the SDK's requests. */
    fun retrofitBuilder(factory: () -> Retrofit.Builder): IMConfig {
        sdkConfig.setRetrofitFactory(factory)
        return this
    }

    /** Hears each error that the SDK meets. */
    fun tracker(tracker: IMSdkConfig.ErrorHandler): IMConfig {
        sdkConfig.setErrorHandler(tracker)
        return this
    }

    fun commit() {
        sdkConfig.apply()
        IMClient.config = this
    }

    /** Uploads a missive's media file (or the SDK's logs) and reports the file's address. */
    abstract class Uploader {
        abstract fun upload(type: String, path: String, callback: UploadCallback)
    }

    interface UploadCallback {
        fun onStart()
        fun onProgress(total: Long, current: Long)
        fun onSuccess(url: String)
        fun onFailure(e: IOException)
    }
}

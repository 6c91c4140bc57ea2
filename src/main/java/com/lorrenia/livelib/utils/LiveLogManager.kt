/*
 * Uploads three kinds of log to the server: the app's "live" log, an agora log file and a zego log
 * folder, the last two under sdkDir. Each upload first asks LiveApiRepository for an upload URL
 * under a generated file name, on an io thread, then flatMaps that URL into an HTTP post of the
 * file. A per-kind uploading flag is set before the request and cleared by that kind's observer on
 * next, error or complete. While it is set, further calls of the same kind do nothing. The zego
 * folder is zipped into one file before it is posted.
 */
package com.lorrenia.livelib.utils

import com.lorrenia.framework.App
import com.lorrenia.framework.network.HttpClient
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.utils.NetworkUtils
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.livelib.cache.LiveConfigHolder
import com.lorrenia.livelib.network.LiveApiRepository
import com.lorrenia.log.AppLogger
import com.lorrenia.quasato.general.bean.UploadFileBean
import com.lorrenia.quasato.user.UserManager
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipOutputStream

object LiveLogManager {

    fun turnOffLogUpload() {
        LiveConfigHolder.config.setLogUploadEnabled(false)
    }

    fun turnOnLogUpload() {
        LiveConfigHolder.config.setLogUploadEnabled(true)
    }

    /**
     * Only the live log is gated by the config switch and by connectivity; uploadLiveLog,
     * uploadAgoraLog and uploadZegoLog skip both checks when called directly.
     */
    fun uploadLogIfAllowed() {
        if (LiveConfigHolder.config.isLogUploadEnabled) {
            if (NetworkUtils.isConnected(App.INSTANCE)) {
                uploadLiveLog()
            }
        }
    }

    //直播日志上传
    private var liveLogUploading = false

    /**
     * Returns early while an upload is pending or when AppLogger holds no "live" log. The flag
     * stays true until LiveLogUploadObserver sees the chain end.
     */
    fun uploadLiveLog() {
        if (liveLogUploading) return
        if (!AppLogger.hasLog("live")) return
        liveLogUploading = true
        // subscribeOn(io) moves the URL request off the caller's thread; flatMap then runs on the
        // thread that delivers the URL.
        LiveApiRepository.api.getUploadLogUrl(buildLiveLogFileName())
                .subscribeOn(Schedulers.io())
                .flatMap(LiveLogUploadFunction.INSTANCE)
                .subscribe(LiveLogUploadObserver())
    }

    private fun buildLiveLogFileName(): String {
        // For user id 12345 this gives live_12345.zip. Unlike the SDK log names it has no
        // timestamp, so repeated uploads share one name.
        return String.format("%s_%s.zip", "live", UserManager.getUserId())
    }

    /**
     * Holds no state, so one shared INSTANCE serves every upload. prepareLog runs before the log
     * path is read and posted.
     */
    internal class LiveLogUploadFunction private constructor() : Function<UploadFileBean, Observable<EmptyResponse>> {
        override fun apply(it: UploadFileBean): Observable<EmptyResponse> {
            AppLogger.prepareLog("live")
            Logger2.debug("LiveLogManager", "start upload log file: " + it.live_upload_url)
            return HttpClient.postFile(it.live_upload_url, File(AppLogger.getLogFilePath("live")))
        }

        companion object {
            val INSTANCE = LiveLogUploadFunction()
        }
    }

    internal class LiveLogUploadObserver : Observer<EmptyResponse> {
        override fun onSubscribe(disposable: Disposable) {
            Logger2.debug("LiveLogManager", "upload live log onSubscribe")
        }

        override fun onNext(emptyResponse: EmptyResponse) {
            Logger2.debug("LiveLogManager", "upload live log onNext")
            liveLogUploading = false
        }

        /**
         * Clearing the flag on error as well lets a failed upload be retried by a later call.
         */
        override fun onError(throwable: Throwable) {
            Logger2.debug("LiveLogManager", "upload live log onError")
            liveLogUploading = false
        }

        override fun onComplete() {
            Logger2.debug("LiveLogManager", "upload live log onComplete")
            liveLogUploading = false
        }
    }

    //声网日志上传
    private var agoraLogUploading = false

    /**
     * Resolves to sdkDir + /agora/agorasdk.log, for example
     * <externalFiles>/sdk/agora/agorasdk.log.
     */
    val agoraLogPath: String
        get() = sdkDir + "/agora/agorasdk.log"

    fun uploadAgoraLog() {
        val agoraLog = File(agoraLogPath)
        if (!agoraLogUploading && agoraLog.exists()) {
            agoraLogUploading = true
            // The user id and the current millis make each upload name distinct.
            val fileName = "agorasdk_" + UserManager.getUserId() + "_" + System.currentTimeMillis() + ".log"
            LiveApiRepository.api.getUploadLogUrl(fileName)
                    .subscribeOn(Schedulers.io())
                    .flatMap(AgoraLogUploadFunction(agoraLog))
                    .subscribe(AgoraLogUploadObserver())
        }
    }

    /**
     * getExternalFilesDir returns null when external storage is unavailable, so internal filesDir
     * is used instead. It is recomputed on each read, so the agora and zego paths follow whichever
     * directory applies at the call.
     */
    private val sdkDir: String
        get() {
            val externalDir = App.INSTANCE.getExternalFilesDir("")
            return if (externalDir != null) {
                externalDir.absolutePath + "/sdk"
            } else {
                App.INSTANCE.filesDir.absolutePath + "/sdk"
            }
        }

    /**
     * Takes the file at construction, so uploadAgoraLog makes a new instance for each upload.
     */
    internal class AgoraLogUploadFunction(private val agoraLog: File) : Function<UploadFileBean, Observable<EmptyResponse>> {
        override fun apply(it: UploadFileBean): Observable<EmptyResponse> {
            Logger2.debug("LiveLogManager", "start upload agorasdk log file: " + it.live_upload_url)
            return HttpClient.postFile(it.live_upload_url, agoraLog)
        }
    }

    internal class AgoraLogUploadObserver : Observer<EmptyResponse> {
        override fun onSubscribe(disposable: Disposable) {
            Logger2.debug("LiveLogManager", "upload agorasdk log onSubscribe")
        }

        override fun onNext(emptyResponse: EmptyResponse) {
            Logger2.debug("LiveLogManager", "upload agorasdk log onNext")
            agoraLogUploading = false
        }

        override fun onError(throwable: Throwable) {
            Logger2.debug("LiveLogManager", "upload agorasdk log onError")
            agoraLogUploading = false
        }

        override fun onComplete() {
            Logger2.debug("LiveLogManager", "upload agorasdk log onComplete")
            agoraLogUploading = false
        }
    }

    //即构日志上传
    private var zegoLogUploading = false

    val zegoLogDir: String
        get() = sdkDir + "/zego/"

    /**
     * Resolves to sdkDir + /zego/log, the folder that gets zipped.
     */
    private val zegoLogPath: String
        get() = zegoLogDir + logFolderName

    val logFolderName: String
        get() {
            return "log"
        }

    /**
     * The zip sits in zego/, beside the log folder rather than inside it, so zipping the folder
     * doesn't take in the zip itself.
     */
    private val zegoZipPath: String
        get() = zegoLogDir + "zego.zip"

    fun uploadZegoLog() {
        val logFile = File(zegoLogPath)
        // The folder must exist and hold at least one entry; an empty folder starts no upload.
        if (!zegoLogUploading && logFile.exists() && logFile.list().isNotEmpty()) {
            zegoLogUploading = true
            val fileName = "zegosdk_" + UserManager.getUserId() + "_" + System.currentTimeMillis() + ".zip"
            LiveApiRepository.api.getUploadLogUrl(fileName)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ZegoLogUploadFunction)
                    .subscribe(ZegoLogUploadObserver())
        }
    }

    /**
     * Zipping happens here, after the URL arrives. A zip failure becomes Observable.error, which
     * reaches ZegoLogUploadObserver.onError and clears zegoLogUploading.
     */
    private object ZegoLogUploadFunction : Function<UploadFileBean, Observable<EmptyResponse>> {
        override fun apply(it: UploadFileBean): Observable<EmptyResponse> {
            val zipPath = zegoZipPath
            if (!zipLogFile(zipPath, zegoLogPath)) {
                return Observable.error(IOException("zego log zip failed"))
            }
            Logger2.debug("LiveLogManager", "start upload zegosdk log file: " + it.live_upload_url)
            // Posts by path, while the other two uploads pass a File.
            return HttpClient.postFileFromPath(it.live_upload_url, zipPath)
        }
    }

    internal class ZegoLogUploadObserver : Observer<EmptyResponse> {
        override fun onSubscribe(disposable: Disposable) {
            Logger2.debug("LiveLogManager", "upload zegosdk log onSubscribe")
        }

        override fun onNext(emptyResponse: EmptyResponse) {
            Logger2.debug("LiveLogManager", "upload zegosdk log onNext")
            zegoLogUploading = false
        }

        override fun onError(throwable: Throwable) {
            Logger2.debug("LiveLogManager", "upload zegosdk log onError")
            zegoLogUploading = false
        }

        override fun onComplete() {
            Logger2.debug("LiveLogManager", "upload zegosdk log onComplete")
            zegoLogUploading = false
        }
    }

    /**
     * Any old zip is deleted and a new empty file is created before FileUtils.zipFile writes the
     * folder. use closes the streams even when writing throws. Returns true only if no IOException
     * was thrown; other exceptions pass up to the caller.
     */
    private fun zipLogFile(zipFilePath: String, srcFilePath: String): Boolean {
        try {
            val file = File(zipFilePath)
            if (file.exists()) {
                file.delete()
            }
            file.createNewFile()
            ZipOutputStream(BufferedOutputStream(FileOutputStream(file))).use { zipOutputStream ->
                val rootFile = File(srcFilePath)
                FileUtils.zipFile(zipOutputStream, rootFile)
            }
            return true
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return false
    }
}

/*
 * Fetches details of a shareable APK from the server and keeps one downloaded copy of it in the
 * app cache directory. subscribeUserEvents listens for PromptConfig and PromptState events, and
 * either event calls downloadApk. downloadApk sets installPending and requests the mission
 * download info. ApkInfoCallback deletes the cached file when the mission is closed, does nothing
 * when the version and file already match, and otherwise queues a FileDownloader task.
 * ApkDownloadListener then moves the finished file to its final name and records its path and
 * version in AppPreferences. While installPending is true, later events and subscribe calls return
 * early.
 */
package com.lorrenia.quasato.share

import android.content.Context
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadSampleListener
import com.liulishuo.filedownloader.FileDownloader
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.NetworkUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.activity.MainActivity
import com.lorrenia.quasato.growth.purse.RewardTaskManager
import com.lorrenia.quasato.user.prompt.PromptConfig
import com.lorrenia.quasato.user.prompt.PromptState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.io.File

class ShareApkUpdater {

    companion object {

        /**
         * 是否正在尝试安装
         */
        var installPending = false

        /**
         * 查看分享的APK是否已经有缓存
         * @return true -> 已经有缓存 false 未找到缓存
         */
        fun hasDownloadedApk(): Boolean {
            // The check uses the recorded path, which is only written after a completed download.
            return File(AppPreferences.instance.shareApkFilePath).exists()
        }

        fun subscribeUserEvents(activity: MainActivity) {
            if (!RewardTaskManager.isRegionAllowed()) return
            // Subscriptions need either a Wi-Fi or a mobile data connection at the moment of the
            // call.
            if (!NetworkUtils.isWifi(activity) && !NetworkUtils.isMobile(activity)) return
            if (installPending) return
            // Both subscriptions are added to the activity's disposables, so their lifetime
            // follows that activity.
            activity.addDisposable(RxBus.getInstance().toObservableSticky(PromptConfig::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(LoginEventConsumer(activity)))
            activity.addDisposable(RxBus.getInstance().toObservableSticky(PromptState::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(LogoutEventConsumer(activity)))
        }

        private fun downloadApk(activity: MainActivity) {
            // The flag is set before the request, so an event that arrives later on the main
            // thread sees it and skips a second request.
            installPending = true
            val callback = ApkInfoCallback(activity)
            QuasaToApplication
                .getApplicationComponent()
                .api
                .apiService
                .missionDownloadApk()
                .compose(RxCache.passThroughTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback)
            // The callback's disposable is handed to the activity only after subscribe, because it
            // exists once the callback is subscribed.
            activity.addDisposable(callback.disposable)
        }

        private fun getApkPath(context: Context): String {
            // Example: with shareApkFileName "promo" this gives cacheDir/share/promo.apk.
            return context.cacheDir.absolutePath + File.separator + "share" + File.separator + AppPreferences.instance.shareApkFileName + ".apk"
        }

        private fun downloadToCache(context: Context, url: String?, version: String?) {
            if (url != null)
                // The file first lands in the share folder under a hashed name and is renamed to
                // the getApkPath name when it completes.
                enqueueDownload(url, context.cacheDir.absolutePath + File.separator + "share" + File.separator, ApkDownloadListener(context, version))
        }

        private fun enqueueDownload(url: String, destination: String, listener: FileDownloadSampleListener) {
            val hashName = hashFileName(url)
            val downloadTask = FileDownloader.getImpl()
                .create(url)
                .setPath(destination + hashName)
                .setForceReDownload(false)
                .setListener(listener)
            downloadTask?.start()
        }

        private fun hashFileName(url: String): String {
            // Example: "abcd" gives "ab".hashCode() 3105 and "cd".hashCode() 3169, so the name is
            // "31053169". The same URL always maps to the same name, and a negative hash puts a
            // minus sign in it.
            return url.substring(0, url.length / 2).hashCode().toString() + url.substring(url.length / 2).hashCode().toString()
        }
    }

    class LoginEventConsumer(private val activity: MainActivity) : Consumer<PromptConfig> {
        override fun accept(it: PromptConfig) {
            if (installPending) return
            downloadApk(activity)
        }

    }

    class LogoutEventConsumer(private val activity: MainActivity) : Consumer<PromptState> {
        override fun accept(it: PromptState) {
            if (installPending) return
            downloadApk(activity)
        }
    }

    class ApkInfoCallback(private val activity: MainActivity) : ApiSubscriber<MissionDownload>() {
        override fun onData(t: MissionDownload?) {
            // if the response is null , return
            if (t == null) return
            // A null isClosed counts as open.
            if (t.isClosed == true) {
                if (hasDownloadedApk()) {
                    File(AppPreferences.instance.shareApkFilePath).delete()
                }
                return
            }
            // if the server version == local cache
            if (AppPreferences.instance.shareApkVersion == t.version && File(getApkPath(activity)).exists()) return
            // if the server version != local apk version , download the latest apk
            AppPreferences.instance.shareApkFileName = t.fileName ?: "Install_to_Earn_real_money"
            downloadToCache(activity, t.downloadUrl, t.version)
        }

        override fun showError(code: Int, message: String?) {
        }

        override fun onFinish() {
        }

        override fun onNetworkError() {
        }
    }

    class ApkDownloadListener(private val context: Context, private val version: String?) : FileDownloadSampleListener() {
        override fun completed(task: BaseDownloadTask?) {
            if (task != null) {
                // If the temporary file is gone, nothing is recorded.
                if (!File(task.targetFilePath).exists()) return
                if (File(AppPreferences.instance.shareApkFilePath).exists()) {
                    File(AppPreferences.instance.shareApkFilePath).delete()
                }
                // The previous APK is deleted first, so only one copy stays in the folder. The
                // stored path and version are then updated, and a null version is recorded as "0".
                File(task.targetFilePath).renameTo(File(getApkPath(context)))
                AppPreferences.instance.shareApkFilePath = getApkPath(context)
                AppPreferences.instance.shareApkVersion = version ?: "0"
            }
        }

        /**
         * Progress and errors are ignored, so a failed download leaves the previous record
         * unchanged.
         */
        override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {}

        override fun error(task: BaseDownloadTask?, e: Throwable?) {}
    }
}

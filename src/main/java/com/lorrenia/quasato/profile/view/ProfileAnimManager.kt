/*
 * Keeps the profile animation list in memory and in UserPreferences, and downloads the files it
 * names. On first access, init restores the list from the stored JSON; if nothing is stored, it
 * requests the list in the background and ignores errors. Both requests go through requestBeans,
 * where ProfileAnimSaveConsumer writes each result to memory and preferences. Only fetchBeans goes
 * on to queue downloads, and the downloading flag lets one batch run at a time.
 */
package com.lorrenia.quasato.profile.view

import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloader
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.JsonUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors
import com.lorrenia.live.download.DownloadCallback
import com.lorrenia.live.download.DownloadManager
import com.lorrenia.live.download.DownloadTask
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.profile.bean.ProfileAnimationBeans
import com.lorrenia.quasato.user.UserPreferences
import io.reactivex.functions.Consumer
import io.reactivex.q

/**
 * 个人主页 动画资源管理器 负责下载和本地缓存这套资源
 */

object ProfileAnimManager {

    private val httpClient = QuasaToApplication.getApplicationComponent().api()
    private var cachedBeans: ProfileAnimationBeans? = null
    /**
     * Set true when a batch is handed to DownloadManager and reset when downloadCallback reports
     * it finished; while it is true, new batches are dropped, not queued.
     */
    private var downloading = false
    private var downloadTask: DownloadTask? = null

    private val downloadCallback = object : DownloadCallback() {
        override fun onDownloadFinished() {
            super.onDownloadFinished()
            downloading = false
        }
    }

    /**
     * Runs on first access to the object, so the stored list is restored, or requested, before any
     * other member runs.
     */
    init {
        loadCachedBeans()
    }

    fun fetchBeans() {
        requestBeans().subscribe(ProfileAnimCallback())
    }


    private fun loadCachedBeans() {
        val cached = UserPreferences.profileAnimInfoData
        // A blank preference means nothing usable was saved, so the list is fetched instead; that
        // background fetch only fills the cache and starts no downloads.
        if (cached.isNotBlank()) {
            cachedBeans = JsonUtils.fromJson(cached, ProfileAnimationBeans::class.java)
        } else {
            requestBeans().subscribeIgnoringErrors()
        }
    }

    private fun requestBeans(): q<ProfileAnimationBeans> {
        val apiService = httpClient.api()
        // Both callers build their request here, and this is the only place
        // ProfileAnimSaveConsumer is attached.
        return apiService.getProfileVipAnim().a(RxCache.passThroughTransformer()).b(ProfileAnimSaveConsumer)
    }

    private fun downloadAnimations(it: ProfileAnimationBeans) {
        if (downloading) {
            return
        }
        val taskList = mutableListOf<BaseDownloadTask>()
        it.list?.forEach {
            val task = FileDownloader.a()
                    .a(it.link)
                    .a(it)
                    .a(it.localFolderPath)
                    .b(true)
            taskList.add(task)
        }
        // A null or empty list starts nothing and leaves downloading false, so a later fetch can
        // still start a batch.
        if (taskList.size > 0) {
            downloading = true
            downloadTask = DownloadManager.getInstance().download(taskList, downloadCallback)
        }
    }


    private object ProfileAnimSaveConsumer : Consumer<ProfileAnimationBeans> {
        override fun accept(model: ProfileAnimationBeans) {
            ProfileAnimManager.cachedBeans = model
            // A null serialization result is stored as an empty string, which loadCachedBeans
            // treats as nothing saved and refetches on the next start.
            UserPreferences.profileAnimInfoData = JsonUtils.toJson(model) ?: ""
        }
    }


    class ProfileAnimCallback : ApiSubscriber<ProfileAnimationBeans>() {
        override fun onNetworkError() {}

        override fun showError(code: Int, message: String) {}

        override fun onFinish() {}

        override fun onData(model: ProfileAnimationBeans) {
            downloadAnimations(model)
        }
    }
}

/*
 * Manages effect and sticker props: it fetches prop lists from AlbumApi, caches them in
 * PropsDbManager, downloads and unzips prop packages, and tells registered listeners how that
 * goes. getPropsList maps a prop type to an API behaviour string and cache key, takes the list out
 * of the response, keeps props the face engine supports, stores them and returns their DB models.
 * requestProps registers a listener and then either reports an existing package or starts a
 * PropsDownloader download. DownloadResultListener unzips the finished archive and records its
 * path. Every registered listener hears every prop's events, so each listener must filter by task
 * id.
 */
package com.lorrenia.quasato.general.props

import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ZipUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.general.db.props.PropsDBModel
import com.lorrenia.quasato.general.db.props.PropsDbManager
import com.lorrenia.quasato.general.network.AlbumApi
import com.lorrenia.quasato.general.props.PropsDownloader.DownloadListener
import com.lorrenia.quasato.general.props.model.Props
import com.lorrenia.quasato.general.props.model.PropsList
import com.lorrenia.stvideosdk.core.FaceEngineManager
import io.reactivex.Observable
import java.io.File

/**
 * @Description: 特效&贴图道具管理器
 */
object PropsManager {

    /**
     * Shared by all requests; a listener stays registered until cancelProps or cancelAllProps
     * removes it.
     */
    private val listeners = ArrayList<DownloadListener>()

    /**
     * 特效&贴图道具拉列表
     */
    @JvmStatic
    fun getPropsList(propsType: Int, forceRequest: Boolean = true): Observable<List<PropsDBModel>> {
        // Types 1 to 4 choose "video", "recording", "live" and "group" with their own cache keys;
        // for example type 2 uses "recording" and "api_cache_key_props_record". Any other type
        // asks for "video" with no cache transformer.
        val apiBehavior: String
        val apiResult: Observable<List<Props>>
        when (propsType) {
            1 -> {
                apiBehavior = "video"
                var propsListObservable = AlbumApi.ApiHolder.getApiService().getProps(1, apiBehavior)
                // RxCache's cache-then-network transformer is applied only when forceRequest is
                // true.
                if (forceRequest) {
                    propsListObservable = propsListObservable.compose(RxCache.cacheThenNetworkTransformer("api_cache_key_props", object : TypeToken<PropsList>() {}.type))
                }
                apiResult = propsListObservable.map(VideoPropsExtractor)

            }
            2 -> {
                apiBehavior = "recording"
                var propsListObservable = AlbumApi.ApiHolder.getApiService().getProps(1, apiBehavior)
                if (forceRequest) {
                    propsListObservable = propsListObservable.compose(RxCache.cacheThenNetworkTransformer("api_cache_key_props_record", object : TypeToken<PropsList>() {}.type))
                }
                apiResult = propsListObservable.map(RecordingPropsExtractor)
            }
            3 -> {
                apiBehavior = "live"
                var propsListObservable = AlbumApi.ApiHolder.getApiService().getProps(1, apiBehavior)
                if (forceRequest) {
                    propsListObservable = propsListObservable.compose(RxCache.cacheThenNetworkTransformer("api_cache_key_props_live", object : TypeToken<PropsList>() {}.type))
                }
                apiResult = propsListObservable.map(LivePropsExtractor)
            }
            4 -> {
                apiBehavior = "group"
                var propsListObservable = AlbumApi.ApiHolder.getApiService().getProps(1, apiBehavior)
                if (forceRequest) {
                    propsListObservable = propsListObservable.compose(RxCache.cacheThenNetworkTransformer("api_cache_key_props_group", object : TypeToken<PropsList>() {}.type))
                }
                apiResult = propsListObservable.map(GroupPropsExtractor)
            }

            else -> {
                apiBehavior = "video"
                apiResult = AlbumApi.ApiHolder.getApiService().getProps(1, apiBehavior).map(UncachedVideoPropsExtractor)
            }
        }
        // Every branch ends in DbMapper, which filters, stores and converts the props.
        return apiResult.map(DbMapper)
    }

    /**
     * 是否在道具限制参数内
     */
    @JvmStatic
    fun isSpeedWithinLimit(version: String?): Boolean {
        val propEffectScale = FaceEngineManager.getInstance().beautyScale
        // A null or unparsable version counts as 1.0; for example "1.5" passes only when the
        // engine's beautyScale is at least 1.5.
        val model = version?.toFloatOrNull() ?: 1.0f
        return model <= propEffectScale
    }

    /**
     * 准备道具资源：先存db，再请求道具资源
     */
    fun prepareProps(props: Props, listener: DownloadListener?) {
        PropsDbManager.cacheProps(props)
        // The prop is read back from the DB so requestProps works on the stored model; if the
        // lookup returns null, no listener is registered and no callback is made.
        PropsDbManager.findByPropsId(props.propsId)?.apply {
            requestProps(propsId, listener)
        }
    }

    /**
     * 请求道具资源，是否已存在后走自动下载逻辑
     */
    fun requestProps(propsId: Long, listener: DownloadListener?) {
        // The identity check keeps the same listener from being registered twice.
        if (listener != null && listeners.find { it === listener } == null) {
            listeners.add(listener)
        }
        val propsDBModel = PropsDbManager.findByPropsId(propsId)
        if (propsDBModel == null) {
            // Failures are broadcast to every registered listener, not only to the one passed in.
            notifyFailure(propsId, "Can not find this props from db!!!")
            return
        }
        if (!isPropsReady(propsDBModel)) {
            // A fresh DownloadResultListener takes the downloader's callbacks and passes them on
            // through the notify functions, so progress and results reach every listener.
            downloadProps(propsDBModel, DownloadResultListener(propsId))
        } else {
            notifySuccess(propsId, propsDBModel.pkgLocalUrl)
        }
    }

    fun cancelAllProps(listener: DownloadListener?) {
        // The given listener is removed, and then every download in PropsDownloader is paused, not
        // only this listener's.
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener)
        }
        PropsDownloader.cancelAll()
    }


    fun downloadProps(propsDBModel: PropsDBModel, listener: PropsDownloader.DownloadListener?) {
        // The prop id is the download task id, which is why notifications that carry taskId match
        // the prop id.
        PropsDownloader.download(propsDBModel.propsId, propsDBModel.pkgUrl, listener)
    }

    fun queryProps(propsId: Long): Observable<PropsDBModel> {
        return PropsDbManager.observeProps(propsId)
    }

    /**
     * 判断是否已经下载且解压成功
     */
    fun isPropsReady(propsDBModel: PropsDBModel): Boolean {
        // Both conditions must hold; a null isPkgDownloaded counts as not ready, and so does a
        // stored path whose folder was deleted.
        return fileExists(propsDBModel.pkgLocalUrl) && propsDBModel.isPkgDownloaded == true
    }


    /**
     * 判断对应道具是否已经下载且解压完成
     *
     * @param propsId 道具id
     */
    fun isPropsDownloaded(propsId: Long): Boolean {
        return PropsDbManager.findByPropsId(propsId)?.let {
            // This inner return leaves the function directly; a prop missing from the DB gives
            // false.
            return isPropsReady(it)
        } ?: false
    }

    fun cancelProps(propsId: Long, listener: DownloadListener? = null) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener)
        }
        // Pauses the download only; a later requestProps for this id starts a new file.
        PropsDownloader.cancel(propsId)
    }


    /**
     * Turns a finished download into an unzipped package folder and keeps propsId for the DB
     * update.
     */
    private class DownloadResultListener(val propsId: Long) : DownloadListener {
        override fun onTimeout(taskId: Long) {
            notifyTimeout(taskId)
        }

        override fun onProgress(taskId: Long, progress: Float) {
            // 下载占总进度的90%，解压完成后为100%
            notifyProgress(taskId, progress * 0.9f)
        }

        override fun onSuccess(taskId: Long, path: String?) {
            if (path == null || !fileExists(path)) {
                notifyFailure(taskId, "Can not find download zip file!!!")
                return
            }
            val downloadFile = File(path)
            val parentDir = downloadFile.parentFile.absolutePath
            val dirName = downloadFile.nameWithoutExtension
            // The archive is unzipped into a sibling folder named after it, for example
            // "/d/42_123.zip" into "/d/42_123/".
            val unzipResultDir = File(parentDir, dirName).absolutePath + File.separator
            val unzipResult = ZipUtils.unzip(downloadFile, unzipResultDir)
            // ZipUtils returns a pair: a success flag, and the folder it unzipped into.
            if (unzipResult.first != true) {
                notifyFailure(taskId, "Unzip pkg file failed!!!")
                return
            }
            Logger.log("unzipResultDir: ${unzipResult.second}")
            if (unzipResult.second.isNullOrEmpty()) {
                notifyFailure(taskId, "Unzip pkg file failed::unzipResultDir is null!!!")
                return
            }
            // Progress reaches 1.0 only after a successful unzip with a non-empty folder path.
            notifyProgress(taskId, 1f)
            unzipResult.second?.let {
                // The unzipped folder is stored as pkgLocalUrl, which isPropsReady then checks on
                // disk.
                PropsDbManager.updatePkgLocalUrl(propsId, it)
            }
            notifySuccess(taskId, unzipResult.second)
        }

        override fun onFailure(taskId: Long, errorMsg: String) {
            notifyFailure(taskId, errorMsg)
        }
    }


    private fun notifyProgress(taskId: Long, progress: Float) {
        // Each notify function loops over a copy, so a listener may add or remove listeners during
        // its callback without breaking the loop.
        listeners.toList().forEach {
            it.onProgress(taskId, progress)
        }
    }

    private fun notifySuccess(taskId: Long, path: String?) {
        listeners.toList().forEach {
            it.onSuccess(taskId, path)
        }
    }

    private fun notifyFailure(taskId: Long, errorMsg: String) {
        listeners.toList().forEach {
            it.onFailure(taskId, errorMsg)
        }
    }

    private fun notifyTimeout(taskId: Long) {
        listeners.toList().forEach {
            it.onTimeout(taskId)
        }
    }


    /**
     * 过滤出SDK支持的道具，存db后转换为db模型
     */
    private object DbMapper : io.reactivex.functions.Function<List<Props>, List<PropsDBModel>> {
        /**
         * Keeps the input order; a prop that fails the version check, or cannot be read back after
         * caching, is left out.
         */
        override fun apply(propsList: List<Props>): List<PropsDBModel> {
            val propsDBModelList = ArrayList<PropsDBModel>()
            propsList.filter {
                isSpeedWithinLimit(it.version)
            }.forEach {
                PropsDbManager.cacheProps(it)
                PropsDbManager.findByPropsId(it.propsId)?.apply {
                    propsDBModelList.add(this)
                }
            }
            return propsDBModelList
        }
    }

    //region PropsList Extractor
    private object VideoPropsExtractor : io.reactivex.functions.Function<PropsList, List<Props>> {
        /**
         * A response with a null prop list gives an empty list, so the stream still emits.
         */
        override fun apply(it: PropsList): List<Props> = it.propsList ?: emptyList()
    }

    private object RecordingPropsExtractor : io.reactivex.functions.Function<PropsList, List<Props>> {
        override fun apply(it: PropsList): List<Props> = it.propsList ?: emptyList()
    }

    private object LivePropsExtractor : io.reactivex.functions.Function<PropsList, List<Props>> {
        override fun apply(it: PropsList): List<Props> = it.propsList ?: emptyList()
    }

    private object GroupPropsExtractor : io.reactivex.functions.Function<PropsList, List<Props>> {
        override fun apply(it: PropsList): List<Props> = it.propsList ?: emptyList()
    }

    private object UncachedVideoPropsExtractor : io.reactivex.functions.Function<PropsList, List<Props>> {
        override fun apply(it: PropsList): List<Props> = it.propsList ?: emptyList()
    }

    //endregion


    private fun fileExists(path: String?): Boolean {
        // Null or empty paths count as missing, so no File is made from them.
        return !path.isNullOrEmpty() && File(path).exists()
    }

}

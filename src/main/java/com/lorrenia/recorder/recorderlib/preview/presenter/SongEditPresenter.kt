/*
 * Runs a latency-test screen and prepares its surrounding data: microphone choices, lyrics and a
 * cover path. attachView reads the saved microphone id and, when supported, loads the microphone
 * config; buildMicrophoneItems turns it into list items and records which one is selected.
 * stopPreview saves the system volume, raises it to 100 percent and starts a LatencyTester;
 * pausePreview or finishRecording restores the saved volume and releases the tester. A finished
 * test with a non-zero result is stored locally, written to the latency database, counted in stats
 * and reported to the server when online. Background work runs on the io scheduler, and its
 * results are delivered on the main thread.
 */
package com.lorrenia.recorder.recorderlib.preview.presenter

import android.graphics.Bitmap
import android.media.AudioManager
import android.media.MediaMetadataRetriever
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.lorrenia.baserecord.holder.RecordHolder
import com.lorrenia.framework.App
import com.lorrenia.framework.network.NetworkUtils
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.BitmapUtils
import com.lorrenia.framework.utils.DeviceInfo
import com.lorrenia.framework.utils.DeviceUtils
import com.lorrenia.framework.utils.JsonUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.SizeParser
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.VolumeHelper
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorder.recorderlib.bean.MicrophoneAdaptiveModel
import com.lorrenia.recorder.recorderlib.bean.ReportLatencyRequest
import com.lorrenia.recorder.recorderlib.network.RecorderHttpClient
import com.lorrenia.recorder.recorderlib.preview.contract.PreviewPresenter
import com.lorrenia.recorder.recorderlib.preview.contract.PreviewView
import com.lorrenia.recorder.recorderlib.stats.RecordStatsReporter
import com.lorrenia.recorderinterfacelib.model.SongRecordInfo
import com.lorrenia.recorderinterfacelib.model.SongRecordLyricInfo
import com.lorrenia.quasato.audio.exception.SMAudioException
import com.lorrenia.quasato.audio.parms.GlobParam
import com.lorrenia.quasato.audio.server.SMAudioServer
import com.lorrenia.quasato.controller.LatencyTester
import com.lorrenia.quasato.general.audio.AudioInfoProvider
import com.lorrenia.quasato.general.audio.LatencyDatabase
import com.lorrenia.quasato.general.manager.RecordingManager
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils
import com.lorrenia.quasato.general.recorder.performance.LyricInfo
import com.lorrenia.quasato.general.recorder.ui.filterlist.FilterAdapter.FilterItem
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.utils.FileDeleter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import java.io.File

/**
 * 预览界面的Presenter
 */
class SongEditPresenter : PreviewPresenter(), LatencyTester.LatencyCallback {
    /**
     * Shared holder for the persisted microphone selection, microphone list JSON and latency
     * values.
     */
    private val recordDataUtils: RecordDataUtils by lazy { RecordDataUtils.getInstance() }

    /**
     * 当前歌曲信息
     */
    private var songInfo: SongRecordInfo? = null
    /**
     * Last microphone config from network or cache; it stays null until loadMicrophoneConfig's map
     * step runs, and loadMediaPath does nothing while it is null.
     */
    private var microphoneModel: MicrophoneAdaptiveModel? = null
    /**
     * Model id of the selected microphone, first read from storage and then overwritten by
     * buildMicrophoneItems whenever an item is marked default.
     */
    private var selectedMicrophoneModel: String? = null
    /**
     * The running latency tester, or null when none is active; startRecording, pausePreview and
     * finishRecording all release it before replacing or clearing it.
     */
    private var audioController: LatencyTester? = null
    /**
     * Volume percent captured before the test forces 100 percent, so it can be put back
     * afterwards; restoreSystemVolume ignores it while null.
     */
    private var savedSystemVolume: Int? = null
    /**
     * Set to true while a started test is running and back to false on pause or finish.
     */
    private var audioStarted = false

    override fun loadSongInfo(song: SongRecordInfo) {
        songInfo = song
    }

    override fun attachView(view: PreviewView?) {
        super.attachView(view)
        // Read before the config request so buildMicrophoneItems can mark the stored microphone as
        // selected.
        selectedMicrophoneModel = recordDataUtils.getSelectMicrophoneId()
        if (AppPreferences.isSupportSTMicrophone) {
            loadMicrophoneConfig()
        }
    }

    override fun saveSongInfo(info: SongRecordInfo?) {
        val filesDir = info?.filesDir
        // Only a non-empty directory path leads to deletion, so a draft without filesDir keeps its
        // recording entries too.
        if (!TextUtils.isEmpty(filesDir)) {
            FileDeleter.deleteDir(File(filesDir))
            // Draft ids of zero or less mean no stored recording, so only the directory is
            // removed.
            if ((info?.draftId ?: 0L) > 0) {
                RecordingManager.getInstance().deleteRecording(info?.draftId ?: 0L)
                RecordingManager.getInstance().deleteCompressEntry(info?.draftId ?: 0L)
            }
        }
    }

    /**
     * Rebuilds the microphone list with the given model marked as selected, shows it and then
     * persists the choice if it changed.
     */
    override fun loadMediaPath(model: String) {
        if (microphoneModel != null) {
            addDisposable(Observable.fromCallable {
                buildMicrophoneItems(microphoneModel, model)
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ data ->
                if (data.isNotEmpty()) {
                    view?.showEffects(data.toMutableList())
                    // Runs after showEffects because buildMicrophoneItems has just updated
                    // selectedMicrophoneModel as a side effect.
                    applySelectedMicrophoneState()
                }
            }, { error -> }))
        }
    }

    /**
     * 加载歌词，失败时显示准备状态
     */
    override fun loadLyricInfo(info: SongRecordLyricInfo?) {
        if (info != null) {
            // The lyric file is parsed off the main thread; any parse error falls back to the
            // preparing state, as a null info does.
            addDisposable(Observable.fromCallable { LyricInfo.fromFile(info.lyricPath) }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ lyric ->
                view?.showLyric(lyric, 0)
            }, { error ->
                view?.showPreparing()
            }))
        } else {
            view?.showPreparing()
        }
    }

    /**
     * 记录当前系统音量
     */
    override fun startPreview() {
        val application = App.INSTANCE
        // Only the current level is recorded here; nothing is changed.
        savedSystemVolume = VolumeHelper(application.applicationContext).volumePercent
    }

    override fun stopPreview() {
        val application = App.INSTANCE
        // Captured again right before forcing 100 percent, so the restored level is the one in
        // effect just before the test.
        savedSystemVolume = VolumeHelper(application.applicationContext).volumePercent
        VolumeHelper(App.INSTANCE.applicationContext).adjustToPercent(100)
        view?.hideLoading()
        // startRecording sets audioController to null on failure, so the check below decides
        // between running the test and undoing the volume change at once.
        startRecording()
        if (audioController != null) {
            audioStarted = true
            audioController?.start()
        } else {
            restoreSystemVolume(savedSystemVolume)
        }
    }

    /**
     * Configures the global audio parameters and starts a new latency measurement, replacing any
     * existing tester.
     */
    fun startRecording() {
        val previousController = audioController
        previousController?.release()
        var audioInterface = AudioInfoProvider.get()
        try {
            var samplerate = audioInterface.sampleRate
            var channelCount = audioInterface.channelCount
            val audioAdaptationType: Int = songInfo?.audioInfo?.audioAdaptationType ?: 0
            // Adaptation type 2 always tests at 44100 Hz mono; saveAndReportLatency applies the
            // same override, so stored results match the test conditions.
            if (audioAdaptationType == 2) {
                samplerate = 44100
                channelCount = 1
            }
            GlobParam.getInstance().audioAdaptationType = audioAdaptationType
            GlobParam.getInstance().recorderChannel = channelCount
            // Global parameters are pushed before the tester is created so it picks them up.
            SMAudioServer.setGlobalParam(GlobParam.getInstance())
            audioController = LatencyTester()
            audioController?.setCallback(this)
            val bufferSize = audioInterface.bufferSize
            // A song without a hardware latency value passes 0.
            audioController?.test(samplerate, 2, bufferSize,
                songInfo?.audioInfo?.hardwareLatency ?: 0)
            // 计算延迟并展示结果
        } catch (e: SMAudioException) {
            e.printStackTrace()
            audioController?.release()
            // Clearing the field tells stopPreview the start failed, so it restores the volume
            // instead of starting.
            audioController = null
            ToastUtils.showToast(ResourceUtils.getString(R.string.recording_auto_latency_failed))
        }

    }

    override fun pausePreview() {
        Logger.i("mLastAudioVolume:$savedSystemVolume")
        // Restores first, then stops and releases the tester, leaving no active controller.
        restoreSystemVolume(savedSystemVolume)
        audioStarted = false
        audioController?.stop()
        audioController?.release()
        audioController = null
    }

    /**
     * 更新进度
     */
    override fun updateProgress(current: Long, total: Long) {
        // Converts to a whole percent, e.g. 30 of 120 gives 25; the caller passes a positive
        // total, since Long division by zero throws.
        view?.showProgress((current * 100 / total).toInt())
    }

    /**
     * 测试结束，恢复音量并保存结果
     */
    override fun finishRecording(totalLatency: Int) {
        Logger.i("mLastAudioVolume:$savedSystemVolume")
        restoreSystemVolume(savedSystemVolume)
        audioStarted = false
        // A result of 0 is treated as no measurement: nothing is saved or reported, but the view
        // still receives the value.
        if (totalLatency != 0) {
            saveAndReportLatency(totalLatency)
        }
        view?.updateProgress(totalLatency)
        audioController?.release()
        audioController = null
    }

    /**
     * Null means no level was captured, so the current volume is left as it is.
     */
    private fun restoreSystemVolume(systemVolume: Int?) {
        if (systemVolume != null) {
            VolumeHelper(App.INSTANCE.applicationContext).adjustToPercent(systemVolume)
        }
    }

    /**
     * 获取封面地址
     */
    override fun resumePreview() {
        // Local copy lets the lambda below use a non-null value even if the field changes later.
        val songInfo = songInfo
        if (songInfo != null) {
            addDisposable(Observable.fromCallable {
                val audioCover = songInfo.audioInfo?.audioVocal?.coverUrl
                // Cover choice order: a non-blank vocal cover URL, then a frame taken from the
                // video for video recordings, then resolveCoverUrl. A null result becomes an empty
                // string.
                val name: String? = if (!audioCover.isNullOrBlank()) {
                    audioCover
                } else if (songInfo.isVideoRecordType() == true) {
                    generateCoverFile()
                } else {
                    resolveCoverUrl()
                }
                name.orEmpty()
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ view?.showToast(it.orEmpty()) }, { view?.showException(it) }))
        }
    }

    /**
     * Returns the path of cover.jpg in the song's files directory and creates it from the first
     * video frame if it is missing; it returns null when the frame cannot be saved.
     */
    private fun generateCoverFile(): String? {
        val cover = File(songInfo?.filesDir, "cover.jpg")
        return if (cover.exists()) {
            cover.absolutePath
        } else {
            Logger.d("cover file is not exists : ${cover.absolutePath}")
            val originOutputPath = songInfo?.getVideoInfo()?.originVideoOutputPath
            // The retriever is released in finally whether or not the frame is read; a
            // RuntimeException from an unreadable source yields a null bitmap.
            val bitmap = MediaMetadataRetriever().run {
                try {
                    setDataSource(originOutputPath)
                    getFrameAtTime(0)
                } catch (e: RuntimeException) {
                    null
                } finally {
                    release()
                }
            }
            // JPEG at quality 90; the bitmap is recycled only when saving succeeds.
            if (BitmapUtils.saveBitmap(bitmap, Bitmap.CompressFormat.JPEG, 90, cover)) {
                BitmapUtils.recycle(bitmap)
                cover.absolutePath
            } else {
                null
            }
        }
    }

    /**
     * 优先使用用户的头像
     */
    private fun resolveCoverUrl(): String? {
        var url: String? = null
        // Types 3 and 5 prefer the user's avatar; every other type uses the song's cover image.
        when (songInfo?.type) {
            3, 5 -> {
                if (UserManager.isLogin() && !UserManager.getUser()?.avatar.isNullOrBlank()) {
                    url = UserManager.getUser()?.avatar
                    // Blocks until the image loader has the avatar as a local file; this is
                    // reached from resumePreview's io-thread callable, not the main thread.
                    val future = com.lorrenia.glidesdk.ImageLoader2.with(App.INSTANCE).asFile().load(url).submit()
                    val imageFile = future.get()
                    url = imageFile.absolutePath
                } else {
                    // Without a login or a non-blank avatar, any non-blank avatar is still
                    // preferred, otherwise the song cover, which may be null.
                    return UserManager.getUser()?.avatar?.takeIf { it.isNotBlank() }
                            ?: songInfo?.mediaInfo?.song?.cover_image
                }
            }
            else -> {
                url = songInfo?.mediaInfo?.song?.cover_image
            }
        }
        return url
    }

    override fun releasePreview() {
        // Fire-and-forget reward request: it runs on io and ignores errors, and a successful
        // reward posts a sticky RecordHolder event. It is not added to the presenter's
        // disposables.
        RecorderHttpClient.getInstance().getPostReward().doOnNext {
            if (it.isRewardSuccess) RxBus.getInstance().postSticky(RecordHolder())
        }.subscribeOn(Schedulers.io()).subscribeIgnoringErrors()
    }

    // 自动测试延迟完毕，保存测试结果、上送服务器并统计
    private fun saveAndReportLatency(latencyCode: Int) {
        // Stores a finished test result in local preferences and the latency database, records it
        // in stats and sends it to the server if a network is available.
        val userId = UserManager.getUserId()
        val audioInterface = AudioInfoProvider.get()
        var curSamplerate = audioInterface.sampleRate
        var curChannelCount = audioInterface.channelCount
        val adaptationType = songInfo?.audioInfo?.audioAdaptationType ?: 0
        // Only adaptation type 0 also stores the latency through setControlLatencyAdjust.
        if (adaptationType == 0) {
            // Adaptation type 2 instead replaces the sample rate and channel count with the 44100
            // Hz mono values used during the test.
            recordDataUtils.setControlLatencyAdjust(latencyCode)
        } else if (adaptationType == 2) {
            curSamplerate = 44100
            curChannelCount = 1
        }
        // 缓存本机测试结果
        recordDataUtils.setLatencyByUserAdjustWithType(adaptationType, latencyCode)
        // DB插入测试数据
        LatencyDatabase.getInstance().insertLatency(adaptationType, curSamplerate, curChannelCount, audioInterface.streamType, latencyCode)
        // 统计
        RecordStatsReporter.report("recording", "latency_test", audioInterface.bufferSize, latencyCode)
        // Local storage and stats above are kept even offline; only the server report is skipped.
        if (!NetworkUtils.isNetworkConnected()) {
            return
        }
        // 上送自动测试结果
        val reportLatencyRequest = ReportLatencyRequest(DeviceInfo.getDeviceId(), userId, curSamplerate, curChannelCount, audioInterface.streamType, latencyCode, audioInterface.bufferSize, adaptationType, false)
        Logger.i("saveAndReportLatencyResult()--->>>reportLatencyRequest = $reportLatencyRequest")
        // The report's outcome is only logged; no state is changed on success or failure.
        val reportObserver = object : ApiSubscriber<Response<Void>>() {
            override fun onData(voidResponse: Response<Void>) {
                if (voidResponse.isSuccessful) {
                    // The latency table keeps no report state, so nothing is marked.
                    Logger.i("reportLatency()--->>>success!")
                }
            }

            override fun showError(code: Int, message: String) {
                Logger.d("reportLatency()--->>>error!--->code=$code message=$message")
            }

            override fun onNetworkError() {
                Logger.d("reportLatency()--->>>onNetError!--->")
            }

            override fun onFinish() {}
        }
        RecorderHttpClient.getInstance().reportLatency(reportLatencyRequest).subscribeOn(Schedulers.io()).subscribe(reportObserver)
        // Registered so the in-flight report is tied to the presenter's disposables.
        addDisposable(reportObserver.disposable)
    }

    /**
     * Loads the microphone list network-first with a cached fallback and stores the model and
     * items; if the selected microphone asks for it, it also raises the media volume.
     */
    private fun loadMicrophoneConfig() {
        val observer = object : ApiSubscriber<List<FilterItem>>() {
            override fun onData(data: List<FilterItem>?) {
                if (!data.isNullOrEmpty()) {
                    // The built items are saved as JSON for later use; an empty or null list
                    // leaves the stored data unchanged.
                    recordDataUtils.setMicrophoneItemComponentData(JsonUtils.toJson(data))
                    // Looks up the boost for the microphone selected during the map step; a
                    // missing match or missing value gives 0, which means no change.
                    var systemVolumeIncreased =
                        microphoneModel?.microphoneConfigList?.firstOrNull { it.model == selectedMicrophoneModel }?.systemVolumeIncreased ?: 0
                    if (systemVolumeIncreased > 0) {
                        adjustSystemVolume(systemVolumeIncreased)
                    }
                }
            }

            override fun showError(errorCode: Int, message: String?) {
                Logger2.e("songEditPresenter", "loadMicrophoneData error code = $errorCode, message = $message")
            }

            override fun onNetworkError() {
                Logger2.e("songEditPresenter", "loadMicrophoneData onNetError")
            }

            override fun onFinish() {}
        }

        RecorderHttpClient.getInstance().microphoneConfig
            .compose(RxCache.networkFirstTransformer("record_mic_config",
                object : TypeToken<MicrophoneAdaptiveModel>() {}.type))
            .map {
                // Runs on the io thread and sets the field before the items are built, so later
                // loadMediaPath calls can rebuild the list.
                microphoneModel = it
                buildMicrophoneItems(it, selectedMicrophoneModel)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
        addDisposable(observer.disposable)
    }

    private fun buildMicrophoneItems(
        data: MicrophoneAdaptiveModel?,
        currentPath: String?
    ): List<FilterItem> {
        // Models with a null or empty id are dropped first, so indexes count only the kept items.
        // With no current path the first kept item is the default; otherwise only the exact id
        // match is, e.g. ids A, B and path B mark B. If nothing matches, no item is default and
        // the selection is left unchanged. A null model gives an empty list.
        return data?.let { adaptiveModel ->
            adaptiveModel.microphoneConfigList
                .filter { !it.model.isNullOrEmpty() }
                .mapIndexed { index, model ->
                    val isDefault = if (currentPath.isNullOrEmpty() && index == 0) true else model.model == currentPath
                    if (isDefault) {
                        selectedMicrophoneModel = model.model
                    }
                    FilterItem(model.model ?: "", model.iconUrl, model.name, isDefault)
                }
        } ?: emptyList()
    }

    // 按麦克风配置的百分比提高媒体音量
    fun adjustSystemVolume(systemVolumeIncreased: Int) {
        // Works on the music stream; a zero level is not boosted, and a tip is shown instead.
        val volumeTool = VolumeHelper(App.INSTANCE)
        volumeTool.setStreamType(AudioManager.STREAM_MUSIC)
        if (volumeTool.volumePercent == 0) {
            ToastUtils.showToastResId(R.string.recorderlib_system_volume_zero_tip)
        } else {
            // Scales the current level by the configured percentage and rounds up, e.g. 50 percent
            // with a 20 boost gives ceil(50 × 120 × 0.01) = 60.
            volumeTool.adjustToPercent(Math.ceil(volumeTool.volumePercent.toDouble() * (100 + systemVolumeIncreased) * 0.01f.toDouble()).toInt())
        }
    }

    /**
     * Persists the selection and its ST flag only when it differs from the stored id, then passes
     * the microphone's music and voice volumes to the view as items 1 and 2.
     */
    private fun applySelectedMicrophoneState() {
        if (selectedMicrophoneModel != null && selectedMicrophoneModel != recordDataUtils.getSelectMicrophoneId()) {
            recordDataUtils.setSelectMicrophoneId(selectedMicrophoneModel)
            val microphoneItem = microphoneModel?.microphoneConfigList?.firstOrNull { it.model == selectedMicrophoneModel }
            recordDataUtils.setStMicrophone(microphoneItem?.isSTMicrophone ?: false)
            view?.showCountdown(1, microphoneItem?.musicVolume)
            view?.showCountdown(2, microphoneItem?.voiceVolume)
        }
    }
}

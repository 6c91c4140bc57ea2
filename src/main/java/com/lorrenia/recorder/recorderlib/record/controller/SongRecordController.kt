/*
 * Coordinates a karaoke-style song recording by keeping a SongRecordInfo state object in step with
 * a RecordController and reporting progress, scores, errors and mode changes to one RecordCallback
 * listener. The usual call order is: attachRecordController, setupRecordInfo, then updateMediaInfo
 * and applyResponse to fill the state. Next come prepareRecording (audio server, then video
 * engine) and prepareRecordAudioParams (sources, volumes, effect, scoring), then finishRecording,
 * pause, resume or cancel, stopRecording and release. While recording, a 10 ms Rx interval copies
 * the controller's playback position into a field that is pushed to the listener. Audio-engine
 * callbacks feed per-sentence scores into the score model. Until a controller is attached, or
 * after release, every controller call silently does nothing through safe calls.
 */
package com.lorrenia.recorder.recorderlib.record.controller

import android.util.SparseArray
import android.view.Surface
import com.quasato.app.model.GetUserSongResponse
import com.tencent.bugly.crashreport.CrashReport
import com.lorrenia.framework.App
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.recorderinterfacelib.model.AudioEffectModel
import com.lorrenia.recorderinterfacelib.model.SongLogRecordParams
import com.lorrenia.recorderinterfacelib.model.SongRecordInfo
import com.lorrenia.quasato.audio.SMMidiNote
import com.lorrenia.quasato.audio.effect.AudioEffectType
import com.lorrenia.quasato.audio.exception.SMAudioException
import com.lorrenia.quasato.audio.parms.AsyncResult
import com.lorrenia.quasato.audio.parms.AudioStartParam
import com.lorrenia.quasato.audio.parms.IoResetCallback
import com.lorrenia.quasato.audio.parms.PlaybackListener
import com.lorrenia.quasato.audio.parms.RecorderConfig
import com.lorrenia.quasato.audio.parms.SMAudioServerParam
import com.lorrenia.quasato.audio.parms.SMSourceParam
import com.lorrenia.quasato.audio.parms.effect.AECustomParam
import com.lorrenia.quasato.audio.parms.effect.AEParam
import com.lorrenia.quasato.audio.parms.effect.AEToneShiftParam
import com.lorrenia.quasato.audio.server.AudioServer
import com.lorrenia.quasato.controller.RecordController
import com.lorrenia.quasato.general.audio.AudioInfoProvider
import com.lorrenia.quasato.general.audio.LatencyDatabase
import com.lorrenia.quasato.general.bean.SMMediaBean
import com.lorrenia.quasato.general.recorder.effect.AudioEffectManager
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils
import com.lorrenia.quasato.general.recorder.performance.PerformanceNote
import com.lorrenia.quasato.live.video.camera.CameraParamSettingException
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.utils.AudioEngineProvider
import com.lorrenia.quasato.utils.FileDeleter
import com.lorrenia.quasato.video.exception.SMVideoException
import com.lorrenia.quasato.video.model.RecordFilterBean
import com.lorrenia.stvideosdk.core.model.ErrorCallback
import com.lorrenia.stvideosdk.core.model.ProgressSource
import com.lorrenia.stvideosdk.core.camera.CameraCallback
import com.lorrenia.stvideosdk.core.encoder.EncoderListener
import com.lorrenia.stvideosdk.core.exception.STCameraException
import com.lorrenia.stvideosdk.core.exception.STVideoException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Helper class for all calls related to audio/video/recording/effect management
 * <p>
 * Audio and video related functions are called through {@link #recordController}
 * <p>
 * Use this to make changes to recording/preview params such as audio volume, audio effects,
 * video ratio, video beauty/filters, etc.
 * <p>
 * Also acts as a data container for audio-videos that are being recorded
 * <p>
 * Manages the timer which fires position updates every 10ms
 */
class SongRecordController : IoResetCallback, PlaybackListener, CameraCallback, ErrorCallback, EncoderListener {
    /**
     * Null until attachRecordController and again after release; every use goes through a safe
     * call, so calls made while it is null are skipped, not failed.
     */
    private var recordController: RecordController? = null
    /**
     * Shared state for the whole recording; only setupRecordInfo replaces it, and almost every
     * method reads or writes parts of it.
     */
    var recordInfo: SongRecordInfo? = null
        private set

    /**
     * Handle of the position polling subscription; stopPositionTimer disposes it.
     */
    private var timer: Disposable? = null
    /**
     * Last playback position copied from the controller by updatePlaybackPosition; it becomes -1
     * when no controller is attached.
     */
    private var position: Long = 0
    /**
     * Only stored by switchProps and read back by getPropsTime; nothing else in this class uses
     * it.
     */
    private var timeProp: Long = 0

    /**
     * Note list taken from the song response in applyResponse and turned into SMMidiNote values in
     * setScoreParams.
     */
    private var notes: List<PerformanceNote>? = null
    /**
     * True only when analyzeNotes returned note info in the last setScoreParams run; scoring also
     * needs a non-empty note list.
     */
    private var hasNote = false

    /**
     * Media type derived from the first media bean's type string; isAudioChorusJoinType compares
     * it to 6, so switching record types does not change it.
     */
    private var mediaType = 2

    var listener: RecordCallback? = null

    private val TAG = "SongRecordController"

    /**
     * Sentence index of the last accepted score callback; onScoreChanged uses it to tell moving
     * forward from staying on or going back to a sentence.
     */
    private var lastScoreIndex = 0
    /**
     * Anchor flag for getTimestampMillis; finishRecording and cancelRecording set it to false so
     * the next frame timestamp re-anchors startTime.
     */
    private var timeStarted = false
    private var startTime: Long = 0L

    /**
     * Once set, onScoreChanged ignores every score callback; nothing in this class sets it back to
     * false.
     */
    private val scoreSkipped = AtomicBoolean(false)

    /**
     * Must be called before the other methods are useful; it also decides which controller release
     * and the listener registrations act on.
     */
    fun attachRecordController(avController: RecordController) {
        recordController = avController
    }

    fun setupRecordInfo(recordInfo: SongRecordInfo) {
        this.recordInfo = recordInfo
    }

    /**
     * The old bean is read before it is replaced so that the record type and mediaType are derived
     * only for the first bean. Later beans keep the type the user may have switched to.
     */
    fun updateMediaInfo(mediaBean: SMMediaBean) {
        val oldBean = recordInfo?.getMediaInfo()
        recordInfo?.setMediaInfo(mediaBean)
        /* Reset audio info */
        recordInfo?.getAudioInfo()?.getAudioBGM()?.reset()
        recordInfo?.getAudioInfo()?.getAudioGuide()?.reset()
        /* Update record type */
        if (oldBean == null) {
            recordInfo?.setType(SongRecordInfo.getMediaTypeByString(mediaBean.media_type))
            mediaType = SongRecordInfo.getMediaTypeByString(mediaBean.media_type)
            updateRecordType(recordInfo?.getType())
        }
        /* Update accompaniment and vocal audio info */
        if (recordInfo?.isChorusJoin() == true) { // join
            recordInfo?.getAudioInfo()?.getAudioBGM()?.setId(mediaBean.startRecordingsId)
            recordInfo?.getAudioInfo()?.getAudioBGM()?.setName(mediaBean.songName)
            recordInfo?.getAudioInfo()?.getAudioBGM()?.setCoverUrl(mediaBean.coverImgUrl)
            recordInfo?.getAudioInfo()?.getAudioBGM()?.setArtistId(mediaBean.song.artistId)
            recordInfo?.getAudioInfo()?.getAudioBGM()?.setArtistName(mediaBean.song.artist)
            if (mediaBean.startRecordingPlayer == 1) {
                // The invited user's avatar wins over the bean's user avatar when both exist.
                val avatar = if (mediaBean.userInvite != null) mediaBean.userInvite.avatar else mediaBean.user?.avatar
                recordInfo?.getChorusInfo()?.setPlayerAAvatar(avatar)
                recordInfo?.getChorusInfo()?.setPlayerBAvatar(UserManager.getCurrentUser()?.avatar)
                recordInfo?.getChorusInfo()?.setPlayRole(2)
            } else if (mediaBean.startRecordingPlayer == 2) {
                val avatar = if (mediaBean.userInvite != null) mediaBean.userInvite.avatar else mediaBean.user?.avatar
                recordInfo?.getChorusInfo()?.setPlayerBAvatar(avatar)
                recordInfo?.getChorusInfo()?.setPlayerAAvatar(UserManager.getCurrentUser()?.avatar)
                recordInfo?.getChorusInfo()?.setPlayRole(1)
            }
            recordInfo?.getChorusInfo()?.setInviteUserName(mediaBean.startRecordingUserName)
        } else { // invite or audio general
            // For invites and general recordings the BGM is the song itself, and the current user
            // is always player A with role 1.
            recordInfo?.getAudioInfo()?.getAudioBGM()?.setId(mediaBean.song?.id)
            recordInfo?.getAudioInfo()?.getAudioBGM()?.setName(mediaBean.song?.title)
            recordInfo?.getAudioInfo()?.getAudioBGM()?.setCoverUrl(mediaBean.song?.cover_image)
            recordInfo?.getAudioInfo()?.getAudioBGM()?.setArtistId(mediaBean.song?.artistId)
            recordInfo?.getAudioInfo()?.getAudioBGM()?.setArtistName(mediaBean.song?.artist)
            recordInfo?.getChorusInfo()?.setPlayerAAvatar(UserManager.getCurrentUser()?.avatar)
            recordInfo?.getChorusInfo()?.setPlayRole(1)
        }
        // Has an effect only for video chorus joins; it resizes output and resets the video
        // engine.
        setupVideoEffects()
    }

    /**
     * Starts the actual recording into the origin video output path. Audio-only types release
     * video first. Ear back is re-evaluated so the input mute matches the current headphone state.
     * Video chorus invites record without the watermark.
     */
    fun finishRecording() {
        if (recordInfo?.isAudioRecordType() == true) {
            releaseVideo()
        }
        /* Set the correct mute and ear back mode */
        setEarBackEnable(isEarBackActive())
        if (recordInfo?.isVideoRecordType() == true) {
            recordController?.setWatermarkEnabled(recordInfo?.isVideoChorusInvite() != true)
        }
        timeStarted = false
        recordController?.startRecordingFrom(recordInfo?.getVideoInfo()?.getOriginVideoOutputPath())
        // The timer starts after recording starts, so its immediate first tick already reads the
        // new position.
        startPositionTimer()
    }

    fun pauseRecording() {
        recordController?.pauseRecordingDefault()
        stopPositionTimer()
    }

    fun resumeRecording() {
        // The null path resumes into the current output instead of starting a new one, unlike
        // cancelRecording.
        recordController?.resumeRecordingFrom(null)
        startPositionTimer()
    }

    /**
     * Stops the controller, stores the vocal end time, and fills the analysis results from
     * finishRecording into the record info. The end time comes from the last polled position, so
     * it can lag the true end by up to one timer tick.
     */
    fun stopRecording() {
        recordController?.stopRecording()
        /* Update data when recording is stopped */
        recordInfo?.getAudioInfo()?.getAudioVocal()?.setEndTime(getPlaybackPosition())

        stopPositionTimer()
        // The first-few-sentences count and the BGM loudness go into the analysis; when no
        // loudness params are stored, the literal fallback is used.
        val result = recordController?.finishRecording(AppPreferences.firstFewSentencesNum, recordInfo?.getAudioInfo()?.getAudioLoudnessParams()?.loudness
                ?: -14.569999694824219)
        // The reported vocal gain is multiplied by 1.5 before storing, e.g. gain 1.2 gives 1.8;
        // without a result the stored gain is 1.5.
        recordInfo?.getAudioInfo()?.getAudioVocal()?.setVolumeGain((result?.audioVoiceGain
                ?: 1.0f) * 1.5f)
        recordInfo?.getAudioInfo()?.getAudioVocal()?.setLoudness(result?.vocalLoudness
                ?: -14.569999694824219)
        recordInfo?.getScoreModel()?.setUserSentences(result?.singedValidSentenceNum ?: -1)
        recordInfo?.getAudioInfo()?.setNotSingRate(result?.notSingRate ?: 0f)
        // Millisecond times become whole seconds with roundToInt: 12499 ms gives 12 and 12500 ms
        // gives 13; a missing result gives 0.
        recordInfo?.getAudioInfo()?.setUserVoiceFirstTime(((result?.voiceStartTimeMs ?: 0) / 1000f).roundToInt())
        recordInfo?.getAudioInfo()?.setUserVoiceLastTime(((result?.voiceEndTimeMs ?: 0) / 1000f).roundToInt())
        // Compares the number of valid early sentences with the preference threshold through
        // isFirstFewSentences.
        recordInfo?.getAudioInfo()?.setHasVoiceFirstFewSentences(isFirstFewSentences(result?.firstFewValidSentNum ?: 0))
        // Stored as "widthxheight", e.g. "480x854", or "0x0" when the video info is missing.
        recordInfo?.getVideoInfo()?.setCameraResolution("${recordInfo?.getVideoInfo()?.getEncodeOutputWidth() ?: 0}x${recordInfo?.getVideoInfo()?.getEncodeOutputHeight() ?: 0}")
    }

    /**
     * Discards the current take: pauses with true, rewinds the playback range to 0..0, re-anchors
     * frame timestamps and resumes into the origin output path, so recording starts over in the
     * same file.
     */
    fun cancelRecording() {
        recordController?.pauseRecordingWith(true)
        stopPositionTimer()
        // Reset player and recorder position
        setPlaybackRange(0, 0)
        timeStarted = false
        recordController?.resumeRecordingFrom(recordInfo?.getVideoInfo()?.getOriginVideoOutputPath())
        startPositionTimer()
    }

    fun setPlaybackRange(begin: Long, end: Long) {
        recordController?.setPlaybackRange(begin, end)
    }

    /**
     * Has no counterpart that turns scoring back on; see scoreSkipped.
     */
    fun skipScoreUpdates() {
        scoreSkipped.set(true)
    }

    /** Video things **/
    fun toggleVideo() {
        recordController?.toggleVideoEnabled()
    }

    fun isVideoEnabled(): Boolean {
        return recordController?.isVideoEnabled ?: false
    }

    /**
     * A null bean is ignored. The bean is stored before it is applied so the selection is kept in
     * the video info. The level is passed only when the filter supports adjusting it.
     */
    fun setFilter(bean: RecordFilterBean?) {
        if (bean == null) {
            return
        }
        recordInfo?.getVideoInfo()?.setFilter(bean)
        if (bean.isSupportAdjustLevel) {
            recordController?.applyFilterWithIntensity(bean.filterType, bean.level, null)
        } else {
            recordController?.applyFilter(bean.filterType, null)
        }
    }

    /**
     * Applies the beauty base filter and then each sub filter with its own level, in list order,
     * logging each sub filter as JSON.
     */
    fun setBeauty(bean: RecordFilterBean?) {
        if (bean == null) {
            return
        }
        recordInfo?.getVideoInfo()?.setBeauty(bean)
        recordController?.applyFilter(bean.filterType, null)
        bean.subFilterList?.let {
            if (it.isNotEmpty()) {
                it.forEach { subFilter ->
                    Logger.debug("faceLift:" + GsonUtils.getInstance().toJson(subFilter))
                    recordController?.applyFilterWithIntensity(subFilter.filterType, subFilter.level, null)
                }
            }
        }
    }

    /** Audio things */

    fun setVolume(type: Int, volume: Int) {
        try {
            if (type == 1) {
                recordController?.setAudioVolume(volume)
                recordInfo?.getAudioInfo()?.getAudioBGM()?.setVolume(volume)
            } else if (type == 2) {
                recordController?.setRecorderVolume(volume)
                recordInfo?.getAudioInfo()?.getAudioVocal()?.setVolume(volume)
            } else if (type == 3) {
                recordController?.setPlayerVolume(volume)
                recordInfo?.getAudioInfo()?.getAudioGuide()?.setVolume(volume)
            }
        } catch (e: SMAudioException) {
            e.printStackTrace()
        }
    }

    fun setAudioMuted(isMuted: Boolean) {
        recordController?.setAudioMuted(isMuted)
    }

    /**
     * The flag is stored first because isEarBackActive reads it back; the input is then muted
     * exactly when ear back is active.
     */
    fun setEarBackEnable(enable: Boolean) {
        recordInfo?.getAudioInfo()?.setEarBackEnable(enable)
        recordController?.setInputMuted(isEarBackActive())
    }

    fun isEarBackActive(): Boolean {
        // All four must hold: the recording's setting, headphones plugged in, and the ear back
        // settings being on (the user's choice) and offered (the feature switch).
        return recordInfo?.getAudioInfo()?.isEarBackEnable() == true && recordInfo?.getAudioInfo()?.isPlugHeadphone() == true && RecordDataUtils.getInstance().isNeedEarback() && RecordDataUtils.getInstance().isFeatureEarback()
    }

    /**
     * Loads the props file into filter slot 1; the result is only logged.
     */
    fun switchProps(timeProp: Long, propsPath: String?) {
        val result = recordController?.applyFilterFile(1, propsPath)
        Logger.debug("switchProps:::$timeProp<---->$result")
        this@SongRecordController.timeProp = timeProp
    }

    fun getPropsTime(): Long {
        return timeProp
    }

    /**
     * The return inside apply leaves resetAudio itself, so no reset happens when initAudioServer
     * chose adaptation type 2.
     */
    fun resetAudio() {
        recordInfo?.getAudioInfo()?.apply {
            if (getAudioAdaptationType() == 2) {
                return
            }
        }
        recordController?.resetAudio()
    }

    /**
     * The model is stored before it is applied so that applyAudioEffect(null) can re-apply the
     * same effect later.
     */
    fun setAudioEffect(audioEffect: AudioEffectType, effectParam: AEParam) {
        recordInfo?.getAudioInfo()?.getAudioVocal()?.setEffect(AudioEffectModel(audioEffect, effectParam))
        recordController?.setAudioEffect(audioEffect, effectParam)
    }

    /**
     * With a null effect, re-applies the effect stored in recordInfo; otherwise applies the given effect
     */
    fun applyAudioEffect(audioEffect: AudioEffectType?) {
        // With a null effect, the stored type and param go to the controller unchanged, even if
        // both are null.
        if (audioEffect == null) {
            recordController?.run {
                setAudioEffect(
                        recordInfo?.getAudioInfo()?.getAudioVocal()?.getEffect()?.effectType,
                        recordInfo?.getAudioInfo()?.getAudioVocal()?.getEffect()?.effectParam
                )
            }
        } else {
            // Autotune is refused while ear back is active. NONE is applied and saved as the
            // chosen effect, and the listener learns both the requested and the applied effect,
            // e.g. (AUTOTUNE, NONE).
            if (isEarBackActive() && audioEffect == AudioEffectType.AUTOTUNE) {
                setAudioEffect(AudioEffectType.NONE, getEffectParam(AudioEffectType.NONE))
                RecordDataUtils.getInstance().setControlAudioEffect(AudioEffectType.NONE.name)
                listener?.onAudioEffectChanged(audioEffect, AudioEffectType.NONE)
            } else {
                setAudioEffect(audioEffect, getEffectParam(audioEffect))
            }
        }
    }

    /**
     * CUSTOM refreshes the shared custom param from the saved percentages, e.g. a reverb of 35
     * becomes 0.35 wet; every other effect gets the one shared default AEParam.
     */
    private fun getEffectParam(audioEffect: AudioEffectType): AEParam =
            if (audioEffect == AudioEffectType.CUSTOM) {
                customEffectParam.apply {
                    setReverbWet(RecordDataUtils.getInstance().getCustomEffectParamOfReverb() / 100f)
                    setRoomSize(RecordDataUtils.getInstance().getCustomEffectParamOfRoomsize() / 100f)
                }
            } else {
                defaultEffectParam
            }

    private val customEffectParam by lazy<AECustomParam> {
        AECustomParam()
    }

    private val defaultEffectParam by lazy<AEParam> {
        AEParam()
    }

    /**
     * Reuses the BGM effect if one is stored, otherwise creates a TONESHIFT model and stores it.
     * The cast requires the stored BGM effect's param to be an AEToneShiftParam; any other type
     * throws ClassCastException.
     */
    fun setPitchShift(pitchShift: Int) {
        val effect = recordInfo?.getAudioInfo()?.getAudioBGM()?.getEffect()
                ?: AudioEffectModel(AudioEffectType.TONESHIFT, AEToneShiftParam()).apply { recordInfo?.getAudioInfo()?.getAudioBGM()?.setEffect(this) }
        (effect.effectParam as AEToneShiftParam).setToneShift(pitchShift)
        recordController?.setAudioEffect(effect.effectType, effect.effectParam)
    }

    /**
     * The surface must be set before resumeVideo so that the resumed video renders to it.
     */
    fun setSurface(surface: Surface, videoWidth: Int, videoHeight: Int) {
        recordController?.setSurface(surface, videoWidth, videoHeight)
        recordController?.resumeVideo()
    }

    /**
     * Pauses and then starts video in this order, restarting video output without touching audio.
     */
    fun restartVideo() {
        recordController?.pauseVideo()
        recordController?.startVideo()
    }

    /**
     * Camera failures are logged and mapped one to one onto listener callbacks.
     */
    override fun onSetPreviewTextureCallback(e: STCameraException) {
        Logger.error("onSetPreviewTextureCallback", e)
        listener?.onPreviewTextureFailed()
    }

    override fun onOpenCameraFailed(e: STCameraException) {
        Logger.error("onOpenCameraFailed", e)
        listener?.onOpenCameraFailed()
    }

    override fun onSwitchCameraFailed(e: STCameraException) {
        Logger.error("onSwitchCameraFailed", e)
        listener?.onSwitchCameraFailed()
    }

    override fun onToggleFlashlightFailed(e: STCameraException) {
        Logger.error("onToggleFlashlightFailed", e)
        listener?.onFlashlightToggleFailed()
    }

    override fun onPlayEnd() {
        Logger.debug("onPlayEnd")
        if (listener != null) {
            listener?.onPlayEnd()
        }
    }

    /**
     * Audio-engine error; the video overload below takes an exception as well and goes to
     * onVideoError.
     */
    override fun onError(err: Int) {
        Logger.info("onAudioError, error code: $err")
        if (listener != null) {
            listener?.onAudioError(err)
        }
    }

    override fun onError(err: Int, e: STVideoException) {
        Logger.error("onVideoError, error code: $err", e)
        if (listener != null) {
            listener?.onVideoError(err)
        }
    }

    /**
     * Frame time source for the encoder, registered in initVideoEngine and resetVideoEngine. The
     * first call after re-anchoring returns 1 and records startTime. Later calls use the audio
     * playback position once audio has started, else wall-clock time since the anchor, e.g. 40 ms
     * later it returns 40.
     */
    override fun getTimestampMillis(): Long {
        return if (timeStarted) {
            if (recordController != null && recordController?.isAudioStarted == true) {
                recordController?.playbackPosition ?: getPlaybackPosition()
            } else {
                System.currentTimeMillis() - startTime
            }
        } else {
            timeStarted = true
            startTime = System.currentTimeMillis()
            1L
        }
    }

    override fun onNoteChanged(sentence: Int, lowPitch: Boolean) {
        if (listener != null) {
            listener?.onNoteChanged(sentence, lowPitch)
        }
    }

    /**
     * Keeps per-sentence scores in the score model's SparseArray and the running total in its
     * score field, then reports them to the listener. Moving forward adds to the total. Repeating
     * or going back rebuilds the total from earlier sentences and zeroes later ones.
     */
    override fun onScoreChanged(sentence: Int, story: Int, total: Int) {
        if (scoreSkipped.get()) {
            return
        }
        /*
         * 此处的分数需要进行 指定（可在S.P中设置）的分数系数放大
         *    see {@link #scaleScore(int)}
         */
        var storyScore = story
        // Scaled once here; the raw value is still used below only for its sign.
        storyScore = scaleScore(storyScore)
        // Sentence -1 resets every cached sentence to 0, sets lastScoreIndex to 0 and reports
        // zeros; the range check below then rejects -1, so nothing else happens.
        if (sentence == -1) {
            val cache = recordInfo?.getScoreModel()?.getSentenceScore()
            cache?.run {
                for (i in 0 until size()) {
                    val key = cache.keyAt(i)
                    recordInfo?.getScoreModel()?.getSentenceScore()?.put(key, 0)
                }
            }
            lastScoreIndex = 0
            listener?.onScoreUpdated(0, 0, 0)
        }
        // 超出时长，忽略
        if (sentence >= 0 && sentence < recordInfo?.getScoreModel()?.getLyricSentences() ?: 0) {
            // Forward path: the scaled score is cached and added to the running total only for
            // lines our role sings.
            if (sentence > lastScoreIndex) {
                // try update teacher score
                if (isChorusLineAtPlayer(sentence)) {
                    recordInfo?.getScoreModel()?.getSentenceScore()?.put(sentence, storyScore)
                    recordInfo?.getScoreModel()?.setScore((recordInfo?.getScoreModel()?.getScore() ?: 0) + storyScore)
                }
            } else {
                // Same or earlier sentence: the total is rebuilt. Example: cache {0:80, 1:90,
                // 2:70}, callback for sentence 1 with 60 → key 2 becomes 0, total is 80 + 60 = 140
                // and key 1 becomes 60. The first callback for sentence 0 also takes this path,
                // since lastScoreIndex starts at 0.
                var teacherScore = 0
                val cache = recordInfo?.getScoreModel()?.getSentenceScore()
                cache?.run {
                    for (i in 0 until size()) {
                        val key: Int = cache.keyAt(i)
                        val value: Int = cache.valueAt(i)
                        if (key > sentence) {
                            // 往前搓动进度条，将后面的评分重置
                            recordInfo?.getScoreModel()?.getSentenceScore()?.put(key, 0)
                        } else if (key < sentence) {
                            teacherScore += value
                        }
                    }
                }
                if (isChorusLineAtPlayer(sentence)) {
                    // A negative raw score keeps the cached score for this sentence instead of
                    // replacing it.
                    if (story < 0) {// 不计算分数，作评分修正
                        val oldScore = recordInfo?.getScoreModel()?.getSentenceScore()?.get(sentence) ?: 0
                        teacherScore += oldScore
                    } else {
                        teacherScore += storyScore
                        recordInfo?.getScoreModel()?.getSentenceScore()?.put(sentence, storyScore)
                    }
                }
                recordInfo?.getScoreModel()?.setScore(teacherScore)
            }
            lastScoreIndex = sentence
            if (listener != null) {
                // Lines sung by the other chorus role are reported with score 0, while the total
                // is still sent.
                val story2Send = if (isChorusLineAtPlayer(sentence)) storyScore else 0
                val pigeon = recordInfo?.getScoreModel()?.getScore() ?: 0
                listener?.onScoreUpdated(sentence, story2Send, pigeon)
            }
        }
    }

    /**
     * Refreshes the position at once so readers see the post-seek value before the next timer
     * tick.
     */
    override fun onSeekComplete(result: AsyncResult<Long>?) {
        Logger.debug("onSeekComplete: $result")
        updatePlaybackPosition()
    }

    /**
     * Only successful START and RESUME commands reach the listener; other commands and failures
     * just refresh the position.
     */
    override fun onSetStatusComplete(result: AsyncResult<AudioServer.AudioCommand>?) {
        Logger.debug("onSetStatusComplete")
        updatePlaybackPosition()
        result?.run {
            if (result.isSuccess) {
                val audioCommand = result.data
                Logger.debug("onSetStatusComplete::: " + audioCommand?.name)
                if (audioCommand != null) {
                    when (audioCommand) {
                        AudioServer.AudioCommand.START -> listener?.onStart()
                        AudioServer.AudioCommand.RESUME -> listener?.onResume()
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Stops polling, releases the controller and detaches this object from all four of its
     * callbacks, then drops the reference so later calls do nothing.
     */
    fun release() {
        stopPositionTimer()
        recordController?.apply {
            release()
            setErrorCallback(null)
            setPlaybackListener(null)
            setPreviewListener(null)
            setEncodeListener(null)
        }
        recordController = null
    }

    fun releaseVideo() {
        recordController?.releaseVideo()
    }

    /**
     * Copies the song response into the record info. Chorus rule and player list are set only for
     * choruses. A chorus join uses the starter's chorus recording as BGM and has no guide. Solo
     * hooks limit BGM and guide to hookStart..hookEnd; otherwise start 0 and end -1, which
     * prepareRecordAudioParams replaces with the loaded duration.
     */
    fun applyResponse(response: GetUserSongResponse?) {
        if (recordInfo?.isChorus() == true) {
            recordInfo?.getChorusInfo()?.setChorusRuleId(response?.chorusRuleId ?: 0L)
            recordInfo?.getChorusInfo()?.setPlayList(response?.playerList)
        }
        recordInfo?.setFreeStyle(response?.isFreeStyle() ?: false)
        recordInfo?.getAudioInfo()?.setDistortionToolEnable(response?.isDistortionToolEnable() ?: false)
        recordInfo?.getAudioInfo()?.setNoiseReductionEnable(response?.isNoiseReductionEnable() ?: false)
        recordInfo?.getAudioInfo()?.getAudioBGM()?.setPath(
                if (recordInfo?.isChorusJoin() == true) recordInfo?.getMediaInfo()?.recording?.getChorusPath(App.INSTANCE.applicationContext) else response?.getInstrumentalPath(App.INSTANCE.applicationContext))
        // The empty guide path for chorus joins makes prepareRecordAudioParams skip the guide.
        recordInfo?.getAudioInfo()?.getAudioGuide()?.setPath(
                if (recordInfo?.isChorusJoin() == true) "" else response?.getVocalPath(App.INSTANCE.applicationContext))
        var start = 0L
        var end = -1L
        if (recordInfo?.isSoloHook() == true) {
            start = recordInfo?.getMediaInfo()?.song?.hookStart?.toLong() ?: 0L
            end = recordInfo?.getMediaInfo()?.song?.hookEnd?.toLong() ?: end
        }
        recordInfo?.getAudioInfo()?.getAudioBGM()?.setStartTime(start)
        recordInfo?.getAudioInfo()?.getAudioBGM()?.setEndTime(end)
        recordInfo?.getAudioInfo()?.getAudioGuide()?.setStartTime(start)
        recordInfo?.getAudioInfo()?.getAudioGuide()?.setEndTime(end)
        recordInfo?.getAudioInfo()?.setKeyChanges(response?.getSMKeyChanges())
        applyLyricInfo(response)
        // Stored for setScoreParams; nothing is scored until prepareRecordAudioParams runs.
        notes = response?.getNotes(App.INSTANCE.applicationContext)
        recordInfo?.getAudioInfo()?.setAudioLoudnessParams(response?.instrumental?.getLoudnessParams())
    }

    /**
     * The lyric start time falls back to 0 and the lyric path to null when the response has no
     * lyric info.
     */
    fun applyLyricInfo(response: GetUserSongResponse?) {
        recordInfo?.getLyricInfo()?.setInfo(response?.getLyricInfo(App.INSTANCE.applicationContext))
        recordInfo?.getLyricInfo()?.setStartTime(recordInfo?.getLyricInfo()?.getInfo()?.start?.toLong() ?: 0L)
        recordInfo?.getLyricInfo()?.setLyricPath(recordInfo?.getLyricInfo()?.getInfo()?.localPath)
    }

    /**
     * Initializes the audio server when it is not started yet, then passes the audio sources,
     * volumes, effect and score parameters to the controller
     */
    @Throws(SMAudioException::class)
    fun prepareRecordAudioParams() {
        Logger.debug("prepareRecordAudioParams")
        // The audio server is initialized only if audio has not started; on failure
        // initAudioServer has already told the listener, so this returns silently.
        if (!(recordController?.isAudioStarted ?: false)) {
            if (!initAudioServer()) {
                return
            }
        }
        // Passes the noise reduction flag from the response; false when it was never set.
        recordController?.setRecordingEnabled(recordInfo?.getAudioInfo()?.isNoiseReductionEnable() == true)
        val keyChanges = recordInfo?.getAudioInfo()?.getKeyChanges()
        // Key changes are passed only when present, as a new ArrayList copy.
        if (keyChanges != null && keyChanges.isNotEmpty()) {
            recordController?.setKeyChanges(ArrayList(keyChanges))
        }
        recordInfo?.getAudioInfo()?.getAudioBGM()?.getPath()?.let {
            try {
                // Duration is end minus start, and the prelude time equals the start. For a full
                // song, start 0 and end -1 give duration -1, after which the end time is replaced
                // with the loaded duration.
                val info = recordController?.loadAudioInfo(SMSourceParam.build().setPath(it).setNeedDecrypt(AudioEngineProvider.isEncrypted(it)).setStartTime(recordInfo?.getAudioInfo()?.getAudioBGM()?.getStartTime() ?: 0L).setDuration((recordInfo?.getAudioInfo()?.getAudioBGM()?.getEndTime()
                        ?: -1L) - (recordInfo?.getAudioInfo()?.getAudioBGM()?.getStartTime() ?: 0L)).setPreludeTime(recordInfo?.getAudioInfo()?.getAudioBGM()?.getStartTime() ?: 0L))
                Logger.debug("bgmFileInfoFromNative: $info")
                info?.run {
                    if (recordInfo?.getAudioInfo()?.getAudioBGM()?.getEndTime() == -1L) {
                        recordInfo?.getAudioInfo()?.getAudioBGM()?.setEndTime(info.duration.toLong())
                    }
                }
            } catch (e: SMAudioException) {
                // A BGM load failure aborts all remaining preparation; the error code goes to the
                // listener and the exception to CrashReport.
                listener?.onAudioError(e.errorCode)
                CrashReport.postCatchedException(e)
                return
            }
        }

        // The guide is optional: an empty path is skipped and a probe failure is only logged, so
        // preparation continues.
        recordInfo?.getAudioInfo()?.getAudioGuide()?.getPath()?.let {
            if (it.isNotEmpty()) {
                try {
                    recordController?.probeAudioInfo(SMSourceParam.build().setPath(it).setNeedDecrypt(AudioEngineProvider.isEncrypted(it)).setStartTime(recordInfo?.getAudioInfo()?.getAudioGuide()?.getStartTime() ?: 0L).setDuration((recordInfo?.getAudioInfo()?.getAudioGuide()?.getEndTime()
                            ?: -1L) - (recordInfo?.getAudioInfo()?.getAudioGuide()?.getStartTime() ?: 0L)).setPreludeTime(recordInfo?.getAudioInfo()?.getAudioGuide()?.getStartTime() ?: 0L))
                            .run { Logger.debug("Audio guide info: $this") }
                } catch (e: SMAudioException) {
                    Logger.error("Set audio guide info error!!!", e)
                }
            }
        }

        try {
            recordController?.apply {
                // A failure analyzing the vocal path aborts preparation like a BGM failure.
                analyzeAudioInfo(SMSourceParam.build().setPath(recordInfo?.getAudioInfo()?.getAudioVocal()?.getPath()))
            }
        } catch (e: SMAudioException) {
            listener?.onAudioError(e.errorCode)
            CrashReport.postCatchedException(e)
            return
        }
        // Goes through applyAudioEffect, so the ear back autotune rule also applies to the saved
        // effect.
        applyAudioEffect(AudioEffectManager.getInstance().getEffectByName2(RecordDataUtils.getInstance().getControlAudioEffect()))
        /* Read saved recorder volumes */
        val micVolume = RecordDataUtils.getInstance().getControlVolumePrefix(2).let {
            if (it == -1) {
                70
            } else {
                it
            }
        }
        val accomVolume = RecordDataUtils.getInstance().getControlVolumePrefix(1).let {
            if (it == -1) {
                50
            } else {
                it
            }
        }
        setVolume(2, micVolume)
        setVolume(1, accomVolume)
        setVolume(3, 0)

        // For video chorus joins the BGM file also serves as the video source.
        if (recordInfo?.isVideoChorusJoin() == true) {
            recordInfo?.getAudioInfo()?.getAudioBGM()?.getPath()?.let {
                recordController?.setVideoSource(it)
            }
        }
        // Runs last because scoring needs the lyric info and notes set by applyResponse.
        setScoreParams()
    }

    /**
     * Builds scoring data from the lyric sentences and notes. Note times are multiplied by 1000
     * and truncated, e.g. 1.2345 becomes 1234; pitch is truncated to Int.
     */
    private fun setScoreParams() {
        val notes = this.notes?.map {
            SMMidiNote((it.getStartTime() * 1000.0).toInt(), (it.getEndTime() * 1000.0).toInt(), it.getPitch().toInt())
        }?.toMutableList()
        // Cleared first so a failed or skipped analysis leaves no stale note info.
        hasNote = false
        recordInfo?.getScoreModel()?.setNoteInfo(null)
        if (recordInfo?.getLyricInfo()?.getInfo() != null) {
            try {
                recordInfo?.getScoreModel()?.setNoteInfo(recordController?.analyzeNotes(recordInfo?.getLyricInfo()?.getInfo()?.getSmLyricSentBeanList(), notes?.let { ArrayList(it) }))
                if (recordInfo?.getScoreModel()?.getNoteInfo() != null) {
                    hasNote = true
                    recordInfo?.getScoreModel()?.setLyricSentences(recordInfo?.getLyricInfo()?.getInfo()?.getSmLyricSentBeanList()?.size
                            ?: 0)
                    Logger.debug("lyricSentences: ${recordInfo?.getScoreModel()?.getLyricSentences()}")
                } else {
                    hasNote = false
                }
            } catch (e: SMAudioException) {
                Logger.error("setScoreParams error!!!", e)
                hasNote = false
            }
        }
        // Scoring needs both analyzed note info and a non-empty note list.
        recordInfo?.getScoreModel()?.setNeedScore(hasNote && !notes.isNullOrEmpty())
        if (recordInfo?.getScoreModel()?.isNeedScore() == true) {
            // A fresh SparseArray with a 0 entry for every lyric sentence, so the loops in
            // onScoreChanged can visit and reset each one.
            recordInfo?.getScoreModel()?.setSentenceScore(SparseArray())
            val lyricSentence = recordInfo?.getScoreModel()?.getLyricSentences() ?: 0
            for (i in 0 until lyricSentence) {
                recordInfo?.getScoreModel()?.getSentenceScore()?.put(i, 0)
            }
        }
    }

    /**
     * Only for video chorus joins. A square source (show type 2) gives 480x960 output, ratio 2 and
     * mode 0; otherwise (type 0) it is 540x480, ratio 3, aspect 18:16 and mode 1. The engine is
     * then reset to the new size.
     */
    private fun setupVideoEffects() {
        if (recordInfo?.isVideoChorusJoin() == true) {
            recordController?.setSceneMode(1, object : ProgressSource {
                override fun getProgress(): Float {
                    return if (recordController?.sceneMode == 1) 0.5f else 0f
                }
            })
            val bmpToShow = getVideoShowType()
            recordController?.setVideoParams(bmpToShow, 1, 1)
            if (bmpToShow == 2 || bmpToShow == 3) {
                recordInfo?.getVideoInfo()?.setEncodeOutputWidth(480)
                recordInfo?.getVideoInfo()?.setEncodeOutputHeight(960)
                recordInfo?.getVideoInfo()?.setBitRate(
                        getBitRateFor(2))
                recordInfo?.getVideoInfo()?.setRatio(2)
                listener?.onVideoModeChanged(0)
            } else if (bmpToShow == 0 || bmpToShow == 1) {
                recordInfo?.getVideoInfo()?.setEncodeOutputWidth(540)
                recordInfo?.getVideoInfo()?.setEncodeOutputHeight(480)
                recordInfo?.getVideoInfo()?.setBitRate(
                        getBitRateFor(3))
                recordInfo?.getVideoInfo()?.setRatio(3)
                listener?.onAspectRatioChanged(18, 16)
                listener?.onVideoModeChanged(1)
            }
            resetVideoEngine()
        }
    }

    /**
     * E.g. with a threshold of 3, three valid early sentences count as true.
     */
    private fun isFirstFewSentences(userSentences: Int): Boolean {
        return userSentences >= AppPreferences.firstFewSentencesNum
    }

    /**
     * Equal width and height give 2, otherwise 0; a missing recording gives 0x0, which counts as
     * equal and yields 2.
     */
    private fun getVideoShowType(): Int {
        val videoW = recordInfo?.getMediaInfo()?.recording?.recordingWidth ?: 0
        val videoH: Int = recordInfo?.getMediaInfo()?.recording?.recordingHeight ?: 0
        Logger.debug("getVideoShowType: $videoW<--->$videoH")
        return if (videoW == videoH) 2 else 0
    }

    /** Helper functions */
    fun getPlaybackPosition(): Long {
        return position
    }

    /**
     * Adds the hook start for solo hooks, e.g. position 1500 with hookStart 30000 gives 31500.
     */
    fun getAbsolutePosition(): Long {
        var hookStart = 0L
        if (recordInfo?.isSoloHook() == true) {
            hookStart = recordInfo?.getMediaInfo()?.song?.hookStart?.toLong() ?: 0L
        }
        return position + hookStart
    }

    /**
     * Ticks start at once (delay 0) and are delivered on the main thread; errors from the stream
     * are ignored.
     */
    private fun startPositionTimer() {
        timer = Observable.interval(0L, 10L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    updatePlaybackPosition()
                    listener?.apply {
                        onProgressChanged(getPlaybackPosition())
                    }
                }, Consumer<Throwable> { })
    }

    private fun updatePlaybackPosition() {
        position = recordController?.playbackPosition ?: -1L
    }

    private fun stopPositionTimer() {
        timer?.dispose()
    }

    /**
     * In a chorus, a line sung only by the other role than our own cannot be scored
     */
    private fun isChorusLineAtPlayer(lineIndex: Int): Boolean {
        // Non-chorus recordings always count. A line whose player is 3 counts for both roles.
        // Example: with role 1, a line assigned to player 2 returns false.
        if (recordInfo?.isChorus() == true
                && recordInfo?.getLyricInfo()?.getInfo()?.getPlayerByLine(lineIndex) != recordInfo?.getChorusInfo()?.getPlayRole()
                && recordInfo?.getLyricInfo()?.getInfo()?.getPlayerByLine(lineIndex) != 3) {
            return false
        }
        return true
    }

    /**
     * Set the current recorderType and the type in the recordInfo
     */
    fun setRecordType(recordType: String) {
        // The same string does nothing. Otherwise the type moves to its audio or video partner; an
        // audio chorus join becomes 6 only when mediaType is 6. The string is stored even when no
        // branch changes the type.
        if (recordType == recordInfo?.getRecordType()) {
            return
        }
        if (recordType == "audio") {
            if (recordInfo?.isSoloVideoMediaType() == true) { //单人视频转音频模式
                recordInfo?.setType(2)
            } else if (recordInfo?.isVideoChorusInvite() == true) {
                recordInfo?.setType(3)
            } else if (recordInfo?.isVideoChorusJoin() == true) {
                recordInfo?.setType(5)
            } else if (recordInfo?.isVideoFreeStyle() == true) {
                recordInfo?.setType(7)
            }
        } else {
            if (recordInfo?.isSoloAudioMediaType() == true) {  //单人音频转视频模式
                recordInfo?.setType(1)
            } else if (recordInfo?.isAudioChorusInvite() == true) {
                recordInfo?.setType(4)
            } else if (recordInfo?.isAudioChorusJoin() == true) {
                if (isAudioChorusJoinType()) {
                    recordInfo?.setType(6)
                }
            } else if (recordInfo?.isAudioFreeStyle() == true) {
                recordInfo?.setType(8)
            }
        }
        recordInfo?.setRecordType(recordType)
    }

    /**
     * Switches the audio/video type of the recording flow
     */
    fun switchRecordType() {
        recordInfo?.apply {
            // Swaps the type pairs 1 and 2, 3 and 4, and 7 and 8. Other types stay as they are,
            // and the record type string is then re-derived from the result.
            var targetType = getType()
            if (getType() == 1) {
                targetType = 2
            } else if (getType() == 2) {
                targetType = 1
            } else if (getType() == 3) {
                targetType = 4
            } else if (getType() == 4) {
                targetType = 3
            } else if (getType() == 7) {
                targetType = 8
            } else if (getType() == 8) {
                targetType = 7
            }
            setType(targetType)
        }
        updateRecordType(recordInfo?.getType())
    }

    /**
     * A null type is ignored; types 0, 1, 4, 6 and 8 mean "video" and all others "audio", e.g. 2
     * gives "audio".
     */
    private fun updateRecordType(type: Int?) {
        type?.let {
            val recordType = when (it) {
                0, 1, 4, 6, 8 -> "video"
                else -> "audio"
            }
            recordInfo?.setRecordType(recordType)
        }
    }

    /**
     * Switches only between ratio 0 (480x854) and ratio 1 (480x480); ratios 2 and 3 set by
     * setupVideoEffects are left unchanged. resetVideoEngine then pushes the new size and bit
     * rate.
     */
    fun toggleRatio() {
        if (recordInfo?.getVideoInfo()?.getRatio() == 0) {
            recordInfo?.getVideoInfo()?.setRatio(1)
            recordInfo?.getVideoInfo()?.setEncodeOutputWidth(480)
            recordInfo?.getVideoInfo()?.setEncodeOutputHeight(480)
            recordInfo?.getVideoInfo()?.setBitRate(getBitRateFor(1))
            resetVideoEngine()
        } else if (recordInfo?.getVideoInfo()?.getRatio() == 1) {
            recordInfo?.getVideoInfo()?.setRatio(0)
            recordInfo?.getVideoInfo()?.setEncodeOutputWidth(480)
            recordInfo?.getVideoInfo()?.setEncodeOutputHeight(854)
            recordInfo?.getVideoInfo()?.setBitRate(
                    getBitRateFor(0))
            resetVideoEngine()
        }
    }

    /**
     * Get the recommended final bit rate for a given video mode input type
     */
    private fun getBitRateFor(videoMode: Int): Int {
        // The preference value is multiplied by 1024, e.g. 2048 gives 2097152. A zero or negative
        // preference falls back to 1048576 for modes 0 and 2 and to 524288 for modes 1 and 3;
        // unknown modes also get 524288.
        if (videoMode == 0 // 9 x 16
                || videoMode == 2) {
            val bit = AppPreferences.recommendVideoFullBitRate * 1024
            return if (bit > 0) bit else 1048576
        } else if (videoMode == 1 // 1 x 1
                || videoMode == 3) {
            val bit = AppPreferences.recommendVideoBitRate * 1024
            return if (bit > 0) bit else 524288
        }
        return 524288
    }

    fun deleteFilesDir() {
        // A null or empty directory path is skipped.
        if (!recordInfo?.getFilesDir().isNullOrEmpty()) {
            FileDeleter.deleteDir(File(recordInfo?.getFilesDir()))
        }
    }

    @Throws(CameraParamSettingException::class)
    fun switchCamera() {
        // Video mute is set to the inverse of isCameraOn, which reads encoder readiness.
        recordController?.setVideoMute(!isCameraOn())
    }

    @Throws(CameraParamSettingException::class)
    fun disableCamera() {
        recordController?.setVideoMute(false)
    }

    fun isCameraOn(): Boolean {
        return recordController?.isEncoderReady ?: false
    }

    fun isAudioChorusJoinType(): Boolean {
        // Reads the type fixed when the first media bean arrived, not the current record type.
        return mediaType == 6
    }

    /**
     * 分数放大系数
     */
    private fun scaleScore(originScore: Int): Int {
        // A ratio of zero or less returns the score unchanged, without the 100 cap. Example with
        // ratio 1.2: 70 gives 84 and 90 gives 108, capped to 100.
        val ratio = AppPreferences.scoreRatio
        if (ratio <= 0f) {
            return originScore
        }
        //1、分数上限为100
        //2、四舍五入为原有分数体系(int)值
        return min(originScore * ratio, 100f).roundToInt()
    }

    /**
     * Null inputs and missing media fields become empty strings.
     */
    fun setLogRecordParams(aInfo: String?) {
        recordInfo?.apply {
            this.setLogRecordParams(SongLogRecordParams().apply {
                entrance = aInfo ?: ""
                rInfo = getMediaInfo()?.rInfo ?: ""
                duetSource = getMediaInfo()?.duetSource ?: ""
            })
        }
    }

    fun clear() {
    }

    fun initVideoEngine() {
        // Built from the video info, falling back to 1048576 and 480x480 when missing. If
        // configuring fails, the method returns before registering preview, error and frame time
        // listeners.
        val builder = RecorderConfig()
                .setBitRate(recordInfo?.getVideoInfo()?.getBitRate()
                        ?: 1048576)
                .setVideoEnabled(isVideoEnabled())
                .setWidth(recordInfo?.getVideoInfo()?.getEncodeOutputWidth()
                        ?: 480)
                .setHeight(recordInfo?.getVideoInfo()?.getEncodeOutputHeight()
                        ?: 480)
                .setVideoType(302)
        try {
            recordController?.configureVideo(builder)
        } catch (e: SMVideoException) {
            Logger.error("initVideoEngine video error!!!", e)
            return
        } catch (e: Exception) {
            Logger.error("initVideoEngine other error!!!", e)
            return
        }
        recordController?.setPreviewListener(this)
        recordController?.setErrorCallback(this)

        recordController?.setFrameTimeSource(this)
    }

    /**
     * Builds the audio start parameters from the best device info and overrides the adaptation
     * type by headphone state. It then resolves hardware latency and the user latency adjustment
     * and starts the audio engine. Returns false after telling the listener on any failure (code
     * -1 for non-audio exceptions); on success, enables recorder and player and registers the
     * listeners.
     */
    fun initAudioServer(): Boolean {
        val audioInfo =
                AudioInfoProvider.getBestAudioInfo()
        val smAudioServerParam = AudioStartParam()
                .setServerType(SMAudioServerParam.AudioServerType.RECORDER)
                .setSampleRate(audioInfo.getSampleRate())
                .setRecorderChannel(audioInfo.getChannelCount())
                .setSampleFormat(2)
                .setBufferSize(audioInfo.getBufferSize())
                .setAudioStreamType(audioInfo.getStreamType())
                .setAudioAdaptationType(audioInfo.getPlugAdaptationType())
                .apply {
                    if (recordInfo?.getAudioInfo()?.isPlugHeadphone() == true) {
                        setAudioAdaptationType(AudioInfoProvider.getBestAudioInfo().getPlugAdaptationType())
                    } else {
                        setAudioAdaptationType(AudioInfoProvider.getBestAudioInfo().getDefaultAdaptationType())
                    }
                }
        // Stored before the type-2 override below; resetAudio reads this value.
        recordInfo?.getAudioInfo()?.setAudioAdaptationType(smAudioServerParam.getAudioAdaptationType())
        // Adaptation type 2 forces 44100 Hz mono, and the latency lookup below uses these forced
        // values.
        if (smAudioServerParam.getAudioAdaptationType() == 2) {
            smAudioServerParam.setSampleRate(44100)
            smAudioServerParam.setRecorderChannel(1)
        }
        // Looked up for the exact type, rate, channels and buffer size; with no entry, the
        // latencies fall back to 0.
        val recordDevice = LatencyDatabase.getInstance().getLatencyInfo(smAudioServerParam.getAudioAdaptationType(), smAudioServerParam.getSampleRate(), smAudioServerParam.getRecorderChannel(), smAudioServerParam.getBufferSize())
        if (recordInfo?.getAudioInfo()?.isPlugHeadphone() == true) {
            smAudioServerParam.setLatency(recordDevice?.getLatencyPlug() ?: 0)
        } else {
            smAudioServerParam.setLatency(recordDevice?.getLatencyDefault() ?: 0)
        }
        recordInfo?.getAudioInfo()?.setHardwareLatency(smAudioServerParam.getLatency())
        val confLatency = RecordDataUtils.getInstance().getControlLatencyAdjust()
        // A negative stored control value, other than -9999, is copied into the adjustment slot
        // for type 0.
        if (confLatency < 0 && confLatency != -9999) {
            RecordDataUtils.getInstance().setLatencyByUserAdjustWithType(0, confLatency)
        }
        smAudioServerParam.setAdjustLatency(RecordDataUtils.getInstance().getLatencyByUserAdjustWithType(smAudioServerParam.getAudioAdaptationType()))
        // -9999 from the per-type store makes the device latency the adjustment, and it is saved
        // for this type only when a device entry exists.
        if (smAudioServerParam.getAdjustLatency() == -9999) {
            if (recordInfo?.getAudioInfo()?.isPlugHeadphone() == true) {
                smAudioServerParam.setAdjustLatency(recordDevice?.getLatencyPlug() ?: 0)
            } else {
                smAudioServerParam.setAdjustLatency(recordDevice?.getLatencyDefault() ?: 0)
            }
            if (recordDevice != null) {
                RecordDataUtils.getInstance().setLatencyByUserAdjustWithType(smAudioServerParam.getAudioAdaptationType(), smAudioServerParam.getAdjustLatency())
            }
        }
        recordInfo?.getAudioInfo()?.setAdjustLatency(smAudioServerParam.getAdjustLatency())
        Logger.info("initAudioServer()::audioInfo---> $smAudioServerParam")
        try {
            recordController?.initAudio(smAudioServerParam)
        } catch (e: SMAudioException) {
            Logger.error("initAudioEngine audio error!!!", e)
            listener?.onAudioError(e.errorCode)
            return false
        } catch (e: Exception) {
            Logger.error("initAudioEngine other error!!!", e)
            listener?.onAudioError(-1)
            return false
        }
        // Listeners are registered only after initAudio succeeds, so a failed init leaves no
        // callbacks pointing here.
        recordController?.setRecorderPlayerEnabled(true, true)

        recordController?.setPlaybackListener(this)
        recordController?.setEncodeListener(this)

        return true // success
    }

    /**
     * Applies the current size and bit rate (fallbacks 480x480 and 1048576) to a freshly released
     * drawer, then registers the callbacks again.
     */
    fun resetVideoEngine() {
        recordController?.releaseVideoDrawer()
        recordController?.setVideoSize(
                recordInfo?.getVideoInfo()?.getEncodeOutputWidth()
                        ?: 480,
                recordInfo?.getVideoInfo()?.getEncodeOutputHeight()
                        ?: 480,
                recordInfo?.getVideoInfo()?.getBitRate()
                        ?: 1048576)
        recordController?.setPreviewListener(this)
        recordController?.setErrorCallback(this)

        recordController?.setFrameTimeSource(this)
    }

    fun prepareRecording() {
        // Video is set up only if the audio server started.
        if (initAudioServer()) {
            initVideoEngine()
        }
    }

    /**
     * onProgressChanged arrives on the main thread every timer tick; the other callbacks are
     * forwarded from controller callbacks on whatever thread delivers them.
     */
    interface RecordCallback {
        fun onScoreUpdated(sentence: Int, score: Int, total: Int)
        fun onNoteChanged(index: Int, on: Boolean)
        fun onAudioEffectChanged(audioEffect: AudioEffectType, newEffect: AudioEffectType)
        fun onAspectRatioChanged(width: Int, height: Int)
        fun onProgressChanged(position: Long)
        fun onFlashlightToggleFailed()
        fun onPreviewTextureFailed()
        fun onAudioError(code: Int)
        fun onVideoError(code: Int)
        fun onVideoModeChanged(mode: Int)
        fun onSwitchCameraFailed()
        fun onOpenCameraFailed()
        fun onPlayEnd()
        fun onStart()
        fun onResume()
    }
}

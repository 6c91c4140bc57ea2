/*
 * Publishes recorded songs and captured posts, and saves both as drafts. For a song, publishSong
 * may first upload a local cover through CoverUploadSource, and CoverUrlObserver then calls
 * publishSong again with the new cover. It then turns the take into a RecordEntry, saves a
 * Recording draft plus the serialized SMCompressController, listens on RxBus for ApiResponse and
 * starts BackgroundService. PublishResultConsumer and RecordingActivitySubscriber finish that
 * chain. For a capture, a TweetDraft is built and saved on the io thread, then sent as a job or
 * opened as a draft. All flows add their subscriptions to one shared compositeDisposable, and
 * disposePending clears it when a flow ends.
 */
package com.lorrenia.quasato.tweet.publisher

import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator
import com.quasato.lorrenia.capturefacade.CaptureFacade
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.lorrenia.baserecord.callback.RecordActionListener
import com.lorrenia.framework.App
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.JsonUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.NetworkUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.rx.BaseObserver
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.recorderinterfacelib.bean.LogUploadRecordEntity
import com.lorrenia.recorderinterfacelib.model.SongRecordDraftInfo
import com.lorrenia.recorderinterfacelib.model.SongRecordInfo
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.activity.BaseRecordPreDraftActivity
import com.lorrenia.quasato.audio.SMKeyChange
import com.lorrenia.quasato.audio.effect.AudioEffectType
import com.lorrenia.quasato.audio.parms.RecordEntry
import com.lorrenia.quasato.audio.parms.SMSourceParam
import com.lorrenia.quasato.audio.parms.effect.AECustomParam
import com.lorrenia.quasato.audio.parms.effect.AEToneShiftParam
import com.lorrenia.quasato.audio.parms.effect.EqCustomParam
import com.lorrenia.quasato.bean.RecordingActivityBean
import com.lorrenia.quasato.controller.SMCompressController
import com.lorrenia.quasato.general.bean.PublishRecordBean
import com.lorrenia.quasato.general.event.ApiResponse
import com.lorrenia.quasato.general.event.DuetSourceEvent
import com.lorrenia.quasato.general.event.PostTweetEvent
import com.lorrenia.quasato.general.publish.JobManager
import com.lorrenia.quasato.general.publish.SendBindHelper
import com.lorrenia.quasato.general.utils.GradeFormatter
import com.lorrenia.quasato.publish.upload.BackgroundService
import com.lorrenia.quasato.publish.upload.UploadManager
import com.lorrenia.quasato.lofter.composer.attachment.CompositeAttachment
import com.lorrenia.quasato.lofter.composer.image.ImageListModel
import com.lorrenia.quasato.lofter.composer.text.TextData
import com.lorrenia.quasato.lofter.composer.draft.DraftConverter
import com.lorrenia.quasato.lofter.composer.video.VideoAttachment
import com.lorrenia.quasato.lofter.post.PostActivityFinisher
import com.lorrenia.quasato.publish.PublishTaskChecker
import com.lorrenia.quasato.tweet.draft.TweetDraft
import com.lorrenia.quasato.tweet.draftjob.DraftPublishJob
import com.lorrenia.quasato.uploader.version2.FileUploader
import com.lorrenia.quasato.uploader.version2.task.UploadCallback
import com.lorrenia.quasato.uploader.version2.model.FileInfo
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.util.ProfileNavigator
import com.lorrenia.quasato.utils.AudioEngineProvider
import com.lorrenia.quasato.video.filter.FilterIdMapper
import com.lorrenia.quasato.Recording
import com.lorrenia.quasato.RecordingEntry
import com.lorrenia.quasato.general.manager.RecordingManager
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.concurrent.Callable
import kotlin.math.abs

object TweetPublisher {

    /**
     * Created lazily by addDisposable and set back to null by disposePending, so each flow starts
     * with a fresh container. A disposed CompositeDisposable disposes anything added to it later,
     * so it is replaced rather than reused.
     */
    private var compositeDisposable: CompositeDisposable? = null

    /**
     * True only when UploadManager reports no upload and JobManager is idle. publishSong and
     * publishCapture check it and show the duplicate-publish toast when it is false; the two
     * draft-saving entry points do not check it.
     */
    fun canPublish(): Boolean {
        return !UploadManager.getInstance().isUploading() && JobManager.isIdle
    }

    /**
     * A null Disposable is ignored rather than added.
     */
    private fun addDisposable(d: Disposable?) {
        if (compositeDisposable == null) {
            compositeDisposable = CompositeDisposable()
        }
        d?.let { compositeDisposable?.add(it) }
    }

    /**
     * Disposes every subscription gathered since the last call, including the RxBus listener from
     * publishSong, and drops the container so the next addDisposable creates a new one.
     */
    private fun disposePending() {
        compositeDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
                compositeDisposable = null
            }
        }
    }

    /**
     * Serializes the controller with Gson and stores the JSON in a RecordingEntry keyed by
     * recordingId. The registered InstanceCreator makes this Gson return NoopCompressListener
     * whenever it needs to create a ProgressListener.
     */
    private fun saveController(recordingId: Long, smCompressController: SMCompressController) {
        val gson = GsonBuilder()
                .registerTypeAdapter(SMCompressController.ProgressListener::class.java, CompressControllerFactory()).create()
        val recordingEntry = RecordingEntry(recordingId, gson.toJson(smCompressController))
        RecordingManager.getInstance().saveRecordingEntry(recordingEntry)
    }

    /**
     * Runs synchronously on the caller's thread and does no network or canPublish check. It saves
     * the Recording with publish type "save", stores a controller built with true (publishSong
     * passes false), signals "save", opens the pre-draft screen on the top activity and then
     * releases the callback.
     */
    fun saveDraft(callBack: RecordActionListener, songRecordInfo: SongRecordInfo) {
        val recordEntry = buildAudioParams(songRecordInfo)
        val id = saveRecordDraft(songRecordInfo, recordEntry, "save")
        val smCompressController = SMCompressController(recordEntry, true)
        smCompressController.setRecordingId(id)
        saveController(id, smCompressController)
        callBack.onVideoPathChanged("save")
        BaseRecordPreDraftActivity.startWithSongInfo(StateManager.getInstance().getTopActivity(), songRecordInfo)
        callBack.onRelease()
    }

    /**
     * Can run twice for one publish. When the vocal cover is an existing local file, it is
     * uploaded first and CoverUrlObserver calls this method again with the uploaded url or with
     * "". On that second call the gate, network check and onPrepared run again. The upload branch
     * is skipped when the new cover is empty or is not an existing file.
     */
    fun publishSong(callBack: RecordActionListener, songRecordInfo: SongRecordInfo) {
        if (!canPublish()) {
            ToastUtils.showToastResId(R.string.publish_tip_duplicate)
            return
        }

        // The callback is put back into its retry state before the toast, so the user can try
        // again once the network returns.
        if (!NetworkUtils.isNetworkAvailable(App.INSTANCE)) {
            callBack.onRetry()
            ToastUtils.showToastResId(R.string.network_error_tips)
            return
        }

        callBack.onPrepared()

        PublishTaskChecker.disable()

        // a local cover is uploaded first; publishing is retried with the resulting url
        val cover = songRecordInfo.audioInfo.audioVocal?.coverUrl
        // Both conditions are needed: the cover must be a non-empty value and must also name a
        // file that exists on the device. A remote url or an empty value goes straight to the else
        // branch.
        if (!cover.isNullOrEmpty() && FileUtils.exists(songRecordInfo.audioInfo.audioVocal?.coverUrl)) {
            val coverObserver = CoverUrlObserver(songRecordInfo, callBack)
            Observable.create(CoverUploadSource(songRecordInfo))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(coverObserver)
            // Tracked so that disposePending can cancel a cover upload that is still running.
            addDisposable(coverObserver.disposable)
        } else {
            // Only this branch writes anything: it saves the draft Recording and the compress
            // controller before the background publish is started for that id.
            val recordEntry = buildAudioParams(songRecordInfo)
            val id = saveRecordDraft(songRecordInfo, recordEntry, "public")
            val smCompressController = SMCompressController(recordEntry, false)
            smCompressController.setRecordingId(id)

            saveController(id, smCompressController)

            // The cover passed here is whatever the vocal holds now: the uploaded url, "" after a
            // failed upload, or the original value when it was not an existing local file.
            val bean = PublishRecordBean(-1,
                    "",
                    songRecordInfo.audioInfo.audioVocal?.coverUrl,
                    "", "public",
                    songRecordInfo.mediaInfo?.songId, songRecordInfo.mediaTypeString
            )
            bean.songName = songRecordInfo.mediaInfo?.song?.title
            bean.artist = songRecordInfo.mediaInfo?.song?.artist
            bean.startRecordingUserAvatar = songRecordInfo.mediaInfo?.startRecordingUserAvatar
            bean.recordingDbId = id
            bean.startRecordingId = songRecordInfo.mediaInfo?.startRecordingsId
            bean.startRecordingCover = songRecordInfo.mediaInfo?.startRecordingCover

            // Stays -1 when there is no vocal. For example, startTime 1000 and endTime 61000 give
            // 60000, which is then passed to formatDuration.
            var duration: Long = -1
            songRecordInfo.audioInfo?.audioVocal?.let {
                duration = it.endTime - it.startTime
            }
            bean.duration = AudioEngineProvider.formatDuration(duration)
            // Falls back to 0 when there is no score model. buildAudioParams has already
            // dereferenced scoreModel with !! by this point.
            bean.score = songRecordInfo.scoreModel?.score ?: 0
            // This bus subscription handles every ApiResponse that arrives until disposePending
            // runs. It is registered before BackgroundService.startPublish so nothing posted after that call
            // is missed.
            val publishSubscription = RxBus.getInstance().toObservable(ApiResponse::class.java)
                    .subscribe(PublishResultConsumer(bean, songRecordInfo, callBack))
            addDisposable(publishSubscription)
            BackgroundService.startPublish(App.INSTANCE, id)
        }
    }

    /**
     * Looks up the activity data for the newly published recording on the io thread and handles
     * the reply on the main thread. RecordingActivitySubscriber ends the publish flow whether the
     * lookup succeeds or fails.
     */
    private fun publishRecording(
        recordingId: String,
        recordingBean: PublishRecordBean,
        isChorusInvite: Boolean,
        callBack: RecordActionListener
    ) {
        val activitySubscriber = RecordingActivitySubscriber(callBack, recordingBean, recordingId, isChorusInvite)

        QuasaToApplication.getAppComponent().getApi().getApiService()
                .getRecordingActivity(recordingId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(activitySubscriber)
        addDisposable(activitySubscriber.disposable)
    }

    private fun openRecording(
        activityRecord: RecordingActivityBean?,
        recordingBean: PublishRecordBean,
        recordingId: String,
        isChorusInvite: Boolean
    ) {
        // The activity screen is used only when an activity record exists with a non-zero type.
        // Otherwise the chorus-invite flag picks between the other two screens.
        // This version opens the published recording's page for all three; its play page carries
        // the activity and the chorus invite.
        if (activityRecord?.activityRecord != null && activityRecord.activityRecord?.activityType != 0) {
            ProfileNavigator.openRecording(StateManager.getInstance().getTopActivity(), recordingId, null)
        } else {
            if (isChorusInvite) {
                ProfileNavigator.openRecording(StateManager.getInstance().getTopActivity(), recordingId,
                        null)
            } else {
                ProfileNavigator.openRecording(StateManager.getInstance().getTopActivity(), recordingId, null)
            }
        }
    }

    /**
     * Copies every setting of the take from SongRecordInfo into a new RecordEntry. Precondition:
     * scoreModel must be non-null, because several lines dereference it with !! and would throw a
     * NullPointerException. Each source parameter (BGM, guide, vocal) is set to null when that
     * source is absent.
     */
    private fun buildAudioParams(songRecordInfo: SongRecordInfo): RecordEntry {
        val recordEntry = RecordEntry()
        val audioBgm = songRecordInfo.audioInfo.audioBGM
        recordEntry.setBgmParam(audioBgm?.let {
            SMSourceParam().apply {
                path = it.path
                startTime = it.startTime
                preludeTime = it.preludeTime
                duration = it.getDuration().toLong()

                // A zero reported duration falls back to the time span. For example, startTime
                // 2000 and endTime 182000 give 180000.
                if (duration == 0L)
                    duration = it.endTime - startTime

                // For the BGM, the decrypt flag comes from checking the file path with
                // AudioEngineProvider. The guide and vocal use their own isNeedDecrypt flags
                // instead.
                setNeedDecrypt(AudioEngineProvider.isEncrypted(it.path))
            }
        })
        val audioGuide = songRecordInfo.audioInfo.audioGuide
        recordEntry.setGuideParam(audioGuide?.let {
            SMSourceParam().apply {
                path = it.path
                startTime = it.startTime
                preludeTime = it.preludeTime
                // Unlike BGM and vocal, the guide keeps the getDuration value even when it is
                // zero.
                duration = it.getDuration().toLong()
                setNeedDecrypt(it.isNeedDecrypt())
            }
        })

        recordEntry.setVocalParam(
            songRecordInfo.audioInfo.audioVocal?.let {
                SMSourceParam().apply {
                    path = it.path
                    startTime = it.startTime
                    preludeTime = it.preludeTime
                    duration = it.getDuration().toLong()
                    if (duration == 0L)
                        duration = it.endTime - startTime
                    setNeedDecrypt(it.isNeedDecrypt())
                }
            })
        recordEntry.setFilesDir(songRecordInfo.filesDir)

        recordEntry.setVideoPath(songRecordInfo.videoInfo.originVideoOutputPath)
        recordEntry.setVideoRotate(songRecordInfo.videoInfo.videoRotate)
        recordEntry.setCameraResolution(songRecordInfo.videoInfo.cameraResolution)
        // Filter type 0 is used when no filter was chosen.
        recordEntry.setFilterType(songRecordInfo.videoInfo.filter?.filterType ?: 0)
        // The cast requires the stored key-change list to be an ArrayList; any other List type
        // throws a ClassCastException here.
        songRecordInfo.audioInfo.keyChanges?.let { keyChange ->
            recordEntry.setKeyChanges(keyChange as ArrayList<SMKeyChange>)
        }
        recordEntry.setEffectType(
            songRecordInfo.audioInfo.audioVocal?.effect?.effectType ?: AudioEffectType.NONE
        )
        (recordEntry.getEffectParam(recordEntry.getEffectType()) as? AECustomParam)?.let { customParam ->
            (songRecordInfo.audioInfo.audioVocal?.effect?.effectParam as? AECustomParam)?.let {
                // Copied only when both the entry's own parameter for the chosen effect and the
                // vocal's effect parameter are AECustomParam. Otherwise the entry keeps whatever
                // parameter it already holds.
                customParam.roomSize = it.roomSize
                customParam.reverbWet = it.reverbWet
            }
        }

        ((songRecordInfo.audioInfo.audioBGM?.effect?.effectParam ?: null) as? AEToneShiftParam)?.let {
            // The tone shift is taken from the BGM track's effect, not from the vocal's effect.
            recordEntry.toneShiftParam.toneShift = it.toneShift
        }

        songRecordInfo.audioInfo.effect?.let { effect ->
            recordEntry.getEqParam(effect.effectType).let { eqParm ->
                if (eqParm is EqCustomParam && effect.effectParam is EqCustomParam) {
                    // The EQ type is set only when both the entry's parameter for that type and
                    // the take's parameter are EqCustomParam. Otherwise the entry's EQ type and
                    // parameters stay as they were.
                    recordEntry.setEqType(effect.effectType)
                    (effect.effectParam as EqCustomParam).let {
                        eqParm.setParams(it.getParams())
                    }
                }
            }
        }
        // A missing track gets volume 0, and start/end times below default to 0 the same way.
        recordEntry.setBgmVolume(songRecordInfo.audioInfo.audioBGM?.volume ?: 0)
        recordEntry.setGuideVolume(songRecordInfo.audioInfo.audioGuide?.volume ?: 0)
        recordEntry.setVocalVolume(songRecordInfo.audioInfo.audioVocal?.volume ?: 0)
        recordEntry.setAdjustLatency(songRecordInfo.audioInfo.adjustLatency)
        recordEntry.setHardwareLatency(songRecordInfo.audioInfo.hardwareLatency)
        recordEntry.setPlugHeadphone(songRecordInfo.audioInfo.isPlugHeadphone)
        recordEntry.setEarBackEnable(songRecordInfo.audioInfo.isEarBackEnable)
        recordEntry.setNoiseReductionEnable(songRecordInfo.audioInfo.isNoiseReductionEnable)
        recordEntry.setBgmStartTime(songRecordInfo.audioInfo.audioBGM?.startTime ?: 0)
        recordEntry.setBgmEndTime(songRecordInfo.audioInfo.audioBGM?.endTime ?: 0)
        recordEntry.setAvatar(songRecordInfo.mediaInfo?.user?.avatar)
        recordEntry.setUserName(songRecordInfo.mediaInfo?.user?.name)
        recordEntry.setNeedScore(songRecordInfo.scoreModel!!.isNeedScore)
        recordEntry.setScore(songRecordInfo.scoreModel!!.score)
        recordEntry.setGrade(songRecordInfo.scoreModel!!.grade)
        recordEntry.setUserSentences(songRecordInfo.scoreModel!!.userSentences)
        recordEntry.setLyricSentences(songRecordInfo.scoreModel!!.lyricSentences)
        // When no loudness was measured, the mix and the vocal both fall back to the same fixed
        // value.
        recordEntry.setLoudness(
            songRecordInfo.audioInfo.audioLoudnessParams?.loudness ?: -14.569999694824219
        )
        recordEntry.setVocalLoudness(
            songRecordInfo.audioInfo.audioVocal?.loudness ?: -14.569999694824219
        )
        recordEntry.setVolumeGain(songRecordInfo.audioInfo.audioVocal?.volumeGain ?: 1f)
        recordEntry.setDurationTime(songRecordInfo.mediaInfo?.song?.duration ?: 0)
        // Beauty is turned off only when the beauty filter type equals 30001. With a null beauty
        // the comparison is null != 30001, so beauty is on.
        recordEntry.setBeautyEnabled(songRecordInfo.videoInfo.beauty?.filterType != 30001)
        recordEntry.setRecordType(songRecordInfo.recordType)
        // The fraction of lyric sentences the user did not sing. With 10 lyric sentences and 8
        // sung, this gives 1 - 0.8 = 0.2; toFloat makes the division a float division.
        recordEntry.setUnsungRatio(1f - songRecordInfo.scoreModel!!.userSentences.toFloat() / songRecordInfo.scoreModel!!.lyricSentences)
        // Vocal times are Long here and are narrowed to Int by toInt.
        recordEntry.setVocalStartTime((songRecordInfo.audioInfo.audioVocal?.startTime ?: 0L).toInt())
        recordEntry.setVocalEndTime((songRecordInfo.audioInfo.audioVocal?.endTime ?: 0L).toInt())
        recordEntry.setHasVoiceFirstFewSentences(songRecordInfo.audioInfo.isHasVoiceFirstFewSentences)
        recordEntry.setFilter(songRecordInfo.videoInfo.filter)
        recordEntry.setBeauty(songRecordInfo.videoInfo.beauty)
        return recordEntry
    }

    /**
     * Builds the Recording row, saves it through RecordingManager and returns the id read back
     * after saving. A positive draftId is set on the row first, so re-saving a draft reuses its
     * id. The type string ("save" or "public") is stored as the publish type.
     */
    private fun saveRecordDraft(
        songRecordInfo: SongRecordInfo,
        recordEntry: RecordEntry,
        type: String
    ): Long {
        val uid = UserManager.getUserId()
        // When no filter was chosen, the fixed id 10002 is mapped to a name instead.
        val filterTypeId = songRecordInfo.videoInfo.filter?.filterType
                ?: 10002

        val filterName = FilterIdMapper.filterIdToName(filterTypeId)

        songRecordInfo.mediaInfo?.duetSource
        val mediaInfo = songRecordInfo.mediaInfo
        // Posts the duet-source event on every draft save, using "" for the first argument and for
        // any missing media fields.
        DuetSourceEvent.post(
            "",
            mediaInfo?.rInfo ?: "",
            mediaInfo?.duetSource ?: ""
        )

        val recordingObj = Recording()
        if (songRecordInfo.draftId > 0) {
            recordingObj.setId(songRecordInfo.draftId)
        }
        recordingObj.setRecordingUserId(uid)
        recordingObj.setSongId(songRecordInfo.mediaInfo?.songId)
        recordingObj.setSongName(songRecordInfo.mediaInfo?.songName)
        recordingObj.setArtist(songRecordInfo.mediaInfo?.songerName)
        recordingObj.setAudioCoverUrl(songRecordInfo.mediaInfo?.coverImgUrl)
        recordingObj.setCoverPath(songRecordInfo.audioInfo.audioVocal?.coverUrl)
        recordingObj.setDescription(songRecordInfo.recordEditInfo.desc)
        recordingObj.setSongType(songRecordInfo.type)
        // Duration is -1 without a vocal.
        val duration = if (songRecordInfo.audioInfo?.audioVocal == null) -1L else songRecordInfo.audioInfo.audioVocal!!.endTime - songRecordInfo.audioInfo.audioVocal!!.startTime
        // With a vocal spanning 5000 to 65000, the stored duration is 60000.
        recordingObj.setDuration(duration)
        recordingObj.setPublishType(type)
        recordingObj.setInProgress(false)
        recordingObj.setAudioEffect(songRecordInfo.audioInfo.audioVocal?.effect?.effectType?.name)
        recordingObj.setFilterName(filterName)
        // Grade and score are stored only for takes that needed scoring; otherwise the Recording
        // keeps its defaults for both.
        if (songRecordInfo.scoreModel?.isNeedScore == true) {
            recordingObj.setGrade(GradeFormatter.format(songRecordInfo.scoreModel!!.grade))
            recordingObj.setScore(songRecordInfo.scoreModel!!.score)
        }

        recordingObj.setLyricUrl(songRecordInfo.lyricInfo.lyricPath)
        // The hook start is widened to Long and stays null when the song or hookStart is missing.
        recordingObj.setHookOffset(songRecordInfo.mediaInfo?.getSong()?.hookStart?.toLong())

        recordingObj.setStartRecordingId(songRecordInfo.mediaInfo?.startRecordingsId)

        val songRecordDraftInfo = SongRecordDraftInfo()
        // Records the source and page names as StateManager reports them at save time, together
        // with the whole SongRecordInfo.
        songRecordDraftInfo.logUploadRecordEntity =
                LogUploadRecordEntity().setSource(StateManager.getInstance().getSource())
                        .setPage(StateManager.getInstance().getPageName())
        songRecordDraftInfo.songRecordInfo = songRecordInfo
        recordingObj.setDraftJson(JsonUtils.toJson(songRecordDraftInfo))
        recordingObj.setDraftExtra("1")

        val recordEntryJson = GsonUtils.getGson().toJson(recordEntry)

        // The record parameters are set only when Gson produced non-empty JSON; otherwise the
        // Recording's default is kept.
        if (!recordEntryJson.isNullOrEmpty()) {
            recordingObj.setRecordParams(recordEntryJson)
        }
        // This log line also dereferences scoreModel with !!.
        Logger.log("lyric: ${songRecordInfo.scoreModel!!.lyricSentences} user: ${songRecordInfo.scoreModel!!.userSentences} getVoiceVolume: ${songRecordInfo.audioInfo.audioVocal?.volume ?: 0} getMusicVolume: ${songRecordInfo.audioInfo.audioBGM?.volume ?: 0}")
        // The sung sentences, volumes, latencies and the rest of the take stay in the draft JSON.
        RecordingManager.getInstance().saveRecording(recordingObj)
        return recordingObj.getId()
    }

    /**
     * Unlike publishSong, this does no network check. The draft is built and saved on the io
     * thread, and CaptureSaveSubscriber then hands it to SendBindHelper.
     */
    fun publishCapture(callBack: RecordActionListener, captureInfo: CaptureInfo) {
        if (!TweetPublisher.canPublish()) {
            ToastUtils.showToastResId(R.string.publish_tip_duplicate)
            return
        }
        // The observable is cold, so nothing is saved until subscribe. The same observable is also
        // handed to CaptureSaveSubscriber.
        val observable = createCaptureObservable(captureInfo)
        callBack.onPrepared()
        observable
                .subscribe(CaptureSaveSubscriber(callBack, observable))
    }

    /**
     * Not gated by canPublish. The capture is saved as a draft and then opened in the pre-draft
     * screen by CaptureDraftObserver.
     */
    fun saveCaptureDraft(callBack: RecordActionListener, captureInfo: CaptureInfo) {
        val observable = createCaptureObservable(captureInfo)
        callBack.onPrepared()
        observable.subscribe(CaptureDraftObserver(callBack, captureInfo))
    }

    private fun createCaptureObservable(captureInfo: CaptureInfo): Observable<TweetDraft> {
        // The attachment conversion runs here on the calling thread when the observable is
        // created. Only the DraftBuildCallable runs on the io scheduler.
        val attachCollection = DraftConverter.fromCapture(captureInfo)
        return Observable.fromCallable(DraftBuildCallable(captureInfo, attachCollection))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Both outcomes call publishSong again. A failed upload clears the cover to "", so publishing
     * continues without one rather than stopping.
     */
    class CoverUrlObserver(
        private val songRecordInfo: SongRecordInfo,
        private val callBack: RecordActionListener
    ):
        BaseObserver<String>() {
        override fun onComplete() {

        }

        override fun onError(e: Throwable) {
            // Clearing the value also stops the next publishSong call from trying the upload
            // again.
            songRecordInfo.audioInfo.audioVocal?.coverUrl = ""
            publishSong(callBack, songRecordInfo)
        }

        override fun onSuccess(coverUrl: String) {
            songRecordInfo.audioInfo.audioVocal?.coverUrl = coverUrl
            publishSong(callBack, songRecordInfo)
        }
    }

    /**
     * Uploads the local cover file as image/jpeg, then emits the resulting url followed by
     * completion. An empty url and an upload failure both end in onError, which CoverUrlObserver
     * turns into an empty cover.
     */
    class CoverUploadSource(private val songRecordInfo: SongRecordInfo) : ObservableOnSubscribe<String> {

        override fun subscribe(emitter: ObservableEmitter<String>) {
            val coverPath = songRecordInfo.audioInfo.audioVocal?.coverUrl ?: ""
            FileUploader.uploadFile(
                FileInfo(
                    null,
                    "report",
                    "image/jpeg",
                    coverPath
                ),
                object : UploadCallback {
                    override fun onSuccess(fileId: Long) {
                        val url = FileUploader.getUploadUrl(fileId)
                        if (!url.isNullOrEmpty()) {
                            // The disposed checks stop the upload callback from emitting after
                            // disposePending has cancelled the subscription.
                            if (!emitter.isDisposed) {
                                emitter.onNext(url)
                                emitter.onComplete()
                            }
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(NullPointerException("url is null"))
                        }
                    }

                    override fun onFailure(fileId: Long, code: Int, message: String?) {
                        if (!emitter.isDisposed)
                            emitter.onError(NullPointerException("url is null"))
                    }

                    // Upload progress is not reported anywhere.
                    override fun onProgress(fileId: Long, written: Long, total: Long) {
                    }

                })
        }
    }

    /**
     * Receives every ApiResponse posted on RxBus while the publish subscription is alive. On
     * success it keeps listening until RecordingActivitySubscriber calls disposePending.
     */
    class PublishResultConsumer(
        private val publishRecord: PublishRecordBean,
        private val songRecordInfo: SongRecordInfo,
        private val callBack: RecordActionListener
    ) : Consumer<ApiResponse> {
        override fun accept(t: ApiResponse) {
            handlePublishResult(t)
        }

        internal fun handlePublishResult(message: ApiResponse?) {
            // A set flag means success, and message carries the recording id; a null message
            // becomes an empty id.
            if (message?.isFlag == true) {
                val recordingId = message.message ?: ""
                publishRecording(recordingId, publishRecord, songRecordInfo.isChorusInvite, callBack)
            } else {
                // The checks run in order: rate limit, 6006, 6007, then a generic error. A null
                // message falls through to the generic-error toast.
                if (message?.isRateLimited == true) {
                    ToastUtils.showToastResId(R.string.publish_error_max_limit_tip)
                } else if (message?.isErrorCode6006 == true) {
                    ToastUtils.showToastResId(R.string.publish_error_recording_not_exist_tip)
                } else if (message?.isErrorCode6007 == true) {
                    ToastUtils.showToastResId(R.string.publish_error_max_limit_desc_tip)
                } else {
                    ToastUtils.showToastResId(R.string.tip_unknown_error)
                }
                callBack.onRetry()
                // Ends the bus subscription so later ApiResponse events are not handled by this
                // publish.
                disposePending()
            }
        }
    }

    /**
     * Each terminal path puts the callback back into retry state, closes the post activities,
     * releases the callback and clears pending subscriptions. onData also signals "public" and
     * opens the recording page before doing the same.
     */
    class RecordingActivitySubscriber(
        private val callBack: RecordActionListener,
        private val publishRecord: PublishRecordBean,
        private val recordingId: String,
        private val isChorusInvite: Boolean
    ) :
        ApiSubscriber<RecordingActivityBean>() {
        override fun onNetworkError() {
            callBack.onRetry()
            PostActivityFinisher.finishPostActivities()
            callBack.onRelease()
            disposePending()
        }

        /**
         * The page is opened before finishPostActivities, so it is started from the current top
         * activity.
         */
        override fun onData(activityRecord: RecordingActivityBean) {
            callBack.onVideoPathChanged("public")
            openRecording(activityRecord, publishRecord, recordingId, isChorusInvite)
            callBack.onRetry()
            PostActivityFinisher.finishPostActivities()
            callBack.onRelease()
            disposePending()
        }

        /**
         * Nothing is done here because every outcome above already cleans up.
         */
        override fun onFinish() {
        }

        override fun showError(code: Int, errorMessage: String) {
            callBack.onRetry()
            PostActivityFinisher.finishPostActivities()
            callBack.onRelease()
            disposePending()
        }
    }

    class DraftBuildCallable(
        private val captureInfo: CaptureInfo,
        private val attachment: CompositeAttachment?
    ) : Callable<TweetDraft> {
        /**
         * Runs on the io thread. Any exception thrown here reaches the subscriber's onError: a
         * null capture id, a failed conversion, a failed database save, or a ClassCastException
         * from the attachment casts.
         */
        override fun call(): TweetDraft {
            val draftId = captureInfo.id
            // A positive captureInfo.id updates that capture draft, and null asks for a new one.
            val captureId =
                    CaptureFacade.saveCaptureDraft(captureInfo, if (draftId > 0) captureInfo.id else null)
                            ?: throw IllegalStateException("Save capture info error")
            // A positive tweetDraftId makes the attachment reuse that tweet draft, and null makes
            // a new one. The capture draft id just saved is stamped on the attachment, its images
            // and its videos.
            attachment?.id = if (captureInfo.tweetDraftId > 0) captureInfo.tweetDraftId else null
            attachment?.captureDraftId = captureId

            // model type 2 holds the image list, type 4 the videos
            attachment?.getAttachment(2)?.let {
                (it as ImageListModel)
                        .imageList.forEach { item ->
                            item.itemId = captureId
                        }
            }

            attachment?.getAttachment(4)?.let {
                (it as VideoAttachment)
                        .videoList.forEach { video ->
                            video.captureDraftId = captureId
                        }
            }

            // The capture's description is added as a text attachment before conversion, so it
            // ends up in the tweet draft.
            attachment?.addAttachment(TextData(captureInfo.videoInfo.descInfo))
            return DraftConverter.toTweet(attachment)?.apply {
                    // Location fields are cleared and saving to the album is turned off on every
                    // draft built here; only the promote id is copied from the capture.
                    draftContent?.let {
                        it.lat = null
                        it.lng = null
                        it.place = null
                        it.saveToAlbum = false
                        it.promoteId = captureInfo.promoteId
                    }
                    if (!this.save()) throw IllegalStateException("failed to save draft to db")
            } ?: throw IllegalArgumentException("attachment map to draft, return null")
        }
    }

    /**
     * When SendBindHelper does not accept the job, a toast is shown and retry is re-enabled;
     * pending work is left as it is.
     */
    class CaptureSaveSubscriber(
        private val callBack: RecordActionListener,
        private val observable: Observable<TweetDraft>
    ) : DisposableObserver<TweetDraft>() {
        /**
         * The draft is wrapped in a DraftPublishJob. If SendBindHelper accepts it, a
         * PostTweetEvent with the job and draft ids is posted, but only when a top activity
         * exists. The post activities are closed either way, and pending subscriptions are
         * cleared.
         */
        override fun onNext(entity: TweetDraft) {
            val job = DraftPublishJob(entity)
            if (SendBindHelper.send(job)) {
                StateManager.getInstance().getTopActivity()
                        ?.let {
                            RxBus.getInstance().postSticky(PostTweetEvent(job.jobId, entity.draftId))
                        }
                PostActivityFinisher.finishPostActivities()
                disposePending()
            } else {
                callBack.onRetry()
                ToastUtils.showToastResId(R.string.tip_unknown_error)
            }
        }

        override fun onComplete() {

        }

        /**
         * Reached when DraftBuildCallable throws, so no draft was handed to the sender.
         */
        override fun onError(e: Throwable) {
            callBack.onRetry()
            ToastUtils.showToastResId(R.string.tip_unknown_error)
        }
    }

    /**
     * Saving a capture as a draft opens the pre-draft screen with the original CaptureInfo; the
     * TweetDraft that was built is not passed on.
     */
    class CaptureDraftObserver(
        private val callBack: RecordActionListener,
        private val captureInfo: CaptureInfo
    ) : DisposableObserver<TweetDraft>() {
        override fun onNext(draft: TweetDraft) {
            callBack.onRetry()
            BaseRecordPreDraftActivity.startWithCaptureInfo(
                StateManager.getInstance().getTopActivity(),
                captureInfo
            )
            PostActivityFinisher.finishPostActivities()
            disposePending()
        }

        override fun onComplete() {
        }

        /**
         * Unlike the success path, the error path also releases the callback before clearing
         * pending subscriptions.
         */
        override fun onError(e: Throwable) {
            callBack.onRetry()
            callBack.onRelease()
            disposePending()
            ToastUtils.showToastResId(R.string.tip_unknown_error)
        }
    }

    /**
     * Ignores the requested type and always returns the same NoopCompressListener singleton.
     */
    class CompressControllerFactory : InstanceCreator<SMCompressController.ProgressListener> {
        override fun createInstance(type: Type): SMCompressController.ProgressListener {
            return provideListener(type)
        }

        internal fun provideListener(type: Type): SMCompressController.ProgressListener {
            return NoopCompressListener
        }

    }

    /**
     * A listener that discards every progress value, used wherever Gson needs a ProgressListener
     * instance for the controller.
     */
    private object NoopCompressListener : SMCompressController.ProgressListener {
        override fun onProgress(progress: Int) {

        }

    }

}

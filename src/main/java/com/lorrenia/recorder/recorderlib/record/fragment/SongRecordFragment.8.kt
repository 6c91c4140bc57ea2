package com.lorrenia.recorder.recorderlib.record.fragment

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.c
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.baserecord.callback.RecordEngineCallback
import com.lorrenia.baserecord.callback.RecordToolsView
import com.lorrenia.baserecord.model.BaseRecordFilterAndBeautyToolsModel
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.showToast
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorder.recorderlib.RecordState
import com.lorrenia.recorder.recorderlib.fragment.CustomAudioEffectFragment
import com.lorrenia.recorder.recorderlib.fragment.EffectDialogFragment
import com.lorrenia.recorder.recorderlib.helper.RecorderUtils
import com.lorrenia.recorder.recorderlib.picksong.event.PickSongEvent
import com.lorrenia.recorder.recorderlib.picksong.ui.PickSongFragment
import com.lorrenia.recorder.recorderlib.record.RecordController
import com.lorrenia.recorder.recorderlib.record.RecordView
import com.lorrenia.recorderinterfacelib.listener.AudioStateListener
import com.lorrenia.quasato.audio.exception.SMAudioException
import com.lorrenia.quasato.audio.effect.AudioEffectType
import com.lorrenia.quasato.general.bean.SMMediaBean
import com.lorrenia.quasato.general.fragment.CollabRecommendGuideFragment
import com.lorrenia.quasato.general.recorder.LyricSelectFragment
import com.lorrenia.quasato.general.recorder.callback.RecorderStateListener
import com.lorrenia.quasato.general.recorder.effect.SMRecordDataUtils
import com.lorrenia.quasato.general.recorder.ui.PlayButton
import com.lorrenia.quasato.general.recorder.ui.filterlist.FilterAdapter
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.utils.AudioEngineProvider
import com.lorrenia.stvideosdk.core.surface.STSurfaceView
import com.lorrenia.stvideosdk.core.surface.SurfaceCallback

class SongRecordFragment : MvpPageFragment<RecordController>(), View.OnClickListener, RecordToolsView, PickSongFragment.PickSongCallback, RecordView, CollabRecommendGuideFragment.Listener, LyricSelectFragment.LyricSelectListener, RecorderStateListener, SurfaceCallback {
    private var hasMembers: Boolean = false
    private var isFirstShow: Boolean = true
    private var aspectRatioMode: Int = 2
    private val ratioSwitchLayout: LinearLayout by bindView(R.id.ll_ratio_swtich_recorder_song_fragment_song_record)
    private val filterButton: ImageView by bindView(R.id.iv_filter_recorder_song_fragment_song_record)
    private val beautyButton: ImageView by bindView(R.id.iv_beauty_recorder_song_fragment_song_record)
    private val beautyLayout: LinearLayout by bindView(R.id.ll_beauty_recorder_song_fragment_song_record)
    private val loadingLyricText: TextView by bindView(R.id.tv_loading_lyric)
    private val lyricRecyclerView: RecyclerView by bindView(R.id.rlv_lyric_recorder_song_fragment_song_record)
    private val lyricContainer: FrameLayout by bindView(R.id.fel_lyric_recorder_song_fragment_song_record)
    private val chorusUserTip: TextView by bindView(R.id.tv_chorus_user_tip_recorder_song_fragment_song_record)
    private val bottomOperatorArea: LinearLayout by bindView(R.id.fl_bottom_operator_area_recorder_song_fragment_song_record)
    private var isChorusEnabled: Boolean = false
    private var alertDialog: c? = null
    private var toolsModel: BaseRecordFilterAndBeautyToolsModel? = null
    private var audioGuideEnabled: Boolean = false
    private var elapsedMillis: Long = 0
    private var dialogFragment: EffectDialogFragment? = null
    private lateinit var svPreview: STSurfaceView
    private var previewProvider: RecordEngineCallback? = null
    private var recordCallback: AudioStateListener? = null
    private var pickSongFragment: PickSongFragment? = null

    private fun checkChorusReady(): Boolean {
        // A chorus invite needs no further checks.
        if ((presenter as RecordController).recordInfo?.isChorusInvite != true) {
            if ((presenter as RecordController).recordInfo?.mediaInfo?.song?.isChorusEnable == true) {
                if ((presenter as RecordController).recorder != RecordState.READY) {
                    // A missing lyric is blamed only when lyric preloading is not disabled.
                    // Otherwise the generic resource-loading message is shown.
                    if ((presenter as RecordController).recordInfo?.lyricInfo?.info == null && !UserPreferences.instance.disPreloadLyric2) {
                        showToast(ResourceUtils.getString(R.string.recorderlib_lyric_loading))
                    } else {
                        showToast(ResourceUtils.getString(R.string.recorderlib_loading_song_resources))
                    }
                    return false
                }
                // The song supports chorus and the recorder is READY.
                return true
            }
            showToast(ResourceUtils.getString(R.string.recorderlib_not_support_chorus))
            return false
        }
        return true
    }

    private fun updateRecordType() {
        if ((presenter as RecordController).recordInfo?.isAudioRecordType == true) {
            // Audio mode switches to video unless this is an audio chorus join that cannot switch.
            if ((presenter as RecordController).recordInfo?.isAudioChorusJoin != true || (presenter as RecordController).canSwitchToVideo()) {
                onRecordTypeChanged("video")
            }
        } else {
            if ((presenter as RecordController).recordInfo?.isVideoRecordType == true) {
                // From pause, recording only resumes. Otherwise the preview is also restarted, and
                // a non-solo-hook session that is not yet recording falls back to audio.
                if ((presenter as RecordController).isPaused()) {
                    (presenter as RecordController).resumeRecording()
                    updateRecordViews(true)
                } else {
                    (presenter as RecordController).resumeRecording()
                    (presenter as RecordController).startPreview()
                    updateRecordViews(true)
                    if ((presenter as RecordController).recordInfo?.isSoloHook != true) {
                        if (!(presenter as RecordController).isRecording()) {
                            onRecordTypeChanged("audio")
                            onMediaTypeChanged()
                        }
                    }
                }
            }
        }
        // The play state is refreshed on every path, including when no branch ran.
        updatePlayingState((presenter as RecordController).isPlaying())
    }

    /**
     * The output path is set before the UI refresh, so the camera views reflect the new type.
     */
    private fun onRecordTypeChanged(type: String) {
        (presenter as RecordController).setOutputPath(type)
        refreshCameraUi()
    }

    private fun refreshCameraUi() {
        if ((presenter as RecordController).isRecordingAllowed()) {
            if ((presenter as RecordController).recordInfo?.mediaInfo != null) {
                showAudioBackground()
                backgroundImage.visibility = View.VISIBLE
                recordMask.visibility = View.VISIBLE
            }
            cameraSwitchView.setImageResource(R.drawable.baserecord_icon_shoot_camera_switchover_forbidden)
            // The switch button is dimmed for an audio chorus join that cannot move to video.
            if ((presenter as RecordController).recordInfo?.isAudioChorusJoin == true && !(presenter as RecordController).canSwitchToVideo()) {
                cameraSwitchView.alpha = 0.5f
            } else {
                cameraSwitchView.alpha = 1f
            }
            updateRecordViews(false)
        } else {
            cameraSwitchView.setImageResource(R.drawable.baserecord_icon_shoot_camera_switchover)
            hideTips()
            backgroundImage.visibility = View.GONE
            recordMask.visibility = View.GONE
            updateRecordViews(true)
        }
    }

    override fun onStageStarted(stage: Int) {
        SMRecordDataUtils.get().countDown = stage
        (presenter as RecordController).setSpeed(stage)
    }

    override fun onAudioDataReady(type: AudioEffectType) {
        if (type == AudioEffectType.CUSTOM) {
            CustomAudioEffectFragment.show(childFragmentManager)
        }
        passAudioToRecord(type)
    }

    override fun onDurationChanged(current: Int, total: Int) {
        (presenter as RecordController).setAudioEffect(AudioEffectType.CUSTOM)
    }

    override fun onTimeChanged(min: Int, max: Int) {
        SMRecordDataUtils.get().setVolume(min, max)
        (presenter as RecordController).setFilterIntensity(min, max)
    }

    override fun onStageFinished(pos: Int) {
        (presenter as RecordController).setFilterIntensity(3, pos)
        // Keep the old value so looping is reset only when the flag flips. Going from pos 0 to pos
        // 2 turns it from false to true and triggers the call, but going from 2 to 3 does not.
        val hasMemberTemp = hasMembers
        hasMembers = pos > 0
        if (hasMemberTemp != hasMembers) {
            (presenter as RecordController).setLooping(isLoopingNeeded())
        }
        // This is set on every call, whatever pos is.
        isChorusEnabled = true
    }

    override fun onPathReady(s: String) {
        (presenter as RecordController).setMusicPath(s)
    }

    override fun onFilterListLoaded(list: List<FilterAdapter.FilterItem>) {
        dialogFragment?.setEffectItems(list)
        (presenter as RecordController).setUseCorrectAudio(isUsingCorrectAudio())
        refreshChorusToggle()
    }

    override fun getFilterAndBeautyModel(): BaseRecordFilterAndBeautyToolsModel {
        // Bundles the current filter, beauty filter and countdown time in the form
        // setFilterAndBeautyModel reads back.
        return BaseRecordFilterAndBeautyToolsModel(SMRecordDataUtils.get().getFilter(), SMRecordDataUtils.get().getBeautyFilter(), (presenter as RecordController).getCountDownTime())
    }

    /**
     * A null model is stored as null and applies nothing, but the bottom bar is still refreshed.
     */
    override fun setFilterAndBeautyModel(filterAndBeautyModel: BaseRecordFilterAndBeautyToolsModel?) {
        toolsModel = filterAndBeautyModel
        val filterBean = filterAndBeautyModel?.filterBean
        if (filterBean != null) {
            filterScrollView.setCurrentItem(filterBean)
            (presenter as RecordController).setFilter(filterBean)
        }
        val beautyBean = filterAndBeautyModel?.beautyBean
        if (beautyBean != null) {
            (presenter as RecordController).setBeautyFilter(beautyBean)
        }
        // The countdown and beauty level are applied only when the countdown time differs from the
        // current one, so re-applying an unchanged model skips both calls.
        if (filterAndBeautyModel != null) {
            val countDownTime = filterAndBeautyModel.countDownTime
            if (countDownTime != (presenter as RecordController).getCountDownTime()) {
                (presenter as RecordController).setCountDown(countDownTime)
                setBeautyLevel(countDownTime)
            }
        }
        updateBottomBar()
    }

    private fun updateStateUi() {
        // One control drives all three states: READY starts, PAUSE resumes, and RECORDING stops.
        when ((presenter as RecordController).recorder) {
            RecordState.READY -> {
                // A chorus goes through lyric selection before recording starts. The play role
                // falls back to 0 when there is no chorus info.
                if ((presenter as RecordController).recordInfo?.isChorus == true) {
                    recordCallback?.setRecording(true)
                    hideScoreViews()
                    RecorderUtils.showLyricSelectWithListener(childFragmentManager, R.id.rl_root_recorder_song_fragment_song_record, (presenter as RecordController).recordInfo?.lyricInfo?.info, (presenter as RecordController).recordInfo?.mediaTypeString, (presenter as RecordController).recordInfo?.mediaInfo?.songId, (presenter as RecordController).recordInfo?.chorusInfo?.playRole ?: 0, this)
                } else {
                    // A countdown runs only when it is enabled and its time is above 0. A time of
                    // 0 starts at once.
                    if ((presenter as RecordController).isCountDownEnabled() && (presenter as RecordController).getCountDownTime() > 0) {
                        startCountdownWithLyric()
                    } else {
                        restartRecord()
                    }
                }
                onReadyStateHandled()
            }
            RecordState.PAUSE -> {
                if ((presenter as RecordController).isCountDownEnabled() && (presenter as RecordController).getCountDownTime() > 0) {
                    startCountdown()
                } else {
                    seekRecordTo()
                }
            }
            RecordState.RECORDING -> stopRecording()
            else -> {
            }
        }
    }

    private fun updateTimerText(timeMs: Long) {
        durationView.text = ResourceUtils.getString(R.string.recorderlib_repair_play_timer, AudioEngineProvider.formatTime(timeMs), AudioEngineProvider.formatTime((presenter as RecordController).getStartTimeMs()))
    }

    private fun updateLyricHint(timeMs: Long, durationMs: Long) {
        val lyricInfo = (presenter as RecordController).recordInfo?.lyricInfo?.info
        if (lyricInfo != null) {
            val currentSentenceIndex = lyricInfo.getLineIndexByTime(timeMs)
            val lastNote = lyricInfo.smLyricSentBeanList[currentSentenceIndex]
            val endTime = lastNote.getEndTime()
            // The hint shows only while recording is allowed, playback is past the end of the last
            // lyric line, and at least 5000 ms of track remain after that line. With a 180000 ms
            // track whose last line ends at 170000, it appears from 170001 on, since 10000 ms
            // remain. If that line ended at 177000, only 3000 ms would remain and it stays hidden.
            if ((presenter as RecordController).isRecordingAllowed() && currentSentenceIndex == lyricInfo.smLyricSentBeanList.size - 1 && timeMs > endTime.toLong() && durationMs - endTime.toLong() >= 5000) {
                subtitleView.visibility = View.VISIBLE
            } else {
                subtitleView.visibility = View.GONE
            }
        }
    }

    private fun updateSkipPrelude(timeMs: Long) {
        if ((presenter as RecordController).isRecordingAllowed() && (presenter as RecordController).recordInfo?.lyricInfo?.info?.canSkipPrelude(timeMs) == true) {
            titleView.visibility = View.VISIBLE
        } else {
            titleView.visibility = View.GONE
        }
    }

    /**
     * The button is enabled only in READY, RECORDING and PAUSE. PENDING_RECORD shows START but
     * stays disabled, and any other state leaves the button as it is.
     */
    private fun updatePlayButton() {
        when ((presenter as RecordController).recorder) {
            RecordState.INIT -> playButton.isEnabled = false
            RecordState.DOWNLOADING -> {
                playButton.setStatus(PlayButton.Status.DOWNLOADING)
                playButton.isEnabled = false
            }
            RecordState.READY -> {
                playButton.setStatus(PlayButton.Status.START)
                playButton.isEnabled = true
            }
            RecordState.RECORDING -> {
                playButton.setStatus(PlayButton.Status.RUNNING)
                playButton.isEnabled = true
            }
            RecordState.PAUSE -> {
                playButton.setStatus(PlayButton.Status.PAUSE)
                playButton.isEnabled = true
            }
            RecordState.PENDING_RECORD -> {
                playButton.isEnabled = false
                playButton.setStatus(PlayButton.Status.START)
            }
            else -> {
            }
        }
    }

    private fun updateRecordUI() {
        Logger.d("updateRecordUI")
        // A missing score model counts as no scoring.
        val isScoreEnable = (presenter as RecordController).recordInfo?.scoreModel?.isNeedScore == true
        RecorderUtils.updateIntonationView(isScoreEnable, (presenter as RecordController).recordInfo?.scoreModel?.noteInfo, intonationView)
        progressBar.max = (presenter as RecordController).getStartTimeMs()
        onClose()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        (presenter as RecordController).handlePermissionResult(requestCode, permissions, grantResults)
    }

    override fun onMediaSelected(chorusMedia: SMMediaBean?) {
        // Controls are re-enabled even when the selection is null. Only a non-null media updates
        // the views.
        setControlsEnabled(true)
        if (chorusMedia != null) {
            handleMediaBean(chorusMedia)
            showHeadsetTip()
            updateCoverAndBackground()
            updateLyricPlaceholder()
            updateSongTitle()
            refreshMediaViews()
            updateChorusAlpha(false)
            updatePlayButton()
            (presenter as RecordController).setRecordController()
        }
    }

    override fun onCloseClicked() {
        // With no media chosen there is no recording screen to return to, so the page finishes.
        if ((presenter as RecordController).recordInfo?.mediaInfo == null) {
            finishRecording()
        } else {
            setControlsEnabled(true)
            setControlsVisible(true)
            updateCoverAndBackground()
        }
    }

    @Throws(SMAudioException::class)
    override fun startAudioRecord() {
        // Calls made after the fragment is detached or the activity has died are silently ignored.
        // The same guard is used by the stop and pause callbacks.
        if (this.isAdded && ActivityHelper.checker.isActivityAlive(activity)) {
            (presenter as RecordController).startRecording()
        }
    }

    override fun stopAudioRecord() {
        if (this.isAdded && ActivityHelper.checker.isActivityAlive(activity)) {
            // The surface callback is attached when playback starts and detached again on pause.
            svPreview.setSurfaceCallback(this)
            (presenter as RecordController).startPlayback()
        }
    }

    override fun pauseRecord() {
        if (this.isAdded && ActivityHelper.checker.isActivityAlive(activity)) {
            (presenter as RecordController).switchCamera()
            svPreview.setSurfaceCallback(null)
        }
    }

    override fun onPageShown() {
        super.onPageShown()
        // The event is posted only when the pick-song fragment is actually attached.
        if (pickSongFragment != null && pickSongFragment?.isAdded == true) {
            RxBus.getInstance().post(PickSongEvent())
        }
    }

    companion object {
        private var audioType: String = ""
    }
}

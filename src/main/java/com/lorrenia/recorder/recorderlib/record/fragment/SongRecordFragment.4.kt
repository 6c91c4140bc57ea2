package com.lorrenia.recorder.recorderlib.record.fragment

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.baserecord.callback.BaseRecordCallback
import com.lorrenia.baserecord.view.CountDownView
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.showToast
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorder.recorderlib.RecordState
import com.lorrenia.recorder.recorderlib.picksong.ui.PickSongFragment
import com.lorrenia.recorder.recorderlib.record.RecordView
import com.lorrenia.recorder.recorderlib.ui.HeadphoneDialog
import com.lorrenia.recorderinterfacelib.audio.AudioStateListener
import com.lorrenia.quasato.audio.effect.AudioEffectType
import com.lorrenia.quasato.general.fragment.CollabRecommendGuideFragment
import com.lorrenia.quasato.general.recorder.LyricSelectFragment
import com.lorrenia.quasato.general.recorder.callback.RecorderStateListener
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils
import com.lorrenia.stvideosdk.core.surface.SurfaceCallback

class SongRecordFragment : MvpPageFragment(), View.OnClickListener, BaseRecordCallback, RecordView, PickSongFragment.PickSongCallback, CollabRecommendGuideFragment.Listener, LyricSelectFragment.LyricSelectListener, RecorderStateListener, SurfaceCallback {
    private var countDownController: HeadphoneDialog? = null

    private val bottomOperatorArea: View by bindView(R.id.fl_bottom_operator_area_recorder_song_fragment_song_record)
    private val loadingLyricText: TextView by bindView(R.id.tv_loading_lyric)
    private val flashLayout: LinearLayout by bindView(R.id.ll_flash_recorder_song_fragment_song_record)
    private val flashButton: ImageView by bindView(R.id.iv_flash_recorder_song_fragment_song_record)
    private val ratioSwitchLayout: LinearLayout by bindView(R.id.ll_ratio_swtich_recorder_song_fragment_song_record)
    private val audioEffectIcon: TextView by bindView(R.id.iv_audio_effect_recorder_song_fragment_song_record)
    private val audioVolumeGuideButton: View by bindView(R.id.iv_audio_volume_and_guide_recorder_song_fragment_song_record)
    private val propsIcon: ImageView by bindView(R.id.iv_props_recorder_song_fragment_song_record)

    private var recordedDuration: Long = 0

    // Shows the 4-second countdown before the lyric starts
    private val autoHideRunnable = Runnable {
        countDownPoint.startCountDown(4000L)
    }

    /**
     * Posted runnables run on the main looper, so they may touch views directly.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    private var isFirstShow = true

    private var recordCallback: AudioStateListener? = null
    private lateinit var tvRestart: TextView

    private fun restoreRecordState() {
        if (recordController.recorder == RecordState.RECORDING) {
            pauseRecording()
        }
        updateAudioEffect(recordController.recordInfo?.audioInfo?.audioVocal?.effect?.effectType?: AudioEffectType.NONE)
        recordController.setMuted(isUsingCorrectAudio())
        refreshChorusToggle()
        // This compares enum ordinals, so it relies on RecordState declaring the states after
        // RECORDING later in the enum.
        if (recordController.recorder.ordinal >= RecordState.RECORDING.ordinal) {
            recordController.isLooping = isRecordingAllowed()
        }
        // On an IO failure this returns early, so the headphone dialog below stays open.
        if (!checkIOStatus()) {
            setRecordState()
            return
        }
        if (recordController.recordInfo?.audioInfo?.isPlugHeadphone == true) {
            if (countDownController?.isShowing == true) {
                countDownController?.dismiss()
            }
        }
    }

    private fun stopRecording(isPause: Boolean) {
        // The toast shows only on a pause during the first showing.
        if (isPause && isFirstShow) {
            showToast(ResourceUtils.getString(R.string.record_voice_back))
        }
        RecordDataUtils.getInstance().clearCache()
        RecordDataUtils.getInstance().setHeadphoneState(isPause)
        updateAudioEffect(recordController.recordInfo?.audioInfo?.audioVocal?.effect?.effectType ?: AudioEffectType.NONE)
        // Muting applies only while paused and when isUsingCorrectAudio() holds. Resuming always
        // unmutes.
        recordController.setMuted(isPause && isUsingCorrectAudio())
    }

    private fun startCountdown() {
        countDownTimer.timeEndListener = object : CountDownView.TimeEndListener {
            override fun onTimeEnd() {
                // Controls are restored only if the recorder is still resumed. onHidden restores
                // them unconditionally.
                if (recordController.isResumed()) {
                    setControlsEnabled(true)
                    setShowing(true)
                    setDisplayed(true)
                    seekRecordTo()
                }
            }

            override fun onHidden() {
                setControlsEnabled(true)
                setShowing(true)
                setDisplayed(true)
                if (recordController.isRecording()) {
                    recordTimeLayout.visibility = View.GONE
                }
            }
        }
        countDownTimer.startCountDown()
        // Countdown and restart stay disabled here. Only the listener callbacks re-enable
        // controls.
        setCountDownEnabled(false)
        setRestartEnabled(false)


    }

    private fun startCountdownWithLyric() {
        countDownTimer.timeEndListener = object : CountDownView.TimeEndListener {
            override fun onTimeEnd() {
                if (recordController.isResumed()) {
                    setControlsEnabled(true)
                    setShowing(true)
                    setDisplayed(true)
                    // 倒计时结束  刷新录制按钮
                    refreshRecordButtons()
                    updateCountDown()
                }
            }

            override fun onHidden() {
                setControlsEnabled(true)
                setShowing(true)
                setDisplayed(true)
                if (recordController.isRecording()) {
                    recordTimeLayout.visibility = View.GONE
                }
            }
        }
        countDownTimer.startCountDown()
        setCountDownEnabled(false)
        setRestartEnabled(false)
        recordCallback?.resumeAudio()

        hideFlashViews()
    }

    private fun restartRecord() {
        recordController.isLooping = isRecordingAllowed()
        recordController.disableEffects()
        // Segments are cleared before the views are rebuilt, so the score and lyric views start
        // from an empty take.
        recordController.clearSegments()
        setupScoreView()
        refreshChorusToggle()
        switchRecordingViews(true)
        recordIndicator.reset()

        recordCallback?.resumeAudio()

        updatePlayButton()
        setupChorusViews()
        setupLyricView2()
        resetScoreProgress()
        hideFlashViews()
        scheduleLyricStart()
        tvRestart.visibility = View.VISIBLE
    }

    private fun setupScoreView() {
        if (recordController.recordInfo?.scoreModel?.isNeedScore == true) {
            recordController.takeIf { it.canUndo() }?.run {
                val recordMode = status
                // Only statuses 1 and 3 switch the intonation background to opaque.
                if (recordMode == 1 || recordMode == 3) {
                    intonationView.setTransparentBg(false)
                }
                intonationView.setSupportControlOverLay(true)
            }
        }
    }

    private fun hideFlashViews() {
        coverRatio916View.visibility = View.GONE
        coverRatio11View.visibility = View.GONE
    }

    private fun setupChorusViews() {
        if (recordController.recordInfo?.isChorus == true) {
            chorusBar.visibility = View.VISIBLE
            chorusBar.setPlayerAvatars(recordController.recordInfo?.chorusInfo?.playerAAvatar, recordController.recordInfo?.chorusInfo?.playerBAvatar)
            if (recordController.isRecording()) {
                timeTextView.visibility = View.GONE
            } else {
                timeTextView.visibility = View.VISIBLE
                timeTextView.text = ResourceUtils.getString(R.string.recorderlib_chorus_start_join_tips, recordController.recordInfo?.chorusInfo?.inviteUserName)
            }
        } else {
            chorusBar.visibility = View.GONE
        }
    }

    private fun setupLyricView2() {
        if (recordController.recordInfo?.isChorus == true) {
            recordLyricView.setChorusInfo(
                    recordController.recordInfo?.lyricInfo?.info?.mIsLyricRtl == true,
                    recordController.recordInfo?.chorusInfo?.playerAAvatar,
                    recordController.recordInfo?.chorusInfo?.playerBAvatar
            )
        }
        // The lyric type is 2 for chorus and 1 otherwise.
        recordLyricView.setLyricType(if (recordController.recordInfo?.isChorus == true) 2 else 1)
        val lyricWithJust = recordController.recordInfo?.isAudioRecordType == true
        recordLyricView.setAudioRecordType(lyricWithJust)
        recordLyricView.refresh()
        recordLyricView.setState(1)
    }

    private fun scheduleLyricStart() {
        val recordinfo = recordController.recordInfo
        // A solo hook, or a missing record info, skips the countdown and only shows the lyric view
        // after 200 ms.
        if (recordinfo != null && !recordinfo.isSoloHook) {
            val lyricInfo = recordController.recordInfo?.lyricInfo?.startTime ?: 0L
            if (lyricInfo >= 4000L) {
                // Posting at startTime - 4000 makes the 4-second countdown end exactly when the
                // lyric starts: a start time of 10000 ms posts after 6000 ms. Lyrics that start
                // within 4000 ms get no countdown.
                mainHandler.postDelayed(autoHideRunnable, lyricInfo - 4000L)
            } else {
                mainHandler.postDelayed({
                    recordLyricView.setState(1)
                }, 200)
            }
        } else {
            mainHandler.postDelayed({
                recordLyricView.setState(1)
            }, 200)
        }
    }

    private fun cancelLyricStart() {
        mainHandler.removeCallbacks(autoHideRunnable)
        countDownPoint.stopCountDown()
    }

    private fun pauseRecording(isAllowResume: Boolean = true) {
        recordController.flushBuffer()

        if (!recordController.loadLyric(recordController.recordInfo?.lyricInfo?.info) && recordController.hasSegments() && isAllowResume) {
            recordLyricView.setState(2)
            recordLyricView.stop()
            recordLyricView.locateCurrentLine()
        }
        recordIndicator.stop()
        // This drops any countdown that is still pending, so it cannot fire while paused.
        cancelLyricStart()

        intonationView.pause()
        switchRecordingViews(false)
        updatePlayButton()
        // This is saved last, after the buffer flush, so it reflects all recorded data.
        // seekRecordTo reads it for video.
        recordedDuration = recordController.endTimeMs
    }

    private fun seekRecordTo(position: Long = 0L) {
        var targetTime = position
        // A position of 0 means "resume where recording ended", so an explicit seek to 0 cannot be
        // requested here.
        if (targetTime == 0L) targetTime = recordController.endTimeMs

        if (recordController.recordInfo?.isAudioRecordType == true &&
                recordController.recordInfo?.lyricInfo?.info != null) {
            if (!recordController.loadLyric(recordController.recordInfo?.lyricInfo?.info)) {
                // When the lyric does not load, the target snaps back to the start of its lyric
                // line.
                targetTime = recordController.recordInfo?.lyricInfo?.info?.getLineStartTime(targetTime) ?: targetTime
            }
        } else if (recordController.recordInfo?.isVideoRecordType == true) {
            // Video resumes from the duration saved by pauseRecording, not from the requested
            // position.
            targetTime = recordedDuration
        }

        // For audio, playback restarts 4000 ms before the target with a 4000 ms pre-roll, so the
        // countdown ends at the target: a target of 12000 seeks to 8000. Targets of 4000 or less
        // restart from 0 with no countdown.
        if (recordController.recordInfo?.isAudioRecordType == true) {
            if (targetTime > 4000L) {
                recordController.seek(targetTime - 4000L, 4000L)
                countDownPoint.startCountDown(4000L)
            } else {
                recordController.seek(0L, 0L)
                recordLyricView.setState(1)
            }
        } else if (recordController.recordInfo?.isSoloVideoMediaType == true) {
            recordController.recordInfo?.lyricInfo?.info?.let {
                val startTime = recordController.recordInfo?.lyricInfo?.startTime ?: 0L
                // The countdown is scheduled only when more than 4000 ms remain before the lyric:
                // start 15000 and target 5000 post after 6000 ms. Shorter gaps get none.
                if (startTime > targetTime) {
                    val time = startTime - targetTime
                    if (time > 4000L) {
                        mainHandler.postDelayed(autoHideRunnable, time - 4000L)
                    }
                }
            }
            recordController.seek(targetTime)
        }
        recordController.rewind()
        switchRecordingViews(true)
        recordIndicator.reset()
        updatePlayButton()
    }

    private fun releaseResources() {
        finishRecording2()
        openSongEdit()
    }
}

package com.lorrenia.recorder.recorderlib.record.fragment

import android.os.Handler
import android.os.Looper
import android.view.View
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.lorrenia.baserecord.callback.BaseRecordCallback
import com.lorrenia.baserecord.view.BaseRecordScaleAnimationImageView
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.utils.BitmapUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.Logger
import com.lorrenia.glidesdk.GlideApp
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorder.recorderlib.fragment.RecordScoreAndGradeFragment
import com.lorrenia.recorder.recorderlib.fragment.EffectDialogFragment
import com.lorrenia.recorder.recorderlib.helper.RecordDialogs
import com.lorrenia.recorder.recorderlib.helper.RecordTimeLimits
import com.lorrenia.recorder.recorderlib.helper.RecorderUtils
import com.lorrenia.recorder.recorderlib.log.RecordStatsReporter
import com.lorrenia.recorder.recorderlib.picksong.ui.PickSongPanel
import com.lorrenia.recorder.recorderlib.record.RecordController
import com.lorrenia.recorder.recorderlib.record.RecordView
import com.lorrenia.quasato.audio.effect.AudioEffectType
import com.lorrenia.quasato.general.fragment.CollabRecommendGuideFragment
import com.lorrenia.quasato.general.recorder.LyricSelectFragment
import com.lorrenia.quasato.general.recorder.effect.EffectListener
import com.lorrenia.quasato.general.utils.GradeFormatter
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.stvideosdk.core.surface.SurfaceListener

class SongRecordFragment : MvpPageFragment<RecordController, RecordView>(), View.OnClickListener, BaseRecordCallback,
        PickSongPanel.Callback, RecordView, CollabRecommendGuideFragment.Listener, LyricSelectFragment.Callback,
        EffectListener, SurfaceListener {
    private val cameraSwitchButton: View by bindView(R.id.iv_camera_switchover_recorder_song_fragment_song_record)

    private val aspectRatioButton: View by bindView(R.id.iv_record_mode_recorder_song_fragment_song_record)

    private val ivProps: BaseRecordScaleAnimationImageView by bindView(R.id.iv_props_recorder_song_fragment_song_record)

    private val countDownButton: View by bindView(R.id.iv_count_down_recorder_song_fragment_song_record)

    private val chorusCoverButton: View by bindView(R.id.iv_video_chorus_cover_ratio_1_1_recorder_song_fragment_song_record)

    private val bottomLayout: View by bindView(R.id.fl_bottom_operator_area_recorder_song_fragment_song_record)

    private val closeButton: View by bindView(R.id.iv_close_recorder_song_fragment_song_record)

    private val loadingLyricLabel: View by bindView(R.id.tv_loading_lyric)

    private val earBackCheck: View by bindView(R.id.cb_ear_back)

    private var alertDialog: androidx.appcompat.app.c_2? = null

    private var dialogFragment: EffectDialogFragment? = null

    private var lyricController: com.lorrenia.recorder.recorderlib.ui.score.ScorePopup? = null

    private var correctAudioTipShown = false

    private var countDownController: com.lorrenia.recorder.recorderlib.ui.HeadphoneDialog? = null

    private var scoreFragment: RecordScoreAndGradeFragment? = null

    private var recordedDuration = 0L

    private var currentRatioMode = 2

    private var isFirstShowAudioTip = true

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Minimums from RecordTimeLimits are in seconds and endTimeMs is in milliseconds, hence the "*
     * 1000". A free-style chorus invite is checked against its own minimum before any other rule.
     */
    private fun checkRecordDuration() {
        val recordEndTime = presenter().endTimeMs
        if (presenter().recordInfo?.isFreeStyle() == true && presenter().recordInfo?.isChorusInvite() == true) {
            if (recordEndTime < RecordTimeLimits.freeStyleChorusInviteMinTimes() * 1000) {
                val tip = ResourceUtils.getString(R.string.recorderlib_duration_limit_tip, RecordTimeLimits.freeStyleChorusInviteMinTimes())
                bottomTip(tip)
            } else {
                showConfirmRecordDialog()
            }
        } else {
            when {
                // A chorus invite that is not free-style never reaches the confirm dialog from
                // here. It only shows the short-collab tip.
                presenter().recordInfo?.isChorusInvite() == true -> {
                    val tip = ResourceUtils.getString(R.string.recorderlib_collab_invite_short_tip)
                    bottomTip(tip)
                }
                presenter().recordInfo?.isSoloHook() == true && recordEndTime < RecordTimeLimits.soloHookRecordMinTimes() * 1000 -> {
                    val tip = ResourceUtils.getString(R.string.recorderlib_duration_limit_tip, RecordTimeLimits.soloHookRecordMinTimes())
                    bottomTip(tip)
                }
                // A solo hook at or past its own minimum is confirmed even when it is shorter than
                // the default minimum.
                presenter().recordInfo?.isSoloHook() == true || recordEndTime >= RecordTimeLimits.defaultRecordMinTimes() * 1000 -> {
                    showConfirmRecordDialog()
                }
                else -> {
                    val tip = ResourceUtils.getString(R.string.recorderlib_duration_limit_tip, RecordTimeLimits.defaultRecordMinTimes())
                    bottomTip(tip)
                }
            }
        }
    }

    /**
     * 显示提交弹窗
     */
    private fun showConfirmRecordDialog() {
        // Recording is stopped before the dialog opens. The negative button seeks back instead of
        // resuming in place.
        stopRecording()

        val dialogCallback = MaterialDialog.SingleButtonCallback { dialog, which ->
            if (which == DialogAction.POSITIVE) {
                showTip(this, "click")
                updateBottomBar(this)
            } else {
                seekRecordTo()
            }
        }
        RecordDialogs.showFinishRecordDialog(activity, dialogCallback)
    }

    private fun bottomTip(tip: String) {
        ToastUtils.showLong(tip)
    }

    /**
     * 显示评分结果页
     */
    private fun showScoreResult() {
        // When scoring is not needed, resources are released and no score page is shown.
        if (presenter().recordInfo?.getScoreModel()?.isNeedScore() != true) {
            releaseResources()
            return
        }
        var score = presenter().recordInfo?.getScoreModel()?.getMaxScore() ?: 0
        val userScore = presenter().recordInfo?.getScoreModel()?.getScore() ?: 0
        Logger.d("maxScore:::$score")
        // Guards against dividing by zero. The grade comes from the integer percentage of the
        // maximum, e.g. 45 of 60 gives 75.
        if (score > 0) {
            presenter().recordInfo?.getScoreModel()?.setGrade(GradeFormatter.getGrade(userScore * 100 / score))
        }
        val grade = presenter().recordInfo?.getScoreModel()?.getGrade() ?: 0
        // A grade at or below the grade of the stored limit skips the score page and releases
        // resources.
        if (grade <= GradeFormatter.getGradeLevel(UserPreferences.recordScoreGradeLimit)) {
            releaseResources()
            return
        }
        finishRecording2()
        restoreRecordControls()

        scoreFragment = RecordScoreAndGradeFragment()
        scoreFragment!!.setOnAnimFinishListener(object : RecordScoreAndGradeFragment.AnimFinishListener {
            override fun onAnimFinish() {
                // Only calls onLyricReady when no recording is active once the animation ends.
                if (!isRecordingActive(this@SongRecordFragment)) onLyricReady(this@SongRecordFragment)
            }
        })
        scoreFragment!!.setScore(userScore)
        // The grade is passed only when the lyric has sentences. A missing grade then falls back
        // to 2.
        if (!presenter().recordInfo?.getLyricInfo()?.getInfo()?.getSmLyricSentBeanList().isNullOrEmpty()) {
            scoreFragment!!.setGrade(presenter().recordInfo?.getScoreModel()?.getGrade() ?: 2)
        }
        val backBitmap = BitmapUtils.takeScreenshot(activity)
        if (backBitmap != null) {
            scoreFragment!!.setBackgroundBitmap(backBitmap)
        }
        if (presenter().isVideoMode()) {
            hideScoreViews()
        }
        childFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fragment_alpha_enter, R.anim.fragment_alpha_exit, R.anim.fragment_alpha_enter, R.anim.fragment_alpha_exit)
                .b(R.id.rl_root_recorder_song_fragment_song_record, scoreFragment!!, RecordScoreAndGradeFragment::class.java.simpleName)
                .d()
    }

    private fun restoreRecordControls() {
        getMenuTextView().visibility = View.VISIBLE
        getShareView().visibility = View.VISIBLE
        getSaveView().visibility = View.VISIBLE
        getEditView().visibility = View.VISIBLE
        // Acts only while the effect dialog is showing or visible. Its effect callback is cleared
        // before bK_ is called.
        if (dialogFragment?.dialog?.isShowing == true || dialogFragment?.isVisible == true) {
            dialogFragment?.setEffectCallback(null)
            dialogFragment?.bK_()
        }
    }

    private fun replayBgm() {
        presenter().stopRecord()
        stopRecording()
        // Seeks to one millisecond before the BGM segment end, relative to its start. For example,
        // start 10000 and end 70000 give 59999.
        presenter().seek((presenter().recordInfo?.getAudioInfo()?.getAudioBGM()?.endTime
                ?: -1L) - (presenter().recordInfo?.getAudioInfo()?.getAudioBGM()?.startTime
                ?: 0L) - 1, 0)

        presenter().startPlay()
    }

    private fun seekToLyricStart() {
        presenter().pauseRecord()
        cancelLyricStart()
        // The recorded length is kept before the delayed jump to the lyric start time.
        recordedDuration = presenter().endTimeMs
        ThreadUtils.postDelayed(Runnable {
            setRecordTime(this, presenter().recordInfo?.getLyricInfo()?.getStartTime()
                    ?: 0L)
        }, 100)
    }

    private fun showStoppedState() {
        getLyricView().setState(2)
        getLyricView().stop()
        // A solo hook keeps its lyric position. Other modes scroll back to the first line.
        if (presenter().recordInfo?.isSoloHook() != true) {
            getLyricView().scrollToStart()
        }
        presenter().resetRecord()
        cancelLyricStart()
        scheduleLyricStart()
        resetScoreProgress()
        updatePlayButton()
        setControlsVisible(true)
        getAspectRatioMode().reset()
    }

    override fun onSelectPlayer(player: Int) {
        Logger.d("onSelectPlayer: $player")
        EventLogger.getInstance().click("recording", RecordStatsReporter.SELECT_PLAYER, pageSource, mapOf("song_id" to presenter().recordInfo?.getMediaInfo()?.getSongId()))
        RecorderUtils.dismissDialogs(childFragmentManager)
        presenter().selectPlayer(player)
        // The countdown path runs only when it is enabled and its duration is positive. Otherwise
        // recording resumes at once.
        if (presenter().isCountDownEnabled() && presenter().getCountDownDuration() > 0) {
            startAudioRecord()
        } else {
            resumeRecord()
        }
    }

    override fun onRecordInterrupted() {
        // Every button of the interrupted dialog clears the recording flag and closes the child
        // dialogs.
        val dialogCallback = MaterialDialog.SingleButtonCallback { dialog, which ->
            getAudioStateListener()?.setRecording(false)
            RecorderUtils.dismissDialogs(childFragmentManager)
        }
        RecordDialogs.showInterruptedDialog(activity, dialogCallback)
        // Runs right after the dialog is shown, without waiting for a button.
        stopRecordingIfActive()
    }

    override fun onEffectNotAvailable(notAvailableEffect: AudioEffectType, correctEffect: AudioEffectType) {
        ToastUtils.showToast(ResourceUtils.getString(R.string.recorderlib_recording_effect_not_available, notAvailableEffect.name))
        // Makes the effect dialog show the substitute effect. Nothing changes when no effect
        // dialog exists.
        dialogFragment?.applyEffect(correctEffect)
    }

    override fun onPathChanged(iconUrl: String?) {
        // A null or empty URL falls back to the bundled props icon.
        if (iconUrl.isNullOrEmpty()) {
            ivProps.setImageResource(R.drawable.baserecord_icon_shoot_props)
        } else {
            GlideApp.with(this).load(iconUrl).into(ivProps)
        }
    }

    private fun resetScoreProgress() {
        presenter().setScore(0)
        getScoreView()?.setProgress(0)
    }

    /**
     * 切換W:H
     */
    private fun toggleAspectRatio() {
        presenter().switchRatioMode()
        // Only modes 0 and 1 update the views. Any other value leaves them as they are.
        if (presenter().getRatioMode() == 0) {
            getShadowView().visibility = View.GONE
            getDividerView().visibility = View.GONE
            getPlayButton().setImageResource(R.drawable.baserecord_icon_shoot_ratio_9_16)
        } else if (presenter().getRatioMode() == 1) {
            getShadowView().visibility = View.VISIBLE
            getDividerView().visibility = View.VISIBLE
            getPlayButton().setImageResource(R.drawable.baserecord_icon_shoot_ratio_1_1)
        }
    }

    private fun stopRecordingIfActive() {
        // Does nothing unless checkChorusReady() returns true.
        if (!checkChorusReady()) return
        presenter().cancelRecord()
        onRecordCanceled()
    }

    companion object {
        /**
         * Held in the companion, so every instance of this fragment shares one value.
         */
        private var pageSource = ""
    }

}

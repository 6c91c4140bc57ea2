package com.lorrenia.recorder.recorderlib.record.fragment

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.baserecord.callback.RecordToolsView
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.framework.view.FadingEdgeLayout
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.recorder.recorderlib.fragment.EffectDialogFragment
import com.lorrenia.recorder.recorderlib.fragment.LyricEffectDialogFragment
import com.lorrenia.recorder.recorderlib.picksong.ui.PickSongFragment
import com.lorrenia.recorder.recorderlib.record.RecordPresenter
import com.lorrenia.recorder.recorderlib.record.RecordView
import com.lorrenia.recorder.recorderlib.ui.HeadphoneDialog
import com.lorrenia.recorderinterfacelib.listener.AudioStateListener
import com.lorrenia.quasato.controller.RecordController
import com.lorrenia.quasato.general.fragment.CollabRecommendGuideFragment
import com.lorrenia.quasato.general.recorder.LyricSelectFragment
import com.lorrenia.quasato.general.recorder.callback.RecorderStateListener
import com.lorrenia.stvideosdk.core.surface.SurfaceCallback
import com.lorrenia.recorder.recorderlib.R

class SongRecordFragment : MvpPageFragment<RecordPresenter, RecordView>(), View.OnClickListener, RecordToolsView, PickSongFragment.PickSongCallback, RecordView, CollabRecommendGuideFragment.Listener, LyricSelectFragment.LyricSelectListener, RecorderStateListener, SurfaceCallback {
    private val bottomOperatorArea by bindView<LinearLayout>(R.id.fl_bottom_operator_area_recorder_song_fragment_song_record)
    private val lyricLayoutView by bindView<FadingEdgeLayout>(R.id.fel_lyric_recorder_song_fragment_song_record)
    private val loadingLyricView by bindView<TextView>(R.id.tv_loading_lyric)
    private val flashIcon by bindView<ImageView>(R.id.iv_flash_recorder_song_fragment_song_record)
    private val beautyGroup by bindView<LinearLayout>(R.id.ll_beauty_recorder_song_fragment_song_record)
    private val filterIcon by bindView<ImageView>(R.id.iv_filter_recorder_song_fragment_song_record)
    private val countDownGroup by bindView<LinearLayout>(R.id.ll_count_down_recorder_song_fragment_song_record)
    private val countDownIcon by bindView<ImageView>(R.id.iv_count_down_recorder_song_fragment_song_record)
    private val ratioSwitchGroup by bindView<LinearLayout>(R.id.ll_ratio_swtich_recorder_song_fragment_song_record)
    private val ratioSwitchIcon by bindView<ImageView>(R.id.iv_ratio_swtich_recorder_song_fragment_song_record)
    private val recordModeIcon by bindView<ImageView>(R.id.iv_record_mode_recorder_song_fragment_song_record)
    private val doneIcon by bindView<ImageView>(R.id.iv_done_recorder_song_fragment_song_record)
    private val recordTimeGroup by bindView<LinearLayout>(R.id.ll_record_time)
    private val recordTimeIndicator by bindView<View>(R.id.record_time_indicator)
    private var hasMembers: Boolean = false
    private var dialogFragment: EffectDialogFragment? = null
    private var isChorusEnabled: Boolean = false
    private var audioGuideEnabled: Boolean = false
    private lateinit var tvRestart: TextView
    private var correctAudioTipShown: Boolean = false
    private var countDownController: HeadphoneDialog? = null
    /**
     * 记录耳机监听状态
     */
    private var hasPlugHeadphone: Boolean = false
    private var hasPreviewSurface: Boolean = false
    private var recordCallback: AudioStateListener? = null
    private var pickSongFragment: PickSongFragment? = null
    private var recordedDuration: Long = 0
    private val countDownPointRunnable = Runnable {
        countDownPoint.start(4000L)
    }
    private var aspectRatioMode: Int = 2
    private var isFirstShow: Boolean = true
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * 更新本地录制视图
     */
    private fun updateRecordViews(canUndo: Boolean) {
        if (canUndo) {
            // Flash stays hidden while the presenter is paused.
            if (presenter().isPaused) {
                flashLayout.visibility = View.GONE
            } else {
                flashLayout.visibility = View.VISIBLE
            }
            countDownLayout.visibility = View.VISIBLE
            onVolumeChanged(presenter().cameraId)
            filterLayout.visibility = View.VISIBLE
            beautyLayout.visibility = View.VISIBLE
            toolButton.visibility = View.VISIBLE
            // The ratio switch stays hidden for video chorus joins or when the preference disables
            // it.
            if (presenter().recordInfo?.isVideoChorusJoin == true || AppPreferences.AppPrefs.disableRecordRatio_9_162) {
                recordLayout.visibility = View.GONE
            } else {
                recordLayout.visibility = View.VISIBLE
            }
            // INVISIBLE keeps the lyric area's space in the layout when there is no lyric info.
            lyricLayoutView.visibility = if (presenter().recordInfo?.lyricInfo?.info != null) View.VISIBLE else View.INVISIBLE
        } else {
            flashLayout.visibility = View.GONE
            countDownLayout.visibility = View.GONE
            filterLayout.visibility = View.GONE
            beautyLayout.visibility = View.GONE
            recordLayout.visibility = View.GONE
            toolButton.visibility = View.GONE
        }
        // Runs after the visibility changes so the lyric height matches the current undo and
        // recording state.
        updateLyricLayoutParams()
    }
    /**
     * 更新视图状态
     */
    private fun switchRecordingViews(recording: Boolean) {
        Logger.log("switchRecodingViews: $recording")
        if (recording) {
            // 正在录制中
            cameraSwitchView.visibility = View.GONE
            flashLayout.visibility = View.GONE
            filterLayout.visibility = View.GONE
            beautyLayout.visibility = View.GONE
            countDownLayout.visibility = View.GONE
            recordLayout.visibility = View.GONE
            toolButton.visibility = View.GONE
            filterScrollView.visibility = View.GONE
            hideTips()
            updateTopIconState()
            agreementView.visibility = View.VISIBLE
            lyricLayoutView.visibility = View.VISIBLE
            updateScoreViews()
            bottomBar.visibility = View.GONE
            updateScoreView()
        } else {
            updateTopIconState()
            if (presenter().canUndo()) {
                cameraSwitchView.visibility = View.VISIBLE
                if (presenter().isPaused) {
                    flashLayout.visibility = View.GONE
                } else {
                    flashLayout.visibility = View.VISIBLE
                }
                filterLayout.visibility = View.VISIBLE
                beautyLayout.visibility = View.VISIBLE
                countDownLayout.visibility = View.VISIBLE
                toolButton.visibility = View.VISIBLE
                filterScrollView.visibility = View.VISIBLE
            }
            if (!presenter().isRecording()) {
                hideScoreViews()
                bottomBar.visibility = View.VISIBLE
                scoreView?.visibility = View.GONE
                if (presenter().canUndo()) {
                    // Same ratio-switch rule as in updateRecordViews.
                    recordLayout.visibility = if (presenter().recordInfo?.isVideoChorusJoin == true || AppPreferences.AppPrefs.disableRecordRatio_9_162) View.GONE else View.VISIBLE
                } else {
                    updateLyricPlaceholder()
                }
            } else {
                recordIndicator.visibility = View.VISIBLE
                agreementView.visibility = View.VISIBLE
                lyricLayoutView.visibility = View.VISIBLE
                updateScoreViews()
                bottomBar.visibility = View.GONE
                val scoreModel = presenter().recordInfo?.scoreModel
                // Without scoring, the bottom bar is shown again while recording, replacing the
                // GONE set just above.
                if (scoreModel != null && scoreModel.isNeedScore) {
                    scoreView?.visibility = View.VISIBLE
                    indicatorView.visibility = View.VISIBLE
                } else {
                    bottomBar.visibility = View.VISIBLE
                    indicatorView.visibility = View.GONE
                }
                recordLayout.visibility = View.GONE
                tvRestart.visibility = View.VISIBLE
                hideTips()
            }
        }

        updateLyricLayoutParams()
    }
    /**
     * 控制显示控件
     */
    private fun setControlsVisible(visible: Boolean) {
        if (visible) {
            cameraSwitchView.visibility = View.VISIBLE
            // The bottom bar stays hidden while recording is running.
            if (!presenter().isRecording())
                bottomBar.visibility = View.VISIBLE
            chorusButton.visibility = View.VISIBLE
            if (!AppPreferences.AppPrefs.disableRecordRatio_9_162) {
                recordLayout.visibility = View.VISIBLE
            }
            playButton.visibility = View.VISIBLE
            shareView.visibility = View.VISIBLE
            saveView.visibility = View.VISIBLE
            // Runs last, so its per-state rules override the visibility set above; with nothing to
            // undo, recordLayout ends up GONE.
            updateRecordViews(presenter().canUndo())
        } else {
            cameraSwitchView.visibility = View.GONE
            bottomBar.visibility = View.INVISIBLE
            chorusButton.visibility = View.INVISIBLE
            recordLayout.visibility = View.INVISIBLE
            playButton.visibility = View.INVISIBLE
            shareView.visibility = View.INVISIBLE
            saveView.visibility = View.INVISIBLE
            flashLayout.visibility = View.INVISIBLE
            filterLayout.visibility = View.GONE
            beautyLayout.visibility = View.GONE
            countDownLayout.visibility = View.GONE
            // Assigned after the INVISIBLE above, so recordLayout ends as GONE.
            recordLayout.visibility = View.GONE
            toolButton.visibility = View.GONE
            if (presenter().canUndo()) {
                // With something to undo the lyrics are always hidden; otherwise they show only
                // when lyric info exists.
                lyricLayoutView.visibility = View.INVISIBLE
            } else {
                lyricLayoutView.visibility = if (presenter().recordInfo?.lyricInfo?.info != null) View.VISIBLE else View.INVISIBLE
            }
        }
    }
    /**
     * 更新歌词区域的高度
     */
    private fun updateLyricLayoutParams() {
        // The cast requires the lyric view's parent to be a LinearLayout; any other parent throws
        // ClassCastException here. The height is 100 dp only when there is something to undo and
        // recording is running; every other state fills the parent.
        val params = lyricLayoutView.layoutParams as LinearLayout.LayoutParams
        val canUndo = presenter().canUndo()
        if (canUndo) {
            if (presenter().isRecording())
                params.height = DensityUtils.dp2px(100f)
            else
                params.height = LinearLayout.LayoutParams.MATCH_PARENT
        } else {
            params.height = LinearLayout.LayoutParams.MATCH_PARENT
        }
        lyricLayoutView.layoutParams = params
    }
    /**
     * 控制延时倒计时
     */
    private fun setCountDownEnabled(enabled: Boolean) {
        // Toggles only closeView.
        closeView.isEnabled = enabled
    }
    /**
     * 重录按钮的enable状态
     */
    private fun setRestartEnabled(enabled: Boolean) {
        tvRestart.isEnabled = enabled
    }
    /**
     * 隐藏倒计时View
     */
    private fun hideCountDownView() {
        // Acts only while the timer is visible, so repeated calls do not re-show controls or
        // re-enable the close view again.
        if (countDownTimer.getVisibility() == View.VISIBLE) {
            countDownTimer.setVisibility(View.GONE)
            setCountDownEnabled(true)
            setControlsVisible(true)
        }
    }
    /**
     * 更新分数信息
     */
    private fun updateScoreViews() {
        val scoreModel = presenter().recordInfo?.scoreModel
        if (scoreModel == null || !scoreModel.isNeedScore) {
            // 不支持显示分数
            intonationView.visibility = View.GONE
            effectIcon.visibility = View.GONE
        } else {
            // intonationView appears only while isFirstShow is true; effectIcon follows the score
            // flag alone.
            if (isFirstShow)
                intonationView.visibility = View.VISIBLE
            effectIcon.visibility = View.VISIBLE
        }
    }
    /**
     * 隐藏分数信息
     */
    private fun hideScoreViews() {
        intonationView.visibility = View.GONE
        effectIcon.visibility = View.GONE
    }
    /**
     * 更新顶部按钮状态
     */
    private fun updateTopIconState() {
        val hasAny = presenter().hasAudio()
        if (!presenter().isRecording()) {
            backgroundImage.setVisibility(View.GONE)
        } else {
            backgroundImage.setVisibility(View.VISIBLE)
        }
        // Dimmed to half opacity once the presenter reports audio.
        backgroundImage.setAlpha(if (hasAny) 0.5f else 1f)
    }
    /**
     * 检查耳机状态
     */
    private fun checkIOStatus(): Boolean {
        Logger2.log(TAG, "checkResetIOStatus()--->hasSetPlugHeadPhoneStatus = $hasPlugHeadphone，hasHeadphones = ${presenter().recordInfo?.audioInfo?.isPlugHeadphone}")
        // 没有音频信息时也重新设置
        if (hasPlugHeadphone != presenter().recordInfo?.audioInfo?.isPlugHeadphone) {
            // Null audio info is stored as false.
            hasPlugHeadphone = presenter().recordInfo?.audioInfo?.isPlugHeadphone ?: false
            presenter().enableEffects()
        }
        Logger2.log(TAG, "checkResetIOStatus()--->out")

        // Always returns true; the result cannot tell a caller whether the headphone state
        // changed.
        return true
    }
    /**
     * 获取媒体类型
     */
    private fun getMediaType(): String {
        // Falls back to an empty string when the record info or its media type string is null.
        return presenter().recordInfo?.getMediaTypeString() ?: ""
    }
    /**
     * 更新按钮透明度
     */
    private fun updateBeautyAlpha() {
        // Half opacity when initRecorder returns false; initRecorder is called each time the alpha
        // is updated.
        saveView.setAlpha(if (presenter().initRecorder(context)) 1f else 0.5f)
    }
    /**
     * 更新合唱按钮
     */
    private fun updateChorusAlpha(hasAudio: Boolean) {
        // Solo hook and chorus join are always dimmed, whatever hasAudio says.
        if (presenter().recordInfo?.isSoloHook == true || presenter().recordInfo?.isChorusJoin == true) {
            chorusButton.alpha = 0.5f
        } else {
            chorusButton.alpha = if (hasAudio) 1f else 0.5f
        }
    }
    /**
     * 设置结果回调
     */
    private fun setRecordController(recordController: RecordController?) {
        // A null controller leaves the presenter unchanged and shows the retry dialog instead.
        if (recordController != null) {
            presenter().setRecordController(recordController)
        } else {
            showRetryDialog()
        }
    }
    /**
     * 显示选歌界面
     */
    private fun showPickSongFragment() {
        val recordInfo = presenter().recordInfo
        // Chorus joins return before the controls are hidden, so the screen is left as it was.
        if (recordInfo != null && recordInfo.isChorusJoin) {
            return
        }
        // One picker instance is reused until hidePickSongFragment clears it; the next show then
        // creates a new one.
        if (pickSongFragment == null) {
            pickSongFragment = PickSongFragment.newInstance(this)
        }
        pickSongFragment?.let { fragment ->
            childFragmentManager.a().b(R.id.lyt_choose_container, fragment).d()
            recordCallback?.onPickSongShow()
        }
        // Hiding the picker later re-enables the close view but does not restore these controls.
        setControlsVisible(false)
        setCountDownEnabled(false)
    }
    /**
     * 隐藏选歌界面
     */
    private fun hidePickSongFragment() {
        pickSongFragment?.let { fragment ->
            childFragmentManager.a().a(fragment).d()
            recordCallback?.onPickSongHide()
            pickSongFragment = null
        }
        // Runs even when no picker was showing, so the close view is always re-enabled here.
        setCountDownEnabled(true)
    }
    /**
     * 判断是否允许录音
     */
    private fun isRecordingAllowed(): Boolean {
        val plugIn = presenter().recordInfo?.audioInfo?.isPlugHeadphone ?: false
        // Null audio info counts as no headphone. All three conditions must hold; because &&
        // short-circuits, initRecorder is not called when a headphone is plugged in and is called
        // on every other check.
        return !plugIn && presenter().initRecorder(context) && audioGuideEnabled
    }
    /**
     * 显示特效对话框
     */
    private fun showTipDialog(message: String? = null, isChorusEnabled: Boolean = false) {
        // Kept on the fragment so onDialogDismiss can read it later; each call overwrites it, so
        // the dismiss handler sees only the most recent value.
        this.isChorusEnabled = isChorusEnabled
        var fragment = dialogFragment
        if (fragment == null) {
            fragment = EffectDialogFragment.newInstance()
            dialogFragment = fragment
        }
        if (!message.isNullOrEmpty()) {
            dialogFragment?.setMessage(message)
        }
        // The message is set before this check, so a dialog that is already showing still gets the
        // new text; the check only keeps the single cached instance from being shown twice.
        if (dialogFragment?.isAdded == true || dialogFragment?.isVisible == true) return

        dialogFragment?.showAllowingStateLoss(childFragmentManager, null)
    }
    /**
     * 设置特效对话框监听事件
     */
    private fun setTipDialogListener() {
        // Does nothing until showTipDialog has created the dialog; the listener is attached only
        // if the instance already exists.
        val fragment = dialogFragment ?: return
        fragment.setListener(object : EffectDialogFragment.EffectDialogListener {
            override fun onDialogShow() {
                setDisplayed(false)
            }

            override fun onDialogDismiss() {
                setDisplayed(true)
                setSoloMode(presenter().isPlaying)
                if (isChorusEnabled) {
                    // resetRecordState runs only when the last showTipDialog call passed
                    // isChorusEnabled = true; chorus mode is switched off on every dismiss
                    // regardless.
                    resetRecordState()
                }
                setChorusMode(false)
            }
        })
    }
    /**
     * 显示歌词选择对话框
     */
    private fun showLyricSelectDialog() {
        val dialog = LyricEffectDialogFragment.newInstance()
        dialog.showAllowingStateLoss(childFragmentManager, dialog.tag)
    }
    /**
     * 设置歌词选择对话框监听事件
     */
    private fun setLyricSelectListener(dialog: LyricEffectDialogFragment) {
        dialog
            .setListener(object : LyricEffectDialogFragment.LyricEffectDialogListener {
                override fun onDialogShow() {
                    setDisplayed(false)
                }

                override fun onDialogDismiss() {
                    setDisplayed(true)
                    setSoloMode(presenter().isPlaying)
                }
            })
    }
}

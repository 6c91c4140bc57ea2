package com.lorrenia.recorder.recorderlib.record.fragment

import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import com.afollestad.materialdialogs.MaterialDialog
import com.lorrenia.baserecord.callback.RecordEngineCallback
import com.lorrenia.baserecord.callback.RecordToolsView
import com.lorrenia.baserecord.view.RecordFilterDialog
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.AppUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindOptionalView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.isContextValid
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorder.recorderlib.RecorderNavigator
import com.lorrenia.recorder.recorderlib.fragment.RecordScoreAndGradeFragment
import com.lorrenia.recorder.recorderlib.picksong.ui.PickSongFragment
import com.lorrenia.recorder.recorderlib.record.RecordController
import com.lorrenia.recorder.recorderlib.record.RecordView
import com.lorrenia.recorder.recorderlib.ui.HeadphoneDialog
import com.lorrenia.recorder.recorderlib.ui.RecordErrorDialog
import com.lorrenia.recorder.recorderlib.ui.score.ScorePopup
import com.lorrenia.recorder.recorderlib.ui.view.RecordScoreView
import com.lorrenia.recorder.recorderlib.util.FeedbackUtils
import com.lorrenia.recorder.recorderlib.util.FragmentStackUtils
import com.lorrenia.recorderinterfacelib.RecorderRouter
import com.lorrenia.quasato.audio.effect.AudioEffectType
import com.lorrenia.quasato.general.fragment.CollabRecommendGuideFragment
import com.lorrenia.quasato.general.fragment.RecordingPermissionFragment
import com.lorrenia.quasato.general.recorder.LyricSelectFragment
import com.lorrenia.quasato.general.recorder.data.SMRecordDataUtils
import com.lorrenia.quasato.general.recorder.callback.RecorderStateListener
import com.lorrenia.quasato.general.util.DialogUtils
import com.lorrenia.quasato.general.util.ListDialogUtils
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.stvideosdk.core.surface.SurfaceCallback

/**
 * Record page fragment. It routes engine, picker, lyric and permission callbacks to the
 * RecordController presenter and owns the dialogs and child fragments shown over the recording.
 */
class SongRecordFragment : MvpPageFragment<RecordController, RecordView>(), View.OnClickListener, RecordToolsView, PickSongFragment.PickSongCallback, RecordView, CollabRecommendGuideFragment.Listener, LyricSelectFragment.LyricSelectListener, RecorderStateListener, SurfaceCallback {

    private var pickSongFragment: PickSongFragment? = null
    private var previewProvider: RecordEngineCallback? = null
    private var scoreFragment: RecordScoreAndGradeFragment? = null
    private var errorDialog: AlertDialog? = null
    private var hasMembers = false
    private val chorusUserTip: TextView by bindView(R.id.tv_chorus_user_tip_recorder_song_fragment_song_record)
    private val chooseMusicLayout: View by bindView(R.id.ll_choose_music_recorder_song_fragment_song_record)
    private val loadingLyricText: TextView by bindView(R.id.tv_loading_lyric)
    private val filterButton: ImageView by bindView(R.id.iv_filter_recorder_song_fragment_song_record)
    private val bottomOperatorArea: View by bindView(R.id.fl_bottom_operator_area_recorder_song_fragment_song_record)
    private val countDownIcon: ImageView by bindView(R.id.iv_count_down_recorder_song_fragment_song_record)
    private val scoreAndGradeView: RecordScoreView? by bindOptionalView(R.id.rsv_score_and_grade_recorder_song_fragment_song_record)
    private val doneButton: ImageView by bindView(R.id.iv_done_recorder_song_fragment_song_record)

    private var countDownController: HeadphoneDialog? = null
    private val earBackCheckBox: CheckBox by bindView(R.id.cb_ear_back)
    private var correctAudioTipShown = false
    private var permissionFragment: RecordingPermissionFragment? = null

    private var lyricController: ScorePopup? = null

    /**
     * Back handling, checked in priority order. Permission overlay first, then the score fragment,
     * overlays, the back stack and the song picker. Only after all of these does it decide between
     * the exit prompt and finishing.
     */
    override fun resumeRecord() {

        // While the permission fragment is attached, back only stops the preview. Nothing is
        // popped and the page stays open.
        if (permissionFragment != null && permissionFragment!!.isAdded) {
            dismissAudioControl()
            return
        }
        // While the score and grade fragment is attached, back is ignored entirely.
        if (scoreFragment != null && scoreFragment!!.isAdded) {
            return
        }

        if (FragmentStackUtils.hasOverlayFragment(childFragmentManager)) {
            closeOverlayFragment()
        } else {
            val fm = childFragmentManager
            if (fm.backStackEntryCount != 0) {
                // the filter dialog may consume the back press itself
                val dialog = fm.findFragmentByTag(RecordFilterDialog::class.java.simpleName)
                if (dialog is RecordFilterDialog && dialog.handleBackPressed()) {
                    return
                }
                // Pops the filter dialog entry and everything stacked above it in one step.
                fm.popBackStack(RecordFilterDialog::class.java.simpleName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            } else {
                if (pickSongFragment != null) {
                    onCloseClicked()
                    return
                }
                // With recorded progress the user is asked before leaving. Without progress the
                // page finishes at once.
                if (presenter().hasRecordProgress()) {
                    stopRecording()
                    pauseRecording()
                    showExitConfirmDialog()
                } else {
                    finishRecording()
                }
            }
        }
    }

    override fun onActionClick() {
        EventLogger.getInstance().recordClick(getPageName(), "duet_list", null, mapOf("song_id" to presenter().getSongRecordInfo()?.mediaInfo?.songId))
        RecorderRouter.openDuetList(context, presenter().getSongRecordInfo()?.mediaInfo?.songId, presenter().getSongRecordInfo()?.mediaInfo?.songName)
        finishRecording()
    }

    private fun showExitConfirmDialog() {
        // Item indexes must match the order of recorderlib_record_confirm_exit: 0 cancels, 1
        // closes. The cancel listener is empty, so dismissing only hides the list and the
        // recording stays paused.
        val dialog = ListDialogUtils.create(context, null, ResourceUtils.getStringArray(R.array.recorderlib_record_confirm_exit), DialogInterface.OnClickListener { _, i ->
            when (i) {
                0 -> onCancel()
                1 -> onClose()
            }
        }, DialogInterface.OnCancelListener { })
        // The dialog is only shown while the activity is alive, because showing a window on a
        // finishing activity fails.
        if (ActivityUtils.isActivityAlive(activity)) {
            dialog?.setCanceledOnTouchOutside(true)
            dialog?.show()
        }
    }

    private fun showRetryDialog(errorCode: Int = -1) {
        if (ActivityUtils.isActivityAlive(activity) && isAdded) {
            errorDialog?.dismiss()
            val dialog = RecordErrorDialog.create(context, DialogInterface.OnClickListener { _, _ ->
                //点击才退出
                finishRecording()
            })
            dialog?.show()
        }
    }

    /**
     * 弹出 dialog 允许吐槽歌词
     */
    private fun showLyricErrorFeedbackDialog() {
        if (ActivityUtils.isActivityAlive(activity)) {
            if (!isAdded) return
            // A null context returns without showing anything.
            val builder = MaterialDialog.Builder(context ?: return)
            builder.b(ResourceUtils.getString(R.string.recorderlib_sm_record_songs_lyric_error_feedback_dialog_msg))
            builder.d(ResourceUtils.getString(R.string.recorderlib_dialog_cancel))
            builder.c(ResourceUtils.getString(R.string.recorderlib_feedback))
            // Both buttons end by finishing the page. The feedback button first sends a report
            // titled "<feedback> - <song issue> - <app name> - Android - <version name>" with the
            // song info.
            builder.b(MaterialDialog.SingleButtonCallback { _, _ -> finishRecording() })
            builder.a(MaterialDialog.SingleButtonCallback { _, _ ->
                val title = ResourceUtils.getString(R.string.recorderlib_feedback) + " - " +
                        ResourceUtils.getString(R.string.recorderlib_sm_song_issue) + " - " +
                        ResourceUtils.getString(R.string.app_name) + " - Android - " +
                        AppUtils.getVersionName()
                DialogUtils.sendFeedback(activity, title, FeedbackUtils.buildSongInfo(presenter().getSongRecordInfo()?.mediaInfo))
                finishRecording()
            })
            builder.c()
        }
    }

    private fun showErrorDialog() {
        // Any previous error dialog is dismissed first, even when no new one can be shown.
        errorDialog?.dismiss()
        if (ActivityUtils.isActivityAlive(activity) && isAdded) {
            errorDialog = DialogUtils.createErrorDialog(context, DialogInterface.OnClickListener { _, _ ->
                //点击才退出
                finishRecording()
            })
            errorDialog?.show()
        }
    }

    /**
     * Order matters here. The preview and the record are stopped and the recorder released before
     * its cache is cleared. The navigator is told only after the activity is asked to finish.
     */
    private fun finishRecording() {
        dismissAudioControl()
        presenter().stopRecord()
        presenter().releaseRecorder()
        presenter().clearRecordCache()
        activity?.finish()
        RecorderNavigator.onRecordPageClosed(context)
    }

    private fun showRecordingPermission() {
        // At most one permission fragment is created; later calls return while the field is set.
        permissionFragment?.also {
            return
        }

        val fragment = RecordingPermissionFragment()
        fragment.listener = object : RecordingPermissionFragment.OnPermissionActionListener {
            override fun onConfirm() {
                presenter().onRecordPermissionConfirmed()
            }

            override fun onCancel() {
                hideRecordingPermission()
            }
        }
        if (!fragment.isAdded) {
            childFragmentManager.beginTransaction()
                    .add(R.id.rl_root_recorder_song_fragment_song_record, fragment)
                    .d()
        }
        // Recording is enabled while the permission fragment is shown and disabled again when it
        // is removed.
        previewProvider?.setRecordingEnabled(true)
        permissionFragment = fragment
    }

    private fun hideRecordingPermission() {
        permissionFragment?.also {
            childFragmentManager.beginTransaction()
                    .remove(it)
                    .d()
            previewProvider?.setRecordingEnabled(false)
        }
    }

    /**
     * 插着耳机时改为提示音效，否则弹出耳机提示
     */
    private fun showHeadsetTip() {
        // The headset tip appears at most once per fragment. The flag is set only when the dialog
        // was actually shown.
        if (correctAudioTipShown) {
            return
        }
        if (presenter().getSongRecordInfo()?.mediaInfo == null) {
            return
        }
        // With headphones plugged in, the effect guide replaces the headphone dialog.
        if (presenter().getSongRecordInfo()?.audioInfo?.isPlugHeadphone() == true) {
            showEffectGuideTip()
            return
        }
        // The dialog is created lazily and reused. Dismissing it refreshes the score view.
        if (countDownController == null) {
            countDownController = HeadphoneDialog(context)
            countDownController?.setOnDismissListener { updateScoreView() }
        }
        if (ActivityUtils.isActivityAlive(activity) && countDownController?.isShowing == false) {
            // The correct-audio message is used only for songs that support it; otherwise the
            // dialog keeps its default text.
            if (presenter().getSongRecordInfo()?.mediaInfo?.song?.isSupoortCorrectAudio() == true) {
                countDownController?.setTipMessage(ResourceUtils.getString(R.string.recorderlib_recording_headset_dialog_msg_correct))
            }
            countDownController?.show()
            correctAudioTipShown = true
        }
    }

    private fun showFilterGuideTip() {
        // Shown once per install, never for chorus joins or solo hooks, and only while the camera
        // switch is visible.
        if (AppPreferences.isFilterGuideShown()) {
            return
        }
        if (presenter().getSongRecordInfo()?.isChorusJoin == true) {
            return
        }
        if (presenter().getSongRecordInfo()?.isSoloHook != true && isContextValid(context)
                && cameraSwitchView.visibility == View.VISIBLE) {
            val popup = FilterGuidePopup(context)
            // Posted so the popup anchors after layout. The preference is set only once the popup
            // is actually shown.
            editView.post {
                popup.showAt(cameraSwitchView)
                AppPreferences.setFilterGuideShown(true)
            }
            // hide the guide again after four seconds
            editView.postDelayed({
                if (isContextValid(context) && popup.isShowing) {
                    popup.dismiss()
                }
            }, 4000L)
        }
    }

    /**
     * The effect guide takes precedence. The filter guide is tried only when the effect guide is
     * not needed, so one call shows at most one guide.
     */
    private fun showEffectGuideTip() {
        val needEffectGuide = presenter().getSongRecordInfo()?.mediaInfo != null &&
                AppPreferences.isMicrophoneEffectEnabled() &&
                !AppPreferences.isMicrophoneEffectGuideShown()
        if (needEffectGuide) {
            showFeatureGuide("microphone_effect", true)
            AppPreferences.setMicrophoneEffectGuideShown(true)
        } else {
            showFilterGuideTip()
        }
    }

    private fun dismissAudioControl() {
        previewProvider?.stopPreview()
    }

    private fun isUsingCorrectAudio(): Boolean {
        // Correct audio counts as in use only when headphone mixing is enabled and the
        // correct-audio setting is on.
        if (isHeadphoneMixEnabled()) {
            if (SMRecordDataUtils.get().isCorrectAudioOn()) {
                return true
            }
        }
        return false
    }

    private fun isHeadphoneMixEnabled(): Boolean {
        // Missing song or audio info yields false. Mixing also needs headphones plugged in, the
        // mix switch on and mixing not blocked.
        return presenter().getSongRecordInfo()?.audioInfo?.let {
            it.isPlugHeadphone() && SMRecordDataUtils.get().isHeadphoneMixOn() && !SMRecordDataUtils.get().isHeadphoneMixBlocked()
        } ?: false
    }

    private fun passAudioToRecord(effect: AudioEffectType) {
        presenter().setAudioEffect(effect)
    }

    private fun updateScoreView() {
        // A null score model counts as scoring disabled.
        if (presenter().getSongRecordInfo()?.scoreModel?.isNeedScore == true) {
            // The score view is optional, so layouts without it skip this step.
            scoreAndGradeView?.also {
                it.visibility = View.VISIBLE
                it.setAvatar(UserManager.getCurrentUser()?.avatar)
                it.setMaxProgress(presenter().getScoreMaxProgress())
            }
            lyricController?.onScoreEnabled()
            indicatorView.visibility = View.VISIBLE
        } else {
            scoreAndGradeView?.visibility = View.GONE
            lyricController?.onScoreDisabled()
            bottomBar.visibility = View.VISIBLE
            indicatorView.visibility = View.GONE
        }
    }
}

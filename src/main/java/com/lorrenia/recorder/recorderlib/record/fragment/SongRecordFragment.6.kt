package com.lorrenia.recorder.recorderlib.record.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import com.lorrenia.baserecord.listener.RecordFilterListener
import com.lorrenia.baserecord.view.RecordFilterDialog
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ToastUtilsKt
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.slideHide
import com.lorrenia.framework.utils.ext.slideShow
import com.lorrenia.glidesdk.ImageLoader
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorder.recorderlib.RecordState
import com.lorrenia.recorder.recorderlib.picksong.ui.PickSongFragment
import com.lorrenia.recorder.recorderlib.record.RecordController
import com.lorrenia.recorder.recorderlib.record.SongRecordView
import com.lorrenia.recorderinterfacelib.listener.AudioStateListener
import com.lorrenia.quasato.general.fragment.CollabRecommendGuideFragment
import com.lorrenia.quasato.general.recorder.LyricSelectFragment
import com.lorrenia.quasato.general.recorder.callback.RecorderStateListener
import com.lorrenia.quasato.general.recorder.utils.SMRecordDataUtils
import com.lorrenia.stvideosdk.core.surface.STSurfaceView
import com.lorrenia.stvideosdk.core.surface.SurfaceCallback
import kotlin.math.roundToInt

class SongRecordFragment : MvpPageFragment(), View.OnClickListener, RecordFilterListener, PickSongFragment.PickSongCallback, SongRecordView, CollabRecommendGuideFragment.Listener, LyricSelectFragment.LyricSelectListener, RecorderStateListener, SurfaceCallback {
    private var isStopped = false
    private lateinit var svPreview: STSurfaceView
    private var audioStateListener: AudioStateListener? = null
    private val lyricFadingLayout: View by bindView(R.id.fel_lyric_recorder_song_fragment_song_record)
    private val chooseMusicLayout: View by bindView(R.id.ll_choose_music_recorder_song_fragment_song_record)
    private val deleteMusicIcon: ImageView by bindView(R.id.iv_delete_music_recorder_song_fragment_song_record)
    private val loadingLyricText: TextView by bindView(R.id.tv_loading_lyric)
    private val flashLayout: LinearLayout by bindView(R.id.ll_flash_recorder_song_fragment_song_record)
    
    private val flashIcon: ImageView by bindView(R.id.iv_flash_recorder_song_fragment_song_record)
    private val beautyIcon: View by bindView(R.id.iv_beauty_recorder_song_fragment_song_record)
    private val ratioSwitchLayout: LinearLayout by bindView(R.id.ll_ratio_swtich_recorder_song_fragment_song_record)
    private val ratioSwitchIcon: ImageView by bindView(R.id.iv_ratio_swtich_recorder_song_fragment_song_record)
    private val guideIcon: ImageView by bindView(R.id.iv_audio_volume_and_guide_recorder_song_fragment_song_record)
    
    private val recordModeIcon: ImageView by bindView(R.id.iv_record_mode_recorder_song_fragment_song_record)
    private val propsIcon: ImageView by bindView(R.id.iv_props_recorder_song_fragment_song_record)
    private val squareBottomShadow: View by bindView(R.id.v_video_ratio_1_1_bottom_shadow_recorder_song_fragment_song_record)
    private val skipEndText: TextView by bindView(R.id.tv_skip_end_recorder_song_fragment_song_record)
    private var recordMode = 2
    private var isIntonationShown = true
    private val mainHandler = Handler(Looper.getMainLooper())
    override fun onClose() {
        // Returns early once the lyric container is showing, so the lyric is not reset and the
        // tips are not hidden a second time.
        if (lyricContainer.visibility == View.VISIBLE) {
            return
        }
        lyricLoadingView.visibility = View.GONE
        hideTips()
        updateLyricLayoutParams()
        (presenter() as RecordController).getSongRecordInfo()?.lyricInfo?.info?.let {
            recordLyricView.setLyric(it)
        }
        lyricContainer.visibility = View.VISIBLE
    }

    override fun onTimeUpdate(curTime: Long, duration: Long) {
        recordProgressView.setProgress(curTime)
        // Skips the percentage while the duration is still unknown (0), which avoids dividing by
        // zero. For example, curTime 30000 of 120000 gives 25.
        if (duration > 0) {
            progressBar.setProgress((curTime * 100f / duration).roundToInt())
        }
        // The intonation and lyric views follow the controller's play position rather than
        // curTime, so they stay aligned with the audio actually playing.
        val actualTime = (presenter() as RecordController).getPlayPosition()
        intonationView.setCurrentTime(actualTime)
        recordLyricView.updateTime(actualTime, 0L)
        updateSkipPrelude(curTime)
        updateLyricHint(curTime, duration)
        updateTimerText(curTime)
        updateStateUi()
    }

    override fun onRetry() {
        // Runs on the main thread whatever thread calls onRetry, because the block stops recording
        // and changes the UI.
        mainHandler.post {
            stopRecord("auto")
            showStoppedState()
        }
    }

    override fun onCancel() {
        mainHandler.post {
            // The resumed check runs when the posted block executes, not when onCancel is called,
            // so a fragment paused in between skips the seek.
            if (this.isResumed) {
                intonationView.seekTo((presenter() as RecordController).getPlayPosition())
            }
        }
    }

    override fun onRelease() {
        mainHandler.post {
            if (this.isResumed) {
                intonationView.seekTo((presenter() as RecordController).getPlayPosition())
            }
            // The record state is refreshed even when the fragment is not resumed. Only the
            // intonation seek depends on it.
            refreshRecordState()
        }
    }

    // Keeps the preview and its placeholder space at the preview's aspect ratio.
    override fun onPositionChanged(previewWidth: Int, previewHeight: Int) {
        var layoutParams = svPreview.layoutParams as ConstraintLayout.LayoutParams
        // The "h," prefix makes ConstraintLayout derive the height from the width. For example,
        // 720x1280 gives "h,720:1280".
        layoutParams.dimensionRatio = "h,${previewWidth}:${previewHeight}"
        svPreview.layoutParams = layoutParams

        layoutParams = previewSpace.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.dimensionRatio = "h,${previewWidth}:${previewHeight}"
        previewSpace.layoutParams = layoutParams
    }

    override fun onError(type: Int) {
        // Type 1 uses the portrait cover and any other value uses the square one.
        val imageView = if (type == 1) portraitCoverView else squareCoverView
        imageView.setVisibility(View.VISIBLE)
        ImageLoader.with(this).load((presenter() as RecordController).getSongRecordInfo()?.mediaInfo?.recording?.cover_image).centerCrop().into(imageView)
        audioStateListener?.onCoverShown()
    }

    override fun onRecordStateChanged(recording: Boolean, flash: Boolean) {
        // The flash icon changes only while recording. Otherwise it keeps its last state.
        if (recording) {
            updateFlashIcon(flash)
        }
    }

    override fun onVolumeChanged(type: Int) {
        // Only 3 and 6 have their own icons and any other value shows the "off" icon.
        // countDownView still receives the raw value.
        countDownIcon.setImageResource(when (type) {
            3 -> R.drawable.baserecord_icon_shoot_count_down_3s
            6 -> R.drawable.baserecord_icon_shoot_count_down_6s
            else -> R.drawable.baserecord_icon_shoot_count_down_off
        });
        countDownView.setCountSecond(type)
    }

    private fun updateFlashIcon(isOpen: Boolean) {
        if (isOpen) {
            flashButton.setImageResource(R.drawable.baserecord_icon_shoot_flash_on)
        } else {
            flashButton.setImageResource(R.drawable.baserecord_icon_shoot_flash_off)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.rbtn_record_recorder_song_fragment_song_record -> {
                onRecordClick()
            }
            R.id.iv_camera_switchover_recorder_song_fragment_song_record -> {
                switchCamera()
            }
            R.id.iv_flash_recorder_song_fragment_song_record -> (presenter() as RecordController).switchFlash()
            R.id.ll_count_down_recorder_song_fragment_song_record, R.id.iv_count_down_recorder_song_fragment_song_record -> {
                (presenter() as RecordController).switchCountDown()
            }
            R.id.ll_ratio_swtich_recorder_song_fragment_song_record, R.id.iv_ratio_swtich_recorder_song_fragment_song_record -> {
                toggleAspectRatio()
            }
            R.id.iv_done_recorder_song_fragment_song_record -> completeRecord()
            R.id.iv_record_mode_recorder_song_fragment_song_record -> {
                EventLogger.getInstance().logClick(currentPageName, "duet", sourceName, null)
                switchRecordMode()
                (presenter() as RecordController).getSongRecordInfo()?.let {
                    // For a chorus invite, switching the record mode also triggers the record
                    // click right away.
                    if (it.isChorusInvite) {
                        onRecordClick()
                    }
                }
            }
            R.id.ll_choose_music_recorder_song_fragment_song_record -> showPickSongFragment()
            R.id.iv_audio_volume_and_guide_recorder_song_fragment_song_record -> {
                EventLogger.getInstance().logClick(getPageName(), "guide", null, null)
                // The checks run in this order: an available guide is toggled, a resource still in
                // INIT or DOWNLOADING gives the loading message, and anything else reports that
                // there is no guide.
                if ((presenter() as RecordController).hasGuide(context)) {
                    toggleGuide()
                } else if ((presenter() as RecordController).getResourceState() == RecordState.DOWNLOADING || (presenter() as RecordController).getResourceState() == RecordState.INIT) {
                    ToastUtilsKt.show(ResourceUtils.getString(R.string.recorderlib_loading_song_resources))
                } else {
                    ToastUtilsKt.show(R.string.recorderlib_record_no_guide)
                }
            }
            // A missing or unset (-1) stored type falls back to the default one.
            R.id.ll_filter_recorder_song_fragment_song_record, R.id.iv_filter_recorder_song_fragment_song_record -> {
                val filterType = SMRecordDataUtils.get().selectedFilter?.filterType?.takeIf { it != -1 } ?: 30013
                showFilterDialog(0, filterType)
            }
            R.id.ll_beauty_recorder_song_fragment_song_record, R.id.iv_beauty_recorder_song_fragment_song_record -> {
                // Uses the same fallback as the filter case, with its own default type.
                showFilterDialog(1, SMRecordDataUtils.get().selectedBeauty?.filterType?.takeIf { it != -1 } ?: 20201)
            }
            R.id.v_bottom_outside_area_recorderlib_activity_sm_record_performance -> {
                with(childFragmentManager) {
                    // Pops the filter dialog entry together with everything stacked above it, and
                    // does nothing when the back stack is empty.
                    if (backStackEntryCount != 0) popBackStack(RecordFilterDialog::class.java.simpleName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }
            }
            R.id.iv_props_recorder_song_fragment_song_record -> {
                showPropsPanel()
            }
            R.id.iv_close_recorder_song_fragment_song_record -> closePage()
            R.id.tv_restart_full_screen_recorder_song_fragment_song_record, R.id.tv_restart_recorder_song_fragment_song_record -> restartRecord()
            R.id.tv_skip_prelude_recorder_song_fragment_song_record -> skipPrelude()
            R.id.tv_skip_end_recorder_song_fragment_song_record -> skipEnd()
            R.id.iv_switch_intonation_song_fragment_song_record -> togglePanel()
        }
    }

    // Slides the intonation view out or back in.
    private fun togglePanel() {
        if (isIntonationShown) {
            intonationView.slideHide(ResourceUtils.dpToPx(80), 200L, object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // GONE is set only after the slide-out ends, so the view stays visible while
                    // it moves.
                    intonationView.setVisibility(View.GONE)
                    setIntonationVisible(false)
                }
            })
            // The flag flips as soon as the animation starts, so a second tap during the animation
            // reverses the direction. setIntonationVisible only runs when an animation ends.
            isIntonationShown = false
        } else {
            // The view must be visible before it slides in, otherwise the animation would not be
            // seen.
            intonationView.visibility = View.VISIBLE
            intonationView.slideShow(ResourceUtils.dpToPx(80), 200L, object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    setIntonationVisible(true)
                }
            })
            isIntonationShown = true
        }
    }

    private fun setRatioSelected(isSquare: Boolean) {
        val direction_picture_isSelected = !isSquare
        // The icon is selected when the ratio is not square.
        ratioIcon.isSelected = direction_picture_isSelected
    }
}

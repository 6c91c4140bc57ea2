package com.lorrenia.recorder.recorderlib.record.fragment

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorrenia.baserecord.callback.RecordEngineCallback
import com.lorrenia.baserecord.callback.RecordToolsView
import com.lorrenia.baserecord.model.BaseRecordFilterAndBeautyToolsModel
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ext.bindOptionalView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorder.recorderlib.RecordState
import com.lorrenia.recorder.recorderlib.fragment.EffectDialogFragment
import com.lorrenia.recorder.recorderlib.fragment.RecordTipsFragment
import com.lorrenia.recorder.recorderlib.helper.HeadsetPlugMonitor
import com.lorrenia.recorder.recorderlib.picksong.ui.PickSongFragment
import com.lorrenia.recorder.recorderlib.record.RecordController
import com.lorrenia.recorder.recorderlib.record.RecordView
import com.lorrenia.recorder.recorderlib.ui.HeadphoneDialog
import com.lorrenia.recorder.recorderlib.ui.PropsDialogFragment
import com.lorrenia.recorder.recorderlib.ui.score.ScorePopup
import com.lorrenia.recorder.recorderlib.ui.view.RecordCountDownPoint
import com.lorrenia.recorderinterfacelib.listener.AudioStateListener
import com.lorrenia.quasato.general.fragment.CollabRecommendGuideFragment
import com.lorrenia.quasato.general.recorder.LyricSelectFragment
import com.lorrenia.quasato.general.recorder.callback.RecorderStateListener
import com.lorrenia.quasato.general.recorder.ui.lyric.RecordLyricView
import com.lorrenia.quasato.general.view.transformation.BlurTransformation
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.stvideosdk.core.surface.STSurfaceView
import com.lorrenia.stvideosdk.core.surface.SurfaceCallback
import java.util.concurrent.TimeUnit

class SongRecordFragment : MvpPageFragment(), View.OnClickListener, RecordToolsView, PickSongFragment.PickSongCallback, RecordView, CollabRecommendGuideFragment.Listener, LyricSelectFragment.LyricSelectListener, RecorderStateListener, SurfaceCallback {

    private var dialogFragment: EffectDialogFragment? = null
    private var isChorusEnabled = false
    private var isFirstShow = true
    private var aspectRatioMode = 2
    private var hasPreviewSurface = false
    private var correctAudioTipShown = false
    private var elapsedMillis: Long = 0
    private var alertDialog: androidx.appcompat.app.c_2? = null
    private var recordCallback: AudioStateListener? = null
    private var countDownController: HeadphoneDialog? = null
    private var headphoneDetector: HeadsetPlugMonitor? = null
    private var lyricController: ScorePopup? = null
    private var lyricPresenter: PropsDialogFragment? = null
    private var pickSongFragment: PickSongFragment? = null
    private var toolsModel: BaseRecordFilterAndBeautyToolsModel? = null
    private var captureSource: String? = null
    private var previewProvider: RecordEngineCallback? = null
    private var recordTipsFragment: RecordTipsFragment? = null
    private var audioGuideEnabled = false

    private val scoreAndGradeView: View? by bindOptionalView(R.id.rsv_score_and_grade_recorder_song_fragment_song_record)
    private val lyricFrameLayout: View by bindView(R.id.fel_lyric_recorder_song_fragment_song_record)
    private val loadingLyricText: TextView by bindView(R.id.tv_loading_lyric)
    private val filterImageView: View by bindView(R.id.iv_filter_recorder_song_fragment_song_record)
    private val countDownContainer: View by bindView(R.id.ll_count_down_recorder_song_fragment_song_record)
    private val ratioSwitchImageView: View by bindView(R.id.iv_ratio_swtich_recorder_song_fragment_song_record)
    private val audioVolumeAndGuideImageView: View by bindView(R.id.iv_audio_volume_and_guide_recorder_song_fragment_song_record)
    private val propsImageView: View by bindView(R.id.iv_props_recorder_song_fragment_song_record)
    private val countDownPointView: View by bindView(R.id.cdv_count_down_recorder_song_fragment_song_record)
    private val bottomSpaceView: View by bindView(R.id.s_bottom_recorder_song_fragment_song_record)
    private val topShadowView: View by bindView(R.id.v_video_ratio_1_1_top_shadow_recorder_song_fragment_song_record)
    private val bottomShadowView: View by bindView(R.id.v_video_ratio_1_1_bottom_shadow_recorder_song_fragment_song_record)
    private val skipEndTextView: View by bindView(R.id.tv_skip_end_recorder_song_fragment_song_record)
    private val recordTimeLayout: View by bindView(R.id.ll_record_time)
    private val recordTimeTextView: View by bindView(R.id.tv_record_time)
    private val recordTimeIndicator: View by bindView(R.id.record_time_indicator)
    private val filterAndBeautyLayout: View by bindView(R.id.lyt_filter_and_beauty)

    private lateinit var svPreview: STSurfaceView
    private lateinit var tvRestart: TextView

    /**
     * Each run of this restarts the countdown view with 4000 ms.
     */
    private val autoHideRunnable = Runnable { countDownView.startCountDown(4000L) }

    private fun setupViews(view: View) {
        // Screen type 2, or type 1 on a screen that is not long, uses the full-screen restart view
        // and hides the bottom spacer. All other screens use the bottom restart view. Both
        // branches assign tvRestart, so the lateinit is set before its click listener is added
        // below.
        if (ScreenUtils.getScreenType() == 2 || (ScreenUtils.getScreenType() == 1 && !ScreenUtils.isLongScreen(context))) {
            bottomSpace.visibility = View.GONE
            countDownFrame.visibility = View.VISIBLE
            val restartView = view.findViewById<TextView>(R.id.tv_restart_full_screen_recorder_song_fragment_song_record)
            this.tvRestart = restartView
        } else {
            bottomSpace.visibility = View.VISIBLE;
            countDownFrame.visibility = View.GONE;
            val restartView = view.findViewById<TextView>(R.id.tv_restart_recorder_song_fragment_song_record)
            this.tvRestart = restartView;
        }

        this.editView.setOnClickListener(this)
        initScreenLayout()
        updateCoverAndBackground();
        updateSongTitle();
        setupLyricView();
        setupCountDown();
        applyMediaTypeSettings();
        this.updateRecordButtonState(false);
        setupFilters();
        setupFilterLevelBar();
        refreshCameraUi();
        // Chorus joins get the chorus views and lose the record layout.
        val info = (this.getRecordController() as RecordController).getSongRecordInfo()
        if (info != null && info.isChorusJoin()) {
            setupChorusViews();
            this.recordLayout.setVisibility(View.GONE);
        }
        (this.getRecordController() as RecordController).setElapsedTime(this.elapsedMillis)
        this.shareView.setOnClickListener(this)
        // The subscription goes through addDisposable, so it is held with the page's other
        // disposables.
        addDisposable(com.b.a.b.a_2.a(this.bottomDivider).f(500L, TimeUnit.MILLISECONDS).a(io.reactivex.a.b.a_2.a()).d(io.reactivex.c.e<Any> { this@SongRecordFragment.showTipDialog() }))
        this.saveView.setOnClickListener(this)
        this.closeView.setOnClickListener(this)
        this.retakeView.setOnClickListener(this)
        this.cameraSwitchView.setOnClickListener(this)
        this.flashIconView.setOnClickListener(this)
        this.deleteMusicIcon.setOnClickListener(this)
        this.beautyLayout.setOnClickListener(this)
        this.beautyIconView.setOnClickListener(this)
        this.filterLayout.setOnClickListener(this)
        this.filterIconView.setOnClickListener(this)
        this.countDownLayout.setOnClickListener(this)
        this.countDownIconView.setOnClickListener(this)
        this.recordLayout.setOnClickListener(this)
        this.recordButton.setOnClickListener(this)
        this.toolsView.setOnClickListener(this)
        this.saveView.setOnClickListener(this)
        this.beautyEntryView.setOnClickListener(this)
        this.tvRestart.setOnClickListener(this)
        this.titleView.setOnClickListener(this)
        this.subtitleView.setOnClickListener(this)
        this.effectIcon.setOnClickListener(this)
        // The checkbox state is passed straight to setRecordingState on every change.
        this.agreementCheckBox.setOnCheckedChangeListener { _, isChecked ->
            this.setRecordingState(isChecked)
        }
        // When this preference is set, the ratio switch is disabled and the record layout is
        // hidden, whatever the chorus check above decided.
        if (AppPreferences.instance.disableRecordRatio_9_162) {
            disableRatioSwitch();
            this.recordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The first matching media type decides the icon and clickability, so the order of these
     * checks matters. Solo audio and solo video get the solo icon and stay clickable. Audio and
     * video chorus invites get the chorus icon and stay clickable. Hooks, chorus joins and
     * anything unmatched get the solo icon and are not clickable. A null record info falls through
     * to that last case.
     */
    private fun applyMediaTypeSettings() {
        val info = (this.getRecordController() as RecordController).getSongRecordInfo()
        if (info != null && info.isSoloAudioMediaType()) {
            setControlsEnabled(false, true)
        } else {
            val info2 = (this.getRecordController() as RecordController).getSongRecordInfo()
            if (info2 != null && info2.isSoloVideoMediaType()) {
                setControlsEnabled(false, true)
            } else {
                val info3 = (this.getRecordController() as RecordController).getSongRecordInfo()
                if (info3 != null && info3.isAudioChorusInvite()) {
                    setControlsEnabled(true, true)
                } else {
                    val info4 = (this.getRecordController() as RecordController).getSongRecordInfo()
                    if (info4 != null && info4.isVideoChorusInvite()) {
                        setControlsEnabled(true, true)
                    } else {
                        val info5 = (this.getRecordController() as RecordController).getSongRecordInfo()
                        if (info5 != null && info5.isSoloHook()) {
                            setControlsEnabled(false, false)
                        } else {
                            val info6 = (this.getRecordController() as RecordController).getSongRecordInfo()
                            if (info6 != null && info6.isAudioChorusJoin()) {
                                setControlsEnabled(false, false)
                            } else {
                                val info7 = (this.getRecordController() as RecordController).getSongRecordInfo()
                                if (info7 != null && info7.isVideoChorusJoin()) {
                                    setControlsEnabled(false, false)
                                } else {
                                    setControlsEnabled(false, false)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clickability also depends on the controller. A locked mode switch dims the button to 0.5
     * alpha and disables it even when isClickable is true. The icon is set either way.
     */
    private fun setControlsEnabled(isChorus: Boolean, isClickable: Boolean) {
        val icon = if (isChorus) {
            R.drawable.baserecord_icon_shoot_chorus
        } else {
            R.drawable.baserecord_icon_shoot_solo
        }
        this.editView.setImageResource(icon)
        if (isClickable && !(this.getRecordController() as RecordController).isModeSwitchLocked()) {
            this.editView.setAlpha(1.0f)
            this.editView.setClickable(true)
            return
        }
        this.editView.setAlpha(0.5f)
        this.editView.setClickable(false)
    }

    private fun setupCountDown() {
        this.countDownPoint.setOnCountDownFinishListener(object : RecordCountDownPoint.OnCountDownFinishListener {

            // The lyric view switches to state 1 only after the countdown point reports that it
            // has finished.
            override fun onFinish() {
                this@SongRecordFragment.lyricView.setState(1)
            }

        })
    }

    private fun setupLyricView() {
        this.recordLyricView.setLyricViewDragListener(object : RecordLyricView.LyricViewDragListener {

            // Starting a drag resets the UI and stops a recording that is in progress, so lyrics
            // never move under a live take.
            override fun onStartDrag() {
                this@SongRecordFragment.resetUi()
                if ((this@SongRecordFragment.getRecordController() as RecordController).getRecordState() == RecordState.RECORDING) {
                    this@SongRecordFragment.stopRecording()
                }
            }

            // The record time follows the drag only while paused. In any other state the drag
            // position is not shown as the record time.
            override fun onDragTo(time: Long) {
                if ((this@SongRecordFragment.getRecordController() as RecordController).getRecordState() == RecordState.PAUSE) {
                    this@SongRecordFragment.setRecordTime(time)
                }
            }

        })
        this.recordLyricView.setLyricViewPlayerChangeListener(object : RecordLyricView.LyricViewPlayerChangeListener {

            // The player index from the lyric view goes to both the chorus bar and the intonation
            // view so they stay on the same singer.
            override fun onChange(player: Int) {
                Logger.debug("current player: " + player)
                this@SongRecordFragment.chorusBar.switchPlayer(player)
                this@SongRecordFragment.intonationView.setCurrentPlayer(player)
            }

        })
    }

    private fun updateSongTitle() {
        if ((this.getRecordController() as RecordController).getSongRecordInfo()?.getMediaInfo() == null) {
            this.deleteMusicIcon.setVisibility(View.GONE)
            this.chooseMusicView.setText(R.string.baserecord_choose_music)
        } else {
            this.deleteMusicIcon.setVisibility(View.GONE)
            val audioBGM = (this.getRecordController() as RecordController).getSongRecordInfo()?.getAudioInfo()?.getAudioBGM()
            // This yields text such as "Title - Artist". When media info exists but the BGM is
            // null, the text is set to null.
            this.chooseMusicView.setText(if (audioBGM != null) "${audioBGM.getName()} - ${audioBGM.getArtistName()}" else null)
        }
    }

    private fun updateCoverAndBackground() {
        Logger.debug("initCoverAndBackground: " + ((this.getRecordController() as RecordController).getSongRecordInfo()?.getMediaInfo() != null) + "<----->" + (this.getRecordController() as RecordController).getSongRecordInfo()?.getAudioInfo()?.getAudioBGM()?.getCoverUrl())
        // The cover and mask are shown only when the controller allows it and media info exists.
        // The blurred cover load below still runs in both branches, and its URL is null when there
        // is no BGM.
        if ((this.getRecordController() as RecordController).shouldShowCover() && (this.getRecordController() as RecordController).getSongRecordInfo()?.getMediaInfo() != null) {
            updateLyricConstraint();
            this.backgroundImage.setVisibility(View.VISIBLE);
            this.recordMask.setVisibility(View.VISIBLE);
            updateLyricPlaceholder();
        } else {
            this.backgroundImage.setVisibility(View.GONE);
            this.recordMask.setVisibility(View.GONE);
            hideTips();
        }
        val request = ImageLoader2.with(this)
                .load((this.getRecordController() as RecordController).getSongRecordInfo()?.getAudioInfo()?.getAudioBGM()?.getCoverUrl())
                .transform(BlurTransformation(this.context, 30, 4))
        request.into(this.backgroundImage)
    }

    private fun updateLyricPlaceholder() {
        when ((this.getRecordController() as RecordController).getRecordState()) {
            // While the record state is INIT or DOWNLOADING, the preference switches to the tips
            // fragment. Without it, the loading text shows only until lyric info is present. Every
            // later state hides the loading text.
            RecordState.INIT, RecordState.DOWNLOADING -> {
                if (UserPreferences.instance.disPreloadLyric2()) {
                    showTips();
                } else if ((this.getRecordController() as RecordController).getSongRecordInfo()?.getLyricInfo()?.getInfo() != null) {
                    this.loadingTextView.setVisibility(View.GONE);
                } else {
                    this.loadingTextView.setVisibility(View.VISIBLE);
                }
            }
            else -> this.loadingTextView.setVisibility(View.GONE)
        }
    }

    private fun hideTips() {
        this.loadingTextView.setVisibility(View.GONE)
        val tipsFragment = this.recordTipsFragment
        // The transaction runs only when the tips fragment exists and is visible, so calling this
        // before showTips does nothing to the fragment.
        if (tipsFragment != null && tipsFragment.isVisible()) {
            this.childFragmentManager.a().b(tipsFragment).d()
        }
    }

    private fun showTips() {
        this.bottomShadow.setVisibility(View.GONE)
        this.loadingTextView.setVisibility(View.VISIBLE)
        val tipsFragment = this.recordTipsFragment
        // The tips fragment is created once and then reused. Later calls re-show it only when it
        // is hidden and refresh its chorus info. When it is already visible, only the shadow and
        // loading text change.
        if (tipsFragment == null) {
            this.recordTipsFragment = RecordTipsFragment()
            val newFragment = this.recordTipsFragment
            if (newFragment != null) {
                newFragment.setChorusInfo((this.getRecordController() as RecordController).getSongRecordInfo()?.getChorusInfo())
                this.childFragmentManager.a().a(R.id.fl_tips_song_recorder_song_fragment_song_record, newFragment, "RecordTipsFragment").f()
            }
        } else if (tipsFragment.isHidden()) {
            this.childFragmentManager.a().c(tipsFragment).d()
            tipsFragment.updateChorusInfo((this.getRecordController() as RecordController).getSongRecordInfo()?.getChorusInfo())
        }
    }

    private fun updateLyricConstraint() {
        // The cast requires the loading text to sit directly in a ConstraintLayout. Any other
        // parent throws ClassCastException here.
        val layoutParams = this.loadingTextView.getLayoutParams() as ConstraintLayout.LayoutParams
        // Chorus joins use chorusElementsSpace's id and every other case uses bottomBar's id. The
        // params are set back on the view so the new value is applied.
        val info = (this.getRecordController() as RecordController).getSongRecordInfo()
        if (info != null && info.isChorusJoin()) {
            layoutParams.i = this.chorusElementsSpace.getId()
        } else {
            layoutParams.i = this.bottomBar.getId()
        }
        this.loadingTextView.setLayoutParams(layoutParams)
    }

    private fun setupPreview() {
        // The engine's surface is preferred when previewProvider supplies one. Otherwise the
        // layout's surfaceView is made visible and used. svPreview is assigned on both paths
        // before the callback is registered.
        val surface = this.previewProvider?.getSurfaceView()
        if (surface != null) {
            this.svPreview = surface
        } else {
            this.surfaceView.setVisibility(View.VISIBLE)
            this.svPreview = this.surfaceView
        }
        this.svPreview.setSurfaceCallback(this)
    }

    private fun setupHeadphoneListener() {
        this.headphoneDetector = HeadsetPlugMonitor()
        val monitor = this.headphoneDetector
        monitor?.setPlugStatusListener(object : HeadsetPlugMonitor.PlugStatusListener {

            // A change of headphone state is written to the audio info first, then the filters are
            // refreshed, so the refresh reads the new state.
            override fun onPlugStatusChanged(plugged: Boolean) {
                (this@SongRecordFragment.getRecordController() as RecordController).getSongRecordInfo()?.getAudioInfo()?.setPlugHeadphone(plugged)
                Logger.debug("onPlugStatusChanged()--->mHasHeadphones = " + plugged)
                this@SongRecordFragment.refreshFilters()
            }

        })
        // The current plug status is stored right away, so the audio info is correct before any
        // change event arrives. A null detector counts as unplugged.
        val audioInfo = (this.getRecordController() as RecordController).getSongRecordInfo()?.getAudioInfo()
        val detector = this.headphoneDetector
        audioInfo?.setPlugHeadphone(detector?.isHeadphonePlugged(this.context) ?: false)
    }

    /**
     * This only unregisters. The detector reference is kept and is replaced the next time
     * setupHeadphoneListener runs.
     */
    private fun releaseHeadphoneDetector() {
        this.headphoneDetector?.unregister(this.context)
    }

    /**
     * These are companion fields, so their values are shared by every instance of this fragment
     * and outlive any one page.
     */
    companion object {
        private var audioType = ""
        private var cachedLevel = 0
        private var pageSource = ""
    }

}

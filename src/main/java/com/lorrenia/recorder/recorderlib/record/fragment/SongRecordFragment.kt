/*
 * Runs the song recording page. It binds the layout's views, passes user actions to a
 * RecordPresenter, and redraws the page from the presenter's state (recorder, recordInfo, canUndo,
 * isRecording) whenever a presenter or child callback arrives. onViewCreated sets things up in a
 * fixed order: preview surface first, then the song from the arguments (or the song picker when
 * none was passed), then views and listeners, and last the registration as the presenter's record
 * listener. A take moves between READY, RECORDING and PAUSE, and the record button, countdowns,
 * restart and done paths each read that state to choose between starting, resuming through a seek,
 * or pausing. Child dialogs and pages hide the main controls while shown and bring them back
 * through setControlsVisible when they close, while companion fields carry page, source and mode
 * values for the stats calls.
 */
package com.lorrenia.recorder.recorderlib.record.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.jakewharton.rxbinding2.view.RxView
import com.lorrenia.baserecord.BaseRecordManager
import com.lorrenia.baserecord.RecordFilterConfig
import com.lorrenia.baserecord.callback.RecordEngineCallback
import com.lorrenia.baserecord.callback.RecordToolsView
import com.lorrenia.baserecord.model.BaseRecordFilterAndBeautyToolsModel
import com.lorrenia.baserecord.view.BaseRecordScaleAnimationImageView
import com.lorrenia.baserecord.view.CountDownView
import com.lorrenia.baserecord.view.FilterScrollView
import com.lorrenia.baserecord.view.RecordFilterDialog
import com.lorrenia.baserecord.view.SectionProgressBar
import com.lorrenia.common.utils.LocationPermissionUtils
import com.lorrenia.common.view.bubbleseekbar.BubbleSeekBar
import com.lorrenia.framework.App
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.LogRecorder
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.route.SongNavigator
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.BitmapUtils
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.device.DevicePerformanceUtils
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.bindOptionalView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.framework.utils.ext.animateHide
import com.lorrenia.framework.utils.ext.animateShow
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.view.FadingEdgeLayout
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.audio.effect.AudioEffectType
import com.lorrenia.quasato.audio.exception.SMAudioException
import com.lorrenia.quasato.general.bean.SMMediaBean
import com.lorrenia.quasato.general.event.IntWrapper
import com.lorrenia.quasato.general.fragment.CollabRecommendGuideFragment
import com.lorrenia.quasato.general.fragment.RecordingPermissionFragment
import com.lorrenia.quasato.general.props.PropsManager
import com.lorrenia.quasato.general.recorder.LyricSelectFragment
import com.lorrenia.quasato.general.recorder.callback.RecorderStateListener
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils
import com.lorrenia.quasato.general.recorder.ui.PlayButton
import com.lorrenia.quasato.general.recorder.ui.filterlist.FilterAdapter
import com.lorrenia.quasato.general.recorder.ui.lyric.RecordLyricView
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.general.utils.GradeFormatter
import com.lorrenia.quasato.general.filter.config.FaceFilterConfig
import com.lorrenia.quasato.general.filter.config.VideoFilterConfig
import com.lorrenia.quasato.general.view.transform.AvatarBorderTransform
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.utils.AudioEngineProvider
import com.lorrenia.quasato.utils.FileDeleter
import com.lorrenia.quasato.video.model.RecordFilterBean
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorder.recorderlib.RecordState
import com.lorrenia.recorder.recorderlib.RecorderNavigator
import com.lorrenia.recorder.recorderlib.fragment.CustomAudioEffectFragment
import com.lorrenia.recorder.recorderlib.fragment.EffectDialogFragment
import com.lorrenia.recorder.recorderlib.fragment.LyricEffectDialogFragment
import com.lorrenia.recorder.recorderlib.fragment.RecordOptionFragment
import com.lorrenia.recorder.recorderlib.fragment.RecordScoreAndGradeFragment
import com.lorrenia.recorder.recorderlib.fragment.RecordTipsFragment
import com.lorrenia.recorder.recorderlib.helper.HeadsetPlugMonitor
import com.lorrenia.recorder.recorderlib.helper.RecordDialogs
import com.lorrenia.recorder.recorderlib.helper.RecordTimeLimits
import com.lorrenia.recorder.recorderlib.helper.RecorderUtils
import com.lorrenia.recorder.recorderlib.picksong.event.PickSongEvent
import com.lorrenia.recorder.recorderlib.picksong.ui.PickSongFragment
import com.lorrenia.recorder.recorderlib.preview.ui.SongEditActivity
import com.lorrenia.recorder.recorderlib.record.RecordView
import com.lorrenia.recorder.recorderlib.record.song.presenter.RecordPresenter
import com.lorrenia.recorder.recorderlib.stats.RecordStatsReporter
import com.lorrenia.recorder.recorderlib.ui.HeadphoneDialog
import com.lorrenia.recorder.recorderlib.ui.PropsDialogFragment
import com.lorrenia.recorder.recorderlib.ui.RecordErrorDialog
import com.lorrenia.recorder.recorderlib.ui.intonation.IntonationSurfaceView
import com.lorrenia.recorder.recorderlib.ui.score.ScorePopup
import com.lorrenia.recorder.recorderlib.ui.view.ChorusPlayersBar
import com.lorrenia.recorder.recorderlib.ui.view.RecordCountDownPoint
import com.lorrenia.recorder.recorderlib.ui.view.RecordScoreView
import com.lorrenia.recorder.recorderlib.ui.view.SimpleLoadingPointTextView
import com.lorrenia.recorder.recorderlib.util.FeedbackUtils
import com.lorrenia.recorder.recorderlib.util.FragmentStackUtils
import com.lorrenia.recorderinterfacelib.RecorderRouter
import com.lorrenia.recorderinterfacelib.listener.AudioStateListener
import com.lorrenia.stvideosdk.core.surface.STSurfaceView
import com.lorrenia.stvideosdk.core.surface.SurfaceCallback
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * Acts as the presenter's view and as the listener of several child fragments and views, so most
 * overrides below are callbacks from those objects. Callbacks that may arrive off the main thread
 * (onScore, onToggle, onRetry, onCancel, onRelease, onSpeedChanged) post their work through
 * mainHandler first.
 */
class SongRecordFragment : MvpPageFragment<RecordPresenter, RecordView>(), View.OnClickListener, RecordToolsView,
        PickSongFragment.PickSongCallback, RecordView, CollabRecommendGuideFragment.Listener,
        LyricSelectFragment.Callback, RecorderStateListener, SurfaceCallback {

    /**
     * Each view field below is bound by id through the bindView delegate to the
     * recorder_fragment_song_record layout inflated in onCreateView, so it is read only between
     * onViewCreated and onDestroyView.
     */
    private val flBottomOperatorArea by bindView<FrameLayout>(R.id.fl_bottom_operator_area_recorder_song_fragment_song_record)
    private val ivBackground by bindView<ImageView>(R.id.iv_background_recorder_song_fragment_song_record)
    private val ivBackgroundMask by bindView<View>(R.id.background_recorder_song_fragment_song_record_mask)

    /**
     * Preview surface from the layout. setupPreview uses it only when previewProvider has no
     * surface of its own, and makes it visible in that case.
     */
    private val svPreviewInner by bindView<STSurfaceView>(R.id.rpv_surface_recorder_song_fragment_song_record)
    /**
     * Placeholder space that onPositionChanged keeps at the same dimension ratio as the preview,
     * so views constrained to it line up with the picture.
     */
    private val sPreviewArea by bindView<Space>(R.id.s_surface_area_recorder_song_fragment_song_record)
    /**
     * Chorus cover images shown by onError: type 1 loads into this one, any other type into the
     * vertical one below. hideFlashViews hides both again when a take starts.
     */
    private val ivChorusCoverHorizontal by bindView<ImageView>(R.id.iv_video_chorus_cover_ratio_9_16_recorder_song_fragment_song_record)
    private val ivChorusCoverVertical by bindView<ImageView>(R.id.iv_video_chorus_cover_ratio_1_1_recorder_song_fragment_song_record)
    /**
     * Filter strip. A selection with a non-null bean goes straight to presenter.setFilter (see
     * initFilters), and the filter dialog moves its current item through setCurrentItem.
     */
    private val fsvFilter by bindView<FilterScrollView>(R.id.fsv_filters_recorder_song_fragment_song_record)
    /**
     * Take progress bar. onProgress and onTimeUpdate set its value, updateRecordUI sets its max
     * from getStartTimeMs, and restart, resume and stop paths call reset.
     */
    private val spbProgress by bindView<SectionProgressBar>(R.id.spb_progress_recorder_song_fragment_song_record)

    /**
     * Anchor for the bottom constraint of tvLoadLyric in chorus joins (see updateLyricConstraint).
     * Every other case anchors to sBottom.
     */
    private val sChorusElements by bindView<Space>(R.id.s_chorus_elements_recorder_song_fragment_song_record)
    private val ivSwitchCamera by bindView<BaseRecordScaleAnimationImageView>(R.id.iv_camera_switchover_recorder_song_fragment_song_record)
    private val ivClose by bindView<ImageView>(R.id.iv_close_recorder_song_fragment_song_record)

    /**
     * Optional view: every use goes through ?., so a layout without it simply skips the score
     * ring.
     */
    private val rsvScore by bindOptionalView<RecordScoreView>(R.id.rsv_score_and_grade_recorder_song_fragment_song_record)
    /**
     * Pitch view. It is stopped in onDestroyView and finishRecording2, paused in pauseRecording,
     * seeked from presenter positions, and slid in or out by togglePanel.
     */
    private val isvIntonation by bindView<IntonationSurfaceView>(R.id.isv_intonation_recorder_song_fragment_song_record)
    private val ivIntonationSwitcher by bindView<ImageView>(R.id.iv_switch_intonation_song_fragment_song_record)
    private val cpbChorusAvatar by bindView<ChorusPlayersBar>(R.id.cpb_chorus_avatars_recorder_song_fragment_song_record)
    private val tvChorusUserInfoTip by bindView<TextView>(R.id.tv_chorus_user_tip_recorder_song_fragment_song_record)
    /**
     * Lyric lead-in countdown. It is started with 4000 ms by autoHideRunnable and by audio resumes
     * in seekRecordTo, and its finish listener (setupCountDown) puts the lyric view into state 1.
     */
    private val rcdpLyricCountdown by bindView<RecordCountDownPoint>(R.id.rcdp_countdown_recorder_song_fragment_song_record)
    /**
     * Lyric container. Its visibility doubles as a flag: onClose returns early while it is
     * VISIBLE, and showLoadingLyricDelayed only shows the loading text while it is not.
     */
    private val felLyric by bindView<FadingEdgeLayout>(R.id.fel_lyric_recorder_song_fragment_song_record)
    private val rlvLyric by bindView<RecordLyricView>(R.id.rlv_lyric_recorder_song_fragment_song_record)
    private val llChooseMusic by bindView<LinearLayout>(R.id.ll_choose_music_recorder_song_fragment_song_record)
    private val tvChooseMusicName by bindView<TextView>(R.id.tv_choose_music_recorder_song_fragment_song_record)
    private val ivDeleteMusic by bindView<ImageView>(R.id.iv_delete_music_recorder_song_fragment_song_record)

    private val flTips by bindView<FrameLayout>(R.id.fl_tips_song_recorder_song_fragment_song_record)

    /**
     * Loading text for lyrics. updateLyricPlaceholder and the tips methods toggle it, and
     * updateLyricConstraint moves its bottom anchor.
     */
    private val tvLoadLyric by bindView<SimpleLoadingPointTextView>(R.id.tv_loading_lyric)
    private val llFlashSwitcher by bindView<LinearLayout>(R.id.ll_flash_recorder_song_fragment_song_record)
    private val ivFlashSwitcher by bindView<BaseRecordScaleAnimationImageView>(R.id.iv_flash_recorder_song_fragment_song_record)
    private val llBeauty by bindView<LinearLayout>(R.id.ll_beauty_recorder_song_fragment_song_record)
    private val ivBeauty by bindView<BaseRecordScaleAnimationImageView>(R.id.iv_beauty_recorder_song_fragment_song_record)
    private val llFilter by bindView<LinearLayout>(R.id.ll_filter_recorder_song_fragment_song_record)
    private val ivFilter by bindView<BaseRecordScaleAnimationImageView>(R.id.iv_filter_recorder_song_fragment_song_record)
    private val llCountDownSwitcher by bindView<LinearLayout>(R.id.ll_count_down_recorder_song_fragment_song_record)
    private val ivCountDown by bindView<BaseRecordScaleAnimationImageView>(R.id.iv_count_down_recorder_song_fragment_song_record)
    private val llVideoRatioSwticher by bindView<LinearLayout>(R.id.ll_ratio_swtich_recorder_song_fragment_song_record)
    private val ivVideoRatio by bindView<BaseRecordScaleAnimationImageView>(R.id.iv_ratio_swtich_recorder_song_fragment_song_record)
    /**
     * Main record button. Its click goes to updateStateUi, onTimeUpdate feeds it a percentage, and
     * updatePlayButton maps each RecordState to its status and enabled flag.
     */
    private val rbtnRecord by bindView<PlayButton>(R.id.rbtn_record_recorder_song_fragment_song_record)
    private val ivAudioEffect by bindView<BaseRecordScaleAnimationImageView>(R.id.iv_audio_effect_recorder_song_fragment_song_record)
    private val ivAudioVolumeAndGuide by bindView<BaseRecordScaleAnimationImageView>(R.id.iv_audio_volume_and_guide_recorder_song_fragment_song_record)
    private val ivRecordModeSwitcher by bindView<BaseRecordScaleAnimationImageView>(R.id.iv_record_mode_recorder_song_fragment_song_record)
    private val ivProps by bindView<BaseRecordScaleAnimationImageView>(R.id.iv_props_recorder_song_fragment_song_record)
    private val ivDone by bindView<ImageView>(R.id.iv_done_recorder_song_fragment_song_record)

    /**
     * Numeric countdown used by both startCountdown variants. setupViews makes it visible only on
     * the full-screen layouts, and onVolumeChanged writes its countSecond.
     */
    private val cdvCountDownNum by bindView<CountDownView>(R.id.cdv_count_down_recorder_song_fragment_song_record)

    /**
     * Bottom spacer. It is shown while no take runs and removed during recording, except that
     * updateScoreView and switchRecordingViews put it back when scoring is off.
     */
    private val sBottom by bindView<Space>(R.id.s_bottom_recorder_song_fragment_song_record)
    private val vVideoRatioTopShadow by bindView<View>(R.id.v_video_ratio_1_1_top_shadow_recorder_song_fragment_song_record)
    private val vVideoRatioBottomShadow by bindView<View>(R.id.v_video_ratio_1_1_bottom_shadow_recorder_song_fragment_song_record)
    /**
     * Skip-prelude and skip-end texts. updateSkipPrelude and updateLyricHint show them during a
     * take, and their clicks go to seekToLyricStart and replayBgm.
     */
    private val skipPreludeText by bindView<TextView>(R.id.tv_skip_prelude_recorder_song_fragment_song_record)
    private val skipEndText by bindView<TextView>(R.id.tv_skip_end_recorder_song_fragment_song_record)
    /**
     * Ear back checkbox. refreshChorusToggle decides its visibility and can force its check state,
     * while user changes reach setRecordingState.
     */
    private val earBackCheckBox by bindView<CheckBox>(R.id.cb_ear_back)
    /**
     * Record time row. Both countdown onHidden handlers remove it while a take is running, and
     * updateTimerText fills recordTimeText below.
     */
    private val recordTimeLayout by bindView<View>(R.id.ll_record_time)
    private val recordTimeText by bindView<TextView>(R.id.tv_record_time)
    private val recordTimeIndicator by bindView<ImageView>(R.id.record_time_indicator)
    private val recordTimeDivider by bindView<ImageView>(R.id.v_record_time_divider_line)
    /**
     * Filter and beauty panel holding the RecordFilterDialog container and the level seek bar.
     * setFilterViewsVisible and showFilterDialog toggle it.
     */
    private val filterAndBeautyLayout: LinearLayout by bindView(R.id.lyt_filter_and_beauty)
    private val filterLevelSeekBar: BubbleSeekBar by bindView(R.id.bsb_filter_level_recorderlib_activity_sm_record_performance)
    /**
     * Area outside the filter panel. A tap pops the filter dialog back-stack entry (see onClick).
     */
    private val bottomOutsideArea: View by bindView(R.id.v_bottom_outside_area_recorderlib_activity_sm_record_performance)
    /**
     * Filter, beauty and countdown settings from the host or from setFilterAndBeautyModel.
     * applyRecordConfig copies them into RecordDataUtils and the presenter during
     * initFromArguments.
     */
    private var toolsModel: BaseRecordFilterAndBeautyToolsModel? = null

    private var tipTextView: TextView? = null
    private var currentSurfaceView: STSurfaceView? = null
    /**
     * Score popup, created on the first onScore call while scoring is on and anchored once at that
     * moment.
     */
    private var scorePopup: ScorePopup? = null
    /**
     * Headset receiver wrapper, created in setupHeadphoneListener and unregistered in onDestroy.
     */
    private var headsetPlugMonitor: HeadsetPlugMonitor? = null
    /**
     * Created once by showHeadsetTip with a dismiss listener that calls updateScoreView.
     * restoreRecordState closes it when headphones are plugged in.
     */
    private var headphoneDialog: HeadphoneDialog? = null
    /**
     * Set by the first showRecordingPermission and not cleared by hideRecordingPermission, so the
     * overlay is added at most once per fragment instance. resumeRecord checks isAdded to tell
     * whether it is still up.
     */
    private var permissionFragment: RecordingPermissionFragment? = null
    /**
     * Non-null only while the song picker is attached. hidePickSongFragment clears it, and
     * resumeRecord uses it to close the picker on back.
     */
    private var pickSongFragment: PickSongFragment? = null
    private var recordStartTime: Long = 0
    private var lastClickTime: Long = 0
    private var alertDialog: AlertDialog? = null
    /**
     * Created lazily by showTipDialog and then reused. onAttachFragment attaches its listener and
     * effect callback each time an EffectDialogFragment attaches.
     */
    private var effectDialogFragment: EffectDialogFragment? = null
    /**
     * Created once by initPropsDialog. Its listeners and selected id are set again on every open.
     */
    private var propsDialogFragment: PropsDialogFragment? = null

    /**
     * Last "pos > 0" result from onStageFinished. A change of this value re-evaluates
     * presenter.isLooping.
     */
    private var hasMembers: Boolean = false

    private var IsChorusOperating = false

    private var hasShownGuide = false
    private var needResumePreview = false

    /**
     * Host listener, stored by onAudioDataReady(AudioStateListener). It is told about picker
     * visibility, recording state, cover display and audio resumes.
     */
    private var recordCallback: AudioStateListener? = null
    /**
     * Engine hook, stored by setRecordEngineCallback. It has to be set before onViewCreated for
     * setupPreview to use its surface, and it is also used to toggle recording enablement and to
     * stop the preview.
     */
    private var previewProvider: RecordEngineCallback? = null
    /**
     * Read from arguments in onCreate, so it is already known when onStart logs the page view. It
     * is also sent with the start and finish logs.
     */
    private var captureSource: String? = null
    /**
     * Score result page. While it is added, resumeRecord ignores back presses.
     */
    private var mScoreFragment: RecordScoreAndGradeFragment? = null
    /**
     * Tips child page. showTips creates and adds it on first use, and after that it is only shown
     * or hidden.
     */
    private var ResTipsFragment: RecordTipsFragment? = null
    /**
     * Set from showTipDialog's argument (false by default) and to true by onStageFinished. When
     * the effect dialog closes, a true value reruns restoreRecordState, and then the flag is
     * cleared.
     */
    private var isChorusEnabled = false
    private var hasPreviewSurface = false // 是否有预览
    private var mIsClickFilter: Boolean = false // 是否点击了滤镜
    /**
     * Both lists are stored per listType by onFilterConfirmed and handed to the next
     * RecordFilterDialog.newInstance. They stay null until the first confirm.
     */
    private var mFilterList: List<RecordFilterBean>? = null //滤镜列表
    private var mBeautyList: List<RecordFilterBean>? = null //美颜效果列表
    /**
     * Reassigned each time showFilterDialog builds a dialog. The level seek bar forwards user
     * changes to the most recent one.
     */
    private lateinit var mFilterDialog: RecordFilterDialog // 滤镜美颜对话框
    /**
     * Props id from the arguments or from the props dialog. The dismiss handler treats 0 as no
     * props and restores the default icon.
     */
    private var propsId: Long = 0L
    /**
     * Only cleared, through clearCache in onDestroyView.
     */
    private var viewCache: HashMap<Int, View>? = null

    private var isStopped = false

    private var isChorusReady = false

    /**
     * Starts the 4000 ms lyric countdown. It is posted with a delay so the countdown ends when the
     * first lyric starts, and cancelLyricStart removes it.
     */
    private val autoHideRunnable = Runnable {
        rcdpLyricCountdown.startCountDown(4000)
    }
    private var aspectRatioMode = 2
    /**
     * Only read in this class and starts as true, so setRecordingState shows its toast whenever
     * ear back turns on, and updateScoreViews always shows isvIntonation when scoring is on.
     */
    private var isFirstShow = true
    /**
     * Main-looper handler. It moves presenter callbacks onto the UI thread and runs the delayed
     * lyric starts. cancelLyricStart removes only autoHideRunnable from it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    //设置滤镜、美颜的实体类
    fun setFilterAndBeautyModel2(model: BaseRecordFilterAndBeautyToolsModel?) {
        this.toolsModel = model
    }

    private var isFirstStart = true

    override fun createPresenter(): RecordPresenter {
        return RecordPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only capture_source is read this early, so that logFragmentStart in onStart can include
        // it in the page view.
        this.captureSource = this.arguments?.getString("capture_source")
    }

    override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.recorder_fragment_song_record, container, false)
    }

    /**
     * Order matters here. setupPreview needs previewProvider already set, initFromArguments must
     * give the presenter its media before setupViews reads recordInfo, and the presenter gets this
     * fragment as its listener only after all views are wired.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupPreview()
        if (!initFromArguments()) {
            resetState()
        }
        setupViews(view)
        attachRecordView()

    }

    /**
     * Stores the engine hook that setupPreview, showRecordingPermission and dismissAudioControl
     * use.
     */
    fun setRecordEngineCallback(callback: RecordEngineCallback?) {
        this.previewProvider = callback
    }

    /**
     * Stores the host listener that getRecorderInterface returns and that setSoloMode, the pickers
     * and onError report to.
     */
    fun onAudioDataReady(audioRecorderInterface: AudioStateListener?) {
        this.recordCallback = audioRecorderInterface
    }

    fun getRecorderInterface(): AudioStateListener? {
        return this.recordCallback
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * A running take is paused when the page leaves the foreground, and the presenter's preview is
     * started again afterwards.
     */
    override fun onPause() {
        super.onPause()
        if (presenter.recorder == RecordState.RECORDING) {
            stopRecording()
        }
        presenter.startPreview()
    }

    override fun onStart() {
        super.onStart()
        logFragmentStart()
    }

    /**
     * Logs the fragment end before super.onStop runs.
     */
    override fun onStop() {
        logFragmentStop()
        super.onStop()
    }

    /**
     * Wires each child fragment as it attaches. An EffectDialogFragment gets its show and dismiss
     * listener only when effectDialogFragment is already set, because setTipDialogListener reads
     * that field and returns when it is null.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        childFragment?.let {
            when (it) {
                is EffectDialogFragment -> {
                    setTipDialogListener()
                    it.setEffectCallback(this)
                }
                is RecordOptionFragment -> {
                    it.setRecorderListener(this)
                }
                is LyricEffectDialogFragment -> {
                    this.setLyricSelectListener(it)
                    it.setRecorderListener(this)
                }
            }
        }
    }

    /**
     * Stops view-bound playback and animations before the views go away, and writes 0 back as
     * RecordDataUtils' last mode and last count.
     */
    override fun onDestroyView() {
        isvIntonation.stopPlayback()
        rbtnRecord.clearAnimation()
        spbProgress.clearAnimation()
        RecordDataUtils.getInstance().setLastMode(0)

            RecordDataUtils.getInstance().setLastCount(0)
        super.onDestroyView()
        clearCache()
    }

    /**
     * Releases the presenter's recorder, unregisters the headset receiver and releases
     * BaseRecordManager before the fragment itself is destroyed.
     */
    override fun onDestroy() {
        unbindRecorder()
        releaseHeadphoneDetector()
        BaseRecordManager.release()
        super.onDestroy()
    }

    private fun unbindRecorder() {
        presenter.releaseRecorder()
    }

    /**
     * 初始化数据
     * 没有获取到歌曲bean时，显示选歌界面
     */
    private fun initFromArguments(): Boolean {
        // Posts IntWrapper(0) on RxBus before the arguments are read.
        RxBus.getInstance().post(IntWrapper(0))
        // Missing arguments give a props id of 0, which the props dialog code treats as no props.
        propsId = arguments?.getLong("extra_record_props_id") ?: 0L
        // The song travels under the "container data" key that newInstance writes. Without it the
        // song picker opens, and recordInfo stays without a song until onMediaSelected.
        val data = (arguments?.getParcelable("container data") as SMMediaBean?)
        if (data != null) {
            handleMediaBean(data)
        } else {
            showPickSongFragment()
        }
        // These steps run on both paths, so the config, headset receiver and presenter resume are
        // in place even while the picker is showing.
        applyRecordConfig()
        setupHeadphoneListener()
        setupListeners()
        setupLayout()

        presenter.resumeRecordingFrom(captureSource)
        return true
    }

    /**
     * Shared by the initial arguments and by onMediaSelected. SongNavigator is initialized only
     * while AppPreferences.isRecordInitDone is false.
     */
    private fun handleMediaBean(data: SMMediaBean) {
        applyMediaBean(data)
        if (!AppPreferences.isRecordInitDone) {
            SongNavigator.initialize()
        }
    }

    private fun applyMediaBean(media: SMMediaBean) {
        if (media.isSoloMediaType() ||
          media.isChorusInvite()
        ) {
            val config = AppPreferences.recordType
            val type = media.media_type?.replace("audio", config)?.replace("video", config)
            val isVideo = "video" == type
        }

        // The presenter keeps the bean, and recordInfo reads from then on describe this song.
        presenter.setMediaBean(media)
    }

    /**
     * Registers this fragment as the presenter's record listener. onMediaSelected calls it again
     * after a new song is set.
     */
    private fun attachRecordView() {
        presenter.setRecordListener(this)
    }

    /**
     * Set once the headphone dialog has been shown. After that, showHeadsetTip returns at once, so
     * neither the dialog nor the effect guide reappears.
     */
    private var correctAudioTipShown = false
    /**
     * Stays 0 in this class, and setupViews passes it to presenter.setElapsedTime.
     */
    private var elapsedMillis: Long = 0
    /**
     * Guide vocal switch flipped by toggleGuide. isRecordingAllowed needs it, and the start and
     * finish logs include the guide volume only while it is on.
     */
    private var audioGuideEnabled = false

    /**
     * Assigned by setupPreview, which runs first in onViewCreated, so every later use sees it set.
     */
    private lateinit var svPreview: STSurfaceView
    private lateinit var tvRestart: TextView

    /**
     * Runs after initFromArguments, so each step here that reads presenter.recordInfo sees the
     * passed song, or null when the picker opened.
     */
    private fun setupViews(view: View) {
        // Screen type 2, or type 1 without a navigation bar, uses the full-screen restart view
        // and hides the bottom spacer. All other screens use the bottom restart view. Both
        // branches assign tvRestart, so the lateinit is set before its click listener is added
        // below.
        if (ScreenUtils.screenRatioType() == 2 || (ScreenUtils.screenRatioType() == 1 && !ScreenUtils.hasNavigationBar(context))) {
            sBottom.visibility = View.GONE
            cdvCountDownNum.visibility = View.VISIBLE
            val restartView = view.findViewById<TextView>(R.id.tv_restart_full_screen_recorder_song_fragment_song_record)
            this.tvRestart = restartView
        } else {
            sBottom.visibility = View.VISIBLE;
            cdvCountDownNum.visibility = View.GONE;
            val restartView = view.findViewById<TextView>(R.id.tv_restart_recorder_song_fragment_song_record)
            this.tvRestart = restartView;
        }

        this.ivRecordModeSwitcher.setOnClickListener(this)
        setupLayout()
        updateCoverAndBackground();
        updateSongTitle();
        setupLyricView();
        setupCountDown();
        applyMediaTypeSettings();
        // Passes false because no audio is loaded yet, so the mode switcher starts at half alpha.
        this.updateChorusAlpha(false);
        initFilters();
        initFilterLevelBar();
        refreshCameraUi();
        val info = presenter.recordInfo
        // A chorus join gets the avatar bar and loses the ratio switch.
        if (info != null && info.isChorusJoin()) {
            setupChorusViews();
            this.llVideoRatioSwticher.setVisibility(View.GONE);
        }
        presenter.setElapsedTime(this.elapsedMillis)
        this.ivDone.setOnClickListener(this)
        // Effect button taps go through RxView with a 500 ms throttleFirst, so several taps within
        // half a second open showTipDialog once. The subscription is registered with
        // addDisposable.
        addDisposable(RxView.clicks(this.ivAudioEffect).throttleFirst(500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<Any> { this@SongRecordFragment.showTipDialog() }))
        this.ivAudioVolumeAndGuide.setOnClickListener(this)
        this.ivClose.setOnClickListener(this)
        this.rbtnRecord.setOnClickListener(this)
        this.ivSwitchCamera.setOnClickListener(this)
        this.ivFlashSwitcher.setOnClickListener(this)
        this.ivDeleteMusic.setOnClickListener(this)
        this.llBeauty.setOnClickListener(this)
        this.ivBeauty.setOnClickListener(this)
        this.llFilter.setOnClickListener(this)
        this.ivFilter.setOnClickListener(this)
        this.llCountDownSwitcher.setOnClickListener(this)
        this.ivCountDown.setOnClickListener(this)
        this.llVideoRatioSwticher.setOnClickListener(this)
        this.ivVideoRatio.setOnClickListener(this)
        this.ivProps.setOnClickListener(this)
        this.llChooseMusic.setOnClickListener(this)
        this.bottomOutsideArea.setOnClickListener(this)
        this.tvRestart.setOnClickListener(this)
        this.skipPreludeText.setOnClickListener(this)
        this.skipEndText.setOnClickListener(this)
        this.ivIntonationSwitcher.setOnClickListener(this)
        // The checkbox state is passed to setRecordingState on every change made by the user.
        this.earBackCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isAudioSwitchSuppressed) {
                this.setRecordingState(isChecked)
            }
        }
        // With the 9:16 option disabled, the ratio controls are turned off here, and
        // updateRecordViews and setControlsVisible keep them hidden later.
        if (AppPreferences.disableRecordRatio_9_16) {
            ivVideoRatio.isEnabled = false;
            this.llVideoRatioSwticher.setVisibility(View.GONE);
        }
    }

    /**
     * Checks recordInfo's type in a fixed order. Solo audio and solo video get the solo icon and a
     * clickable switcher, and audio and video chorus invites get the chorus icon and a clickable
     * switcher. Solo hooks, chorus joins, any other type and a null recordInfo all end with the
     * solo icon and a locked switcher.
     */
    private fun applyMediaTypeSettings() {
        val info = presenter.recordInfo
        if (info != null && info.isSoloAudioMediaType()) {
            setControlsEnabled(false, true)
        } else {
            val info2 = presenter.recordInfo
            if (info2 != null && info2.isSoloVideoMediaType()) {
                setControlsEnabled(false, true)
            } else {
                val info3 = presenter.recordInfo
                if (info3 != null && info3.isAudioChorusInvite()) {
                    setControlsEnabled(true, true)
                } else {
                    val info4 = presenter.recordInfo
                    if (info4 != null && info4.isVideoChorusInvite()) {
                        setControlsEnabled(true, true)
                    } else {
                        val info5 = presenter.recordInfo
                        if (info5 != null && info5.isSoloHook()) {
                            setControlsEnabled(false, false)
                        } else {
                            val info6 = presenter.recordInfo
                            if (info6 != null && info6.isAudioChorusJoin()) {
                                setControlsEnabled(false, false)
                            } else {
                                val info7 = presenter.recordInfo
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
     * isClickable alone is not enough, because presenter.isModeSwitchLocked() also forces the
     * locked look. For example, a chorus invite with the lock on shows the chorus icon at 0.5
     * alpha and cannot be tapped.
     */
    private fun setControlsEnabled(isChorus: Boolean, isClickable: Boolean) {
        val icon = if (isChorus) {
            R.drawable.baserecord_icon_shoot_chorus
        } else {
            R.drawable.baserecord_icon_shoot_solo
        }
        this.ivRecordModeSwitcher.setImageResource(icon)
        if (isClickable && !presenter.isModeSwitchLocked()) {
            this.ivRecordModeSwitcher.setAlpha(1.0f)
            this.ivRecordModeSwitcher.setClickable(true)
            return
        }
        this.ivRecordModeSwitcher.setAlpha(0.5f)
        this.ivRecordModeSwitcher.setClickable(false)
    }

    private fun setupCountDown() {
        // When the lead-in countdown finishes, the lyric view switches to state 1.
        this.rcdpLyricCountdown.setOnCountDownFinishListener(object : RecordCountDownPoint.OnCountDownFinishListener {

            override fun onFinish() {
                this@SongRecordFragment.rlvLyric.setState(1)
            }

        })
    }

    private fun setupLyricView() {
        this.rlvLyric.setLyricViewDragListener(object : RecordLyricView.LyricViewDragListener {

            // Dragging the lyrics hides the number countdown and pauses a running take, so the
            // onDragTo calls that follow see PAUSE and move the record position.
            override fun onStartDrag() {
                this@SongRecordFragment.hideCountDownView()
                if (presenter.recorder == RecordState.RECORDING) {
                    this@SongRecordFragment.stopRecording()
                }
            }

            // Drags move the position only while paused, and setRecordTime also updates the timer
            // text.
            override fun onDragTo(time: Long) {
                if (presenter.recorder == RecordState.PAUSE) {
                    this@SongRecordFragment.setRecordTime(time)
                }
            }

        })
        this.rlvLyric.setLyricViewPlayerChangeListener(object : RecordLyricView.LyricViewPlayerChangeListener {

            // Keeps the avatar bar and the pitch view on the same singer as the lyric line.
            override fun onChange(player: Int) {
                Logger.debug("current player: " + player)
                this@SongRecordFragment.cpbChorusAvatar.switchPlayer(player)
                this@SongRecordFragment.isvIntonation.setCurrentPlayer(player)
            }

        })
    }

    /**
     * With a song, shows "name - artist" of the BGM, or no text when the BGM is missing.
     * ivDeleteMusic is hidden in both cases.
     */
    private fun updateSongTitle() {
        if (presenter.recordInfo?.getMediaInfo() == null) {
            this.ivDeleteMusic.setVisibility(View.GONE)
            this.tvChooseMusicName.setText(R.string.baserecord_choose_music)
        } else {
            this.ivDeleteMusic.setVisibility(View.GONE)
            val audioBGM = presenter.recordInfo?.getAudioInfo()?.getAudioBGM()
            this.tvChooseMusicName.setText(if (audioBGM != null) "${audioBGM.getName()} - ${audioBGM.getArtistName()}" else null)
        }
    }

    /**
     * The background is shown only when the presenter wants a cover and a song exists. The cover
     * is loaded into ivBackground either way, with a null URL when there is no BGM, and uses a
     * border transform with 30 and 4 as arguments.
     */
    private fun updateCoverAndBackground() {
        Logger.debug("initCoverAndBackground: " + (presenter.recordInfo?.getMediaInfo() != null) + "<----->" + presenter.recordInfo?.getAudioInfo()?.getAudioBGM()?.getCoverUrl())
        if (presenter.shouldShowCover() && presenter.recordInfo?.getMediaInfo() != null) {
            updateLyricConstraint();
            this.ivBackground.setVisibility(View.VISIBLE);
            this.ivBackgroundMask.setVisibility(View.VISIBLE);
            updateLyricPlaceholder();
        } else {
            this.ivBackground.setVisibility(View.GONE);
            this.ivBackgroundMask.setVisibility(View.GONE);
            hideTips();
        }
        val request = ImageLoader2.with(this)
                .load(presenter.recordInfo?.getAudioInfo()?.getAudioBGM()?.getCoverUrl())
                .transform(AvatarBorderTransform(this.context, 30, 4))
        request.into(this.ivBackground)
    }

    /**
     * Acts only in INIT and DOWNLOADING. There, disPreloadLyric shows the tips page, and otherwise
     * the loading text is shown until lyric info exists. In any other state the loading text is
     * hidden.
     */
    private fun updateLyricPlaceholder() {
        when (presenter.recorder) {
            RecordState.INIT, RecordState.DOWNLOADING -> {
                if (UserPreferences.disPreloadLyric) {
                    showTips();
                } else if (presenter.recordInfo?.getLyricInfo()?.getInfo() != null) {
                    this.tvLoadLyric.setVisibility(View.GONE);
                } else {
                    this.tvLoadLyric.setVisibility(View.VISIBLE);
                }
            }
            else -> this.tvLoadLyric.setVisibility(View.GONE)
        }
    }

    /**
     * Hides the loading text, and the tips page only when it is currently visible.
     */
    private fun hideTips() {
        this.tvLoadLyric.setVisibility(View.GONE)
        val tipsFragment = this.ResTipsFragment
        if (tipsFragment != null && tipsFragment.isVisible()) {
            this.childFragmentManager.beginTransaction().hide(tipsFragment).commit()
        }
    }

    /**
     * The first call adds a new RecordTipsFragment with commitAllowingStateLoss. Later calls only
     * show a hidden one and refresh its chorus info, and a visible one is left as it is.
     */
    private fun showTips() {
        this.vVideoRatioBottomShadow.setVisibility(View.GONE)
        this.tvLoadLyric.setVisibility(View.VISIBLE)
        val tipsFragment = this.ResTipsFragment
        if (tipsFragment == null) {
            this.ResTipsFragment = RecordTipsFragment()
            val newFragment = this.ResTipsFragment
            if (newFragment != null) {
                newFragment.setChorusInfo(presenter.recordInfo?.getChorusInfo())
                this.childFragmentManager.beginTransaction().add(R.id.fl_tips_song_recorder_song_fragment_song_record, newFragment, "RecordTipsFragment").commitAllowingStateLoss()
            }
        } else if (tipsFragment.isHidden()) {
            this.childFragmentManager.beginTransaction().show(tipsFragment).commit()
            tipsFragment.updateChorusInfo(presenter.recordInfo?.getChorusInfo())
        }
    }

    /**
     * Called only from the cover path of updateCoverAndBackground.
     */
    private fun updateLyricConstraint() {
        val layoutParams = this.tvLoadLyric.getLayoutParams() as ConstraintLayout.LayoutParams
        // Chorus joins use sChorusElements's id and every other case uses sBottom's id. The
        // params are set back on the view so the new value is applied.
        val info = presenter.recordInfo
        if (info != null && info.isChorusJoin()) {
            layoutParams.bottomToTop = this.sChorusElements.getId()
        } else {
            layoutParams.bottomToTop = this.sBottom.getId()
        }
        this.tvLoadLyric.setLayoutParams(layoutParams)
    }

    private fun setupPreview() {
        // The engine's surface is preferred when previewProvider supplies one. Otherwise the
        // layout's svPreviewInner is made visible and used. svPreview is assigned on both paths
        // before the callback is registered.
        val surface = this.previewProvider?.getSurfaceView()
        if (surface != null) {
            this.svPreview = surface
        } else {
            this.svPreviewInner.setVisibility(View.VISIBLE)
            this.svPreview = this.svPreviewInner
        }
        this.svPreview.setSurfaceCallback(this)
    }

    /**
     * Every plug change writes the new flag into the audio info and reruns restoreRecordState. The
     * starting value is the result of registerReceiver. It is not stored when recordInfo has no
     * audio info yet, as happens when the picker opened.
     */
    private fun setupHeadphoneListener() {
        this.headsetPlugMonitor = HeadsetPlugMonitor()
        val monitor = this.headsetPlugMonitor
        monitor?.setListener(object : HeadsetPlugMonitor.PlugStatusListener {

            override fun onPlugStatusChanged(plugged: Boolean) {
                presenter.recordInfo?.getAudioInfo()?.setPlugHeadphone(plugged)
                Logger.debug("onPlugStatusChanged()--->mHasHeadphones = " + plugged)
                this@SongRecordFragment.restoreRecordState()
            }

        })
        val audioInfo = presenter.recordInfo?.getAudioInfo()
        val detector = this.headsetPlugMonitor
        audioInfo?.setPlugHeadphone(detector?.registerReceiver(this.context) ?: false)
    }

    /**
     * Matches the registration made in setupHeadphoneListener.
     */
    private fun releaseHeadphoneDetector() {
        this.headsetPlugMonitor?.unregisterReceiver(this.context)
    }

    /**
     * Position of the last pause, lyric skip or saved segment, in ms. Video resumes in
     * seekRecordTo continue from it.
     */
    private var recordedDuration: Long = 0


    /**
     * Re-applies audio routing after a headset change or an effect dialog change. A running take
     * is paused first, then the vocal effect is applied again (NONE when there is none), mute
     * follows isUsingCorrectAudio, and the ear back box is refreshed.
     */
    private fun restoreRecordState() {
        if (presenter.recorder == RecordState.RECORDING) {
            pauseRecording()
        }
        passAudioToRecord(presenter.recordInfo?.audioInfo?.audioVocal?.effect?.effectType?: AudioEffectType.NONE)
        presenter.setAudioMute(isUsingCorrectAudio())
        refreshChorusToggle()
        // isLooping is refreshed only when the state's ordinal is at or beyond RECORDING, so the
        // order of the RecordState enum decides which states count.
        if (presenter.recorder.ordinal >= RecordState.RECORDING.ordinal) {
            presenter.isLooping = isRecordingAllowed()
        }
        // checkIOStatus also calls presenter.enableEffects when the headphone flag changed. On a
        // false result only the play button would be refreshed.
        if (!checkIOStatus()) {
            updatePlayButton()
            return
        }
        // With headphones now plugged in, a headphone warning that is still showing is closed.
        if (presenter.recordInfo?.audioInfo?.isPlugHeadphone == true) {
            if (headphoneDialog?.isShowing == true) {
                headphoneDialog?.dismiss()
            }
        }
    }

    /**
     * isPause carries the ear back checkbox state. It is stored as correct audio on, the effect is
     * applied again, and mute is set only when the box is on and isUsingCorrectAudio also holds.
     */
    private fun setRecordingState(isPause: Boolean) {
        if (isPause && isFirstShow) {
            showToast(ResourceUtils.getString(R.string.record_voice_back))
        }
        RecordDataUtils.getInstance().setCorrectAudioOn(isPause)
        passAudioToRecord(presenter.recordInfo?.audioInfo?.audioVocal?.effect?.effectType ?: AudioEffectType.NONE)
        presenter.setAudioMute(isPause && isUsingCorrectAudio())
    }

    /**
     * Resume path from PAUSE. ivClose and restart are disabled during the count. If the page is
     * resumed when the count ends, the controls come back and seekRecordTo resumes from endTimeMs.
     * onHidden restores the controls without resuming.
     */
    private fun startCountdown() {
        cdvCountDownNum.timeEndListener = object : CountDownView.TimeEndListener {
            override fun onTimeEnd() {
                if (isResumed) {
                    setCountDownEnabled(true)
                    setRestartEnabled(true)
                    setControlsVisible(true)
                    seekRecordTo()
                }
            }

            override fun onHidden() {
                setCountDownEnabled(true)
                setRestartEnabled(true)
                setControlsVisible(true)
                if (presenter.isRecording()) {
                    recordTimeLayout.visibility = View.GONE
                }
            }
        }
        cdvCountDownNum.startCountDown()
        setCountDownEnabled(false)
        setRestartEnabled(false)

    }

    /**
     * Start path for a new take. It works like startCountdown, but the end of the count refreshes
     * the button and calls restartRecord, and host audio resumes and the chorus covers hide as
     * soon as the count begins.
     */
    private fun startCountdownWithLyric() {
        cdvCountDownNum.timeEndListener = object : CountDownView.TimeEndListener {
            override fun onTimeEnd() {
                if (isResumed) {
                    setCountDownEnabled(true)
                    setRestartEnabled(true)
                    setControlsVisible(true)
                    // 倒计时结束  刷新录制按钮
                    updatePlayButton()
                    restartRecord()
                }
            }

            override fun onHidden() {
                setCountDownEnabled(true)
                setRestartEnabled(true)
                setControlsVisible(true)
                if (presenter.isRecording()) {
                    recordTimeLayout.visibility = View.GONE
                }
            }
        }
        cdvCountDownNum.startCountDown()
        setCountDownEnabled(false)
        setRestartEnabled(false)
        recordCallback?.resumeAudio()

        hideFlashViews()
    }

    /**
     * Starts a fresh take. Effects are disabled and segments cleared before startAudioRecord, then
     * the page switches to recording, the bar and score reset, and the lyric start is scheduled.
     * The restart button becomes visible at the end.
     */
    private fun restartRecord() {
        presenter.isLooping = isRecordingAllowed()
        presenter.disableEffects()
        presenter.clearSegments()
        startAudioRecord()
        setupScoreView()
        refreshChorusToggle()
        switchRecordingViews(true)
        spbProgress.reset()

        recordCallback?.resumeAudio()

        updatePlayButton()
        setupChorusViews()
        setupLyricView2()
        resetScoreProgress()
        hideFlashViews()
        scheduleLyricStart()
        tvRestart.visibility = View.VISIBLE
    }

    /**
     * Acts only when scoring is on and presenter.canUndo() is true. getStatus values 1 and 3 make
     * the pitch view background opaque, and overlay control is turned on in either case.
     */
    private fun setupScoreView() {
        if (presenter.recordInfo?.scoreModel?.isNeedScore == true) {
            presenter.takeIf { it.canUndo() }?.run {
                val recordMode = getStatus()
                if (recordMode == 1 || recordMode == 3) {
                    isvIntonation.setTransparentBg(false)
                }
                isvIntonation.setSupportControlOverLay(true)
            }
        }
    }

    /**
     * Hides both chorus covers that onError may have shown.
     */
    private fun hideFlashViews() {
        ivChorusCoverHorizontal.visibility = View.GONE
        ivChorusCoverVertical.visibility = View.GONE
    }

    /**
     * The invite tip names the inviting user and shows only while no take is running.
     */
    private fun setupChorusViews() {
        if (presenter.recordInfo?.isChorus == true) {
            cpbChorusAvatar.visibility = View.VISIBLE
            cpbChorusAvatar.setPlayerAvatars(presenter.recordInfo?.chorusInfo?.playerAAvatar, presenter.recordInfo?.chorusInfo?.playerBAvatar)
            if (presenter.isRecording()) {
                tvChorusUserInfoTip.visibility = View.GONE
            } else {
                tvChorusUserInfoTip.visibility = View.VISIBLE
                tvChorusUserInfoTip.text = ResourceUtils.getString(R.string.recorderlib_chorus_start_join_tips, presenter.recordInfo?.chorusInfo?.inviteUserName)
            }
        } else {
            cpbChorusAvatar.visibility = View.GONE
        }
    }

    /**
     * Chorus lyrics get both avatars and the RTL flag, then type 2. Solo lyrics get type 1. The
     * lyric view is then refreshed and set to state 1.
     */
    private fun setupLyricView2() {
        if (presenter.recordInfo?.isChorus == true) {
            rlvLyric.setChorusInfo(
                    presenter.recordInfo?.lyricInfo?.info?.mIsLyricRtl == true,
                    presenter.recordInfo?.chorusInfo?.playerAAvatar,
                    presenter.recordInfo?.chorusInfo?.playerBAvatar
            )
        }
        rlvLyric.setLyricType(if (presenter.recordInfo?.isChorus == true) 2 else 1)
        val lyricWithJust = presenter.recordInfo?.isAudioRecordType == true
        rlvLyric.setAudioRecordType(lyricWithJust)
        rlvLyric.refresh()
        rlvLyric.setState(1)
    }

    /**
     * With a lyric start of at least 4000 ms, autoHideRunnable is posted at start minus 4000, so
     * the countdown ends on the first lyric. For example, a start of 10000 posts it after 6000 ms.
     * Shorter starts, solo hooks and a null recordInfo instead set lyric state 1 after 200 ms.
     */
    private fun scheduleLyricStart() {
        val recordinfo = presenter.recordInfo
        if (recordinfo != null && !recordinfo.isSoloHook) {
            val lyricInfo = presenter.recordInfo?.lyricInfo?.startTime ?: 0L
            if (lyricInfo >= 4000L) {
                mainHandler.postDelayed(autoHideRunnable, lyricInfo - 4000L)
            } else {
                mainHandler.postDelayed({
                    rlvLyric.setState(1)
                }, 200)
            }
        } else {
            mainHandler.postDelayed({
                rlvLyric.setState(1)
            }, 200)
        }
    }

    /**
     * Removes only autoHideRunnable, so a pending 200 ms state-1 post still runs.
     */
    private fun cancelLyricStart() {
        mainHandler.removeCallbacks(autoHideRunnable)
        rcdpLyricCountdown.stopCountDown()
    }

    /**
     * UI side of a pause. It flushes the presenter's buffer but does not pause presenter
     * recording, which stopRecording does before calling it. The lyrics freeze on the current line
     * only when loadLyric returns false, segments exist and isAllowResume is true. endTimeMs is
     * stored for the next video resume.
     */
    private fun pauseRecording(isAllowResume: Boolean = true) {
        presenter.flushBuffer()

        if (!presenter.loadLyric(presenter.recordInfo?.lyricInfo?.info) && presenter.hasSegments() && isAllowResume) {
            rlvLyric.setState(2)
            rlvLyric.stop()
            rlvLyric.locateCurrentLine()
        }
        // Re-applies the bar's own current progress, with true as the second argument.
        spbProgress.updateProgress(spbProgress.progress, true)
        cancelLyricStart()

        isvIntonation.pausePlayback()
        switchRecordingViews(false)
        updatePlayButton()
        recordedDuration = presenter.endTimeMs
    }

    /**
     * Resume point. A position of 0 means presenter.endTimeMs. Audio with lyrics snaps to the
     * start of the line when loadLyric returns false, and video uses recordedDuration. Audio then
     * seeks 4000 ms early with a 4000 ms lead and runs the lyric countdown, so a target of 12000
     * seeks to 8000. A target of 4000 or less seeks to 0 with no lead and sets lyric state 1.
     */
    private fun seekRecordTo(position: Long = 0L) {
        var targetTime = position
        if (targetTime == 0L) targetTime = presenter.endTimeMs

        if (presenter.recordInfo?.isAudioRecordType == true &&
                presenter.recordInfo?.lyricInfo?.info != null) {
            if (!presenter.loadLyric(presenter.recordInfo?.lyricInfo?.info)) {
                targetTime = presenter.recordInfo?.lyricInfo?.info?.getLineStartTime(targetTime) ?: targetTime
            }
        } else if (presenter.recordInfo?.isVideoRecordType == true) {
            targetTime = recordedDuration
        }

        if (presenter.recordInfo?.isAudioRecordType == true) {
            if (targetTime > 4000L) {
                presenter.seek(targetTime - 4000L, 4000L)
                rcdpLyricCountdown.startCountDown(4000L)
            } else {
                presenter.seek(0L, 0L)
                rlvLyric.setState(1)
            }
        } else if (presenter.recordInfo?.isSoloVideoMediaType == true) {
            // A solo video that is still more than 4 s before the lyric start schedules the
            // countdown. For example, a lyric start of 15000 and a target of 5000 give 10000, so
            // the countdown starts after 6000 ms.
            presenter.recordInfo?.lyricInfo?.info?.let {
                val startTime = presenter.recordInfo?.lyricInfo?.startTime ?: 0L
                if (startTime > targetTime) {
                    val time = startTime - targetTime
                    if (time > 4000L) {
                        mainHandler.postDelayed(autoHideRunnable, time - 4000L)
                    }
                }
            }
            presenter.seek(targetTime)
        }
        // After the seek, the presenter rewinds, the page switches to recording views, and the bar
        // and button reset.
        presenter.rewind()
        switchRecordingViews(true)
        spbProgress.reset()
        updatePlayButton()
    }

    /**
     * Ends the take, then leaves for the editor.
     */
    private fun releaseResources() {
        finishRecording2()
        openSongEdit()
    }

    /**
     * Finishes the take and releases the recorder. reportScore runs afterwards and reads only
     * recordInfo.
     */
    private fun finishRecording2() {
        presenter.finishRecording()
        isvIntonation.stopPlayback()
        updatePlayButton()
        unbindRecorder()
        Logger.d("Finish video path: ${presenter.recordInfo?.videoInfo?.originVideoOutputPath}\nFinish audio path: ${presenter.recordInfo?.audioInfo?.audioVocal?.path}")
        reportScore()
    }

    /** 提交录制得分数据 */
    private fun reportScore() {
        // Returns early unless scoring is on, a song and lyrics exist, and at least one user
        // sentence counted, so the divisor below is never 0. For example, a score of 450 over 6
        // sentences gives 75.
        val model = presenter.recordInfo ?: return
        if (model.scoreModel?.isNeedScore != true) return
        if (presenter.recordInfo?.mediaInfo == null) return
        if (presenter.recordInfo?.lyricInfo?.info == null) return
        val sentenceCount = presenter.recordInfo?.scoreModel?.userSentences ?: 0
        if (sentenceCount <= 0) return
        // A missing lyric sentence count is reported as 1.
        val lyricSentences = presenter.recordInfo?.scoreModel?.lyricSentences ?: 1
        val lyricTotalScore = presenter.recordInfo?.scoreModel?.score ?: 0
        val averagedScore = lyricTotalScore / sentenceCount
        RecordStatsReporter.reportScore(presenter.recordInfo?.mediaInfo?.songId,
            presenter.recordInfo?.mediaTypeString, presenter.recordInfo?.scoreModel?.score ?: 0,
            GradeFormatter.format(presenter.recordInfo?.scoreModel?.grade ?: 0), sentenceCount, lyricSentences,
            averagedScore, presenter.recordInfo?.scoreModel?.noteInfo != null)
    }

    /**
     * Sets finishing, finishes the host activity, then starts SongEditActivity with recordInfo as
     * the Parcelable extra "extra_capture_info". The intent's component is set against
     * App.INSTANCE.
     */
    private fun openSongEdit() {
        finishing = true
        activity?.finish()
        val info = presenter.recordInfo
        val intent = Intent()
        intent.setClass(App.INSTANCE, SongEditActivity::class.java)
        intent.putExtra("extra_capture_info", info as Parcelable?)
        startActivity(intent)
    }

    /**
     * True except while refreshChorusToggle changes the box itself. The check-change listener
     * reacts only when it is true, so programmatic changes do not run setRecordingState.
     */
    private var isAudioSwitchSuppressed = true

    /**
     * The box is visible only when headphone mix is available and the take has started. Its check
     * state is then forced to match isUsingCorrectAudio.
     */
    private fun refreshChorusToggle() {
        // 程序设置勾选状态期间置为 false
        isAudioSwitchSuppressed = false
        if (isHeadphoneMixEnabled() && presenter.isRecordStarted()) {
            earBackCheckBox.visibility = View.VISIBLE
            val isMix = earBackCheckBox.isChecked
            if (isMix != isUsingCorrectAudio()) {
                earBackCheckBox.isChecked = !isMix
            }
        } else {
            earBackCheckBox.visibility = View.GONE
        }
        isAudioSwitchSuppressed = true
    }

    /**
     * Progress is divided by 100 before it reaches the dialog, so 70 becomes 0.7, matching the
     * level * 100 the filter listener writes back. Only moves made by the user are forwarded, both
     * while dragging and at the end.
     */
    private fun initFilterLevelBar() {
        filterLevelSeekBar.setRtl(ResourceUtils.isRtl())
        filterLevelSeekBar.setOnProgressChangedListener(object : BubbleSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {
                if (fromUser) {
                    mFilterDialog.onAdjustLevelChanged(progress / 100.0f)
                }
            }

            override fun onProgressFinally(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {
                if (fromUser) {
                    mFilterDialog.onAdjustLevelChanged(progress / 100.0f)
                }
            }

            override fun onProgressActionUp(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float) {
            }
        })
    }

    /**
     * Applies the stored filter and beauty. The filter strip also gets its list and a selection
     * listener that ignores null beans.
     */
    private fun initFilters() {
        val filters = RecordFilterConfig.filterList()
        fsvFilter.setFilters(filters)
        fsvFilter.setFilterSelectListener(object : FilterScrollView.FilterSelectListener {
            override fun onFilterSelected(position: Int, name: String?, bean: RecordFilterBean?) {
                if (bean != null) {
                    presenter.setFilter(bean)
                }
            }
        })
        // The stored control value is read once. It is written back as 0 after the filter is
        // applied, and the beauty id still comes from the value read here.
        val legacyIndex = RecordDataUtils.getInstance().getControlVideoFilter()
        val filterId = VideoFilterConfig.convertFilterId(legacyIndex)
        // 编号为 30001 时取已保存的滤镜, 没有则用 30013
        val filterBean = if (filterId != 30001) {
            RecordFilterBean(filterId, VideoFilterConfig.isVipOnly(filterId), level = 0.7f)
        } else {
            // Falls back to the saved filter bean, or a 30013 bean at level 0.7 when none is
            // saved.
            RecordDataUtils.getInstance().getRecordVideoFilter()
                ?: RecordFilterBean(30013, VideoFilterConfig.isVipOnly(30013), level = 0.7f)
        }
        Logger.d("recordFilterBean>>>>>$filterBean")
        fsvFilter.setCurrentItem(filterBean)
        presenter.setFilter(filterBean)
        RecordDataUtils.getInstance().setControlVideoFilter(0)
        val beautyId = FaceFilterConfig.convertBeautyId(legacyIndex)
        // 编号为 20001 时取已保存的美颜, 没有则用 20201
        val beautyBean = if (beautyId != 20001) {
            RecordFilterBean(beautyId, false, level = 1.0f)
        } else {
            // Same scheme for beauty: the saved bean, or a 20201 bean at level 1.0.
            RecordDataUtils.getInstance().getRecordVideoBeauty()
                ?: RecordFilterBean(20201, false, level = 1.0f)
        }
        presenter.setBeautyFilter(beautyBean)
    }

    /**
     * Marks a preview surface as present, shows the permission overlay, and passes the size of an
     * existing surface without delay. It returns before starting the preview when
     * checkStorageSpace returns true.
     */
    override fun onStart2() {
        hasPreviewSurface = true
        showRecordingPermission()
        run {
            val bg = svPreview.holder
            if (bg.surface != null) attachSurface(svPreview, bg.surface, svPreview.width, svPreview.height,
                false)
        }
        if (checkStorageSpace()) {
            return
        }
        presenter.startPreview()
    }

    /**
     * Sizes of zero or less are sent on the next animation frame only when hasDelay is true.
     * onStart2 passes false, so such a surface gets no size here and waits for onSurfaceChanged.
     */
    private fun attachSurface(obj: View, surface: Surface, width: Int, height: Int, hasDelay: Boolean) {
        if (width > 0 && height > 0) {
            presenter.setSurfaceSize(surface, width, height)
        } else if (hasDelay) {
            // 尺寸未就绪时推迟到下一动画帧
            obj.postOnAnimation { presenter.setSurfaceSize(surface, width, height) }
        }
    }

    /**
     * Posted to the main thread because the pitch view is a UI object.
     */
    override fun onToggle(lineNum: Int, isChorus: Boolean) {
        mainHandler.post {
            isvIntonation.setNeedCorrectNote(isChorus)
        }
    }

    /**
     * Posted to the main thread and ignored once the fragment is detached. The popup is created
     * and anchored once, under the avatar bar in chorus and under the lyric countdown otherwise. A
     * positive line score pops up and the ring catches up after 1 s with the model's total, or
     * totalScore if there is none. A score of zero or less sets totalScore at once.
     */
    fun onScore(index: Int, lineScore: Int, totalScore: Int) {
        if (presenter.recordInfo?.scoreModel?.isNeedScore == true) {
            mainHandler.post {
                if (isAdded) {
                    if (scorePopup == null) {
                        scorePopup = ScorePopup(context)
                        scorePopup?.showBelow(
                            if (presenter.recordInfo?.isChorus == true) cpbChorusAvatar as View
                            else rcdpLyricCountdown as View
                        )
                    }
                    if (lineScore > 0) {
                        scorePopup?.showScore(lineScore)
                        mainHandler.postDelayed({
                            rsvScore?.setProgress(presenter.recordInfo?.scoreModel?.score ?: totalScore)
                        }, 1000L)
                    } else {
                        rsvScore?.setProgress(totalScore)
                    }
                }
            }
        }
    }

    /**
     * Sends the new surface size. Once the take has started, it also hides the ratio switch and
     * shows restart.
     */
    override fun onSurfaceChanged(obj: Any?, width: Int, height: Int) {
        if (obj != null) {
            presenter.setSurfaceSize(obj as Surface, width, height)
            if (presenter.isRecordStarted()) {
                llVideoRatioSwticher.visibility = View.GONE
                tvRestart.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Passes the destroyed surface to the presenter through setSurface.
     */
    override fun onSurfaceDestroyed(originSurface: Any?) {
        if (originSurface != null) {
            presenter.setSurface(originSurface as Surface)
        }
    }

    override fun onStop2() {
        LocationPermissionUtils.requestPermission(this, 5201)
    }

    /**
     * code and message are not used, and every record error shows the same dialog, whose button
     * finishes the page.
     */
    fun onRecordError(code: Int, message: String?) {
        showErrorDialog()
    }

    /**
     * Progress goes to the bar as a long value.
     */
    override fun onProgress(progress: Int) {
        spbProgress.setProgress(progress.toLong())
    }

    /**
     * Refreshes the page once loading is done. The pitch view and bar max are set, lyrics appear
     * through onClose, the mode switcher gets full alpha unless a hook or join keeps it at half,
     * and the button updates.
     */
    override fun onFinish2() {
        updateRecordUI()
        updateBottomBar()
        updateChorusAlpha(true)
        updatePlayButton()
    }

    fun onRecordCaptureError() {
        showErrorDialog()
    }

    fun onHeadsetChanged() {
        restoreRecordState()
    }

    fun onAudioDeviceError() {
        showErrorDialog()
    }

    /**
     * After capture stops, the button is refreshed, and the delayed loading hint is scheduled
     * unless lyric preloading is disabled.
     */
    override fun onStopCapture() {
        updatePlayButton()
        if (!UserPreferences.disPreloadLyric)
            showLoadingLyricDelayed()
    }

    /**
     * The value reaches onVolumeChanged on the main thread, which uses it as countdown seconds, so
     * 3 shows the 3 s icon.
     */
    override fun onSpeedChanged(speed: Int) {
        mainHandler.post {
            onVolumeChanged(speed)
        }
    }

    private var finishing = false

    /**
     * After 2 s on the main thread, shows the loading text and top shadow only if the lyrics are
     * still not visible by then.
     */
    fun showLoadingLyricDelayed() {
        addDisposable(Observable.timer(2000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (felLyric.visibility != View.VISIBLE) {
                    tvLoadLyric.setLoadingText(ResourceUtils.getString(R.string.recorderlib_loading_lyric))
                    vVideoRatioTopShadow.visibility = View.VISIBLE
                }
            })
    }
    
    
    /**
     * Tracks whether togglePanel last slid the pitch view in (true) or out.
     */
    private var isIntonationShown = true
    /**
     * Shows the lyrics once. It returns while felLyric is visible, and otherwise clears the
     * loading and tips views, sizes the lyric area and sets the lyric when info exists.
     */
    override fun onClose() {
        if (felLyric.visibility == View.VISIBLE) {
            return
        }
        tvLoadLyric.visibility = View.GONE
        hideTips()
        updateLyricLayoutParams()
        presenter.recordInfo?.lyricInfo?.info?.let {
            rlvLyric.setLyric(it)
        }
        felLyric.visibility = View.VISIBLE
    }

    override fun onTimeUpdate(curTime: Long, duration: Long) {
        spbProgress.setProgress(curTime)
        // Skips the percentage while the duration is still unknown (0), which avoids dividing by // zero. For example, curTime 30000 of 120000 gives 25.
        if (duration > 0) {
            rbtnRecord.setProgress((curTime * 100f / duration).roundToInt())
        }
        // The presenter's own position drives the pitch view and lyrics, while curTime drives the
        // bar, the button percentage, the skip hints and the timer.
        val actualTime = presenter.getPositionMillis()
        isvIntonation.seekTo(actualTime)
        rlvLyric.updateTime(actualTime, 0L)
        updateSkipPrelude(curTime)
        updateLyricHint(curTime, duration)
        updateTimerText(curTime)
        updatePlayButton()
    }

    /**
     * On the main thread, pauses the take, logs it with stop mode "auto", and resets the page to
     * its stopped state.
     */
    override fun onRetry() {
        mainHandler.post {
            stopRecord("auto")
            showStoppedState()
        }
    }

    /**
     * Also run by the first item of the exit dialog. It only re-syncs the pitch view to the
     * current position while the page is resumed.
     */
    override fun onCancel() {
        mainHandler.post {
            if (this.isResumed) {
                isvIntonation.seekTo(presenter.getPositionMillis())
            }
        }
    }

    /**
     * Like onCancel, and also refreshes the button whether or not the page is resumed.
     */
    override fun onRelease() {
        mainHandler.post {
            if (this.isResumed) {
                isvIntonation.seekTo(presenter.getPositionMillis())
            }
            updatePlayButton()
        }
    }

    // Keeps the preview and its placeholder space at the preview's aspect ratio.
    override fun onPositionChanged(previewWidth: Int, previewHeight: Int) {
        var layoutParams = svPreview.layoutParams as ConstraintLayout.LayoutParams
        // For example, a 720 by 1280 preview gives "h,720:1280". The same string goes to
        // sPreviewArea so both views stay the same shape.
        layoutParams.dimensionRatio = "h,${previewWidth}:${previewHeight}"
        svPreview.layoutParams = layoutParams

        layoutParams = sPreviewArea.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.dimensionRatio = "h,${previewWidth}:${previewHeight}"
        sPreviewArea.layoutParams = layoutParams
    }

    /**
     * Type 1 picks the horizontal cover view and any other type the vertical one. The recording's
     * cover image is loaded center-cropped, and the host is told through onCoverShown.
     */
    override fun onError(type: Int) {
        val imageView = if (type == 1) ivChorusCoverHorizontal else ivChorusCoverVertical
        imageView.setVisibility(View.VISIBLE)
        ImageLoader2.with(this).load(presenter.recordInfo?.mediaInfo?.recording?.cover_image).centerCrop().into(imageView)
        recordCallback?.onCoverShown()
    }

    /**
     * The flash icon is updated only for recording: true, so a false call leaves the icon
     * unchanged.
     */
    override fun onRecordStateChanged(recording: Boolean, flash: Boolean) {
        if (recording) {
            updateFlashIcon(flash)
        }
    }

    override fun onVolumeChanged(type: Int) {
        // Only 3 and 6 have their own icons and any other value shows the "off" icon.
        // cdvCountDownNum still receives the raw value.
        ivCountDown.setImageResource(when (type) {
            3 -> R.drawable.baserecord_icon_shoot_count_down_3s
            6 -> R.drawable.baserecord_icon_shoot_count_down_6s
            else -> R.drawable.baserecord_icon_shoot_count_down_off
        });
        cdvCountDownNum.countSecond = type
    }

    private fun updateFlashIcon(isOpen: Boolean) {
        if (isOpen) {
            ivFlashSwitcher.setImageResource(R.drawable.baserecord_icon_shoot_flash_on)
        } else {
            ivFlashSwitcher.setImageResource(R.drawable.baserecord_icon_shoot_flash_off)
        }
    }

    /**
     * Dispatches by view id. Where a row and its icon share a branch, tapping either one does the
     * same thing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.rbtn_record_recorder_song_fragment_song_record -> {
                updateStateUi()
            }
            R.id.iv_camera_switchover_recorder_song_fragment_song_record -> {
                updateRecordType()
            }
            R.id.iv_flash_recorder_song_fragment_song_record -> presenter.switchFlash()
            R.id.ll_count_down_recorder_song_fragment_song_record, R.id.iv_count_down_recorder_song_fragment_song_record -> {
                presenter.switchCountDown()
            }
            R.id.ll_ratio_swtich_recorder_song_fragment_song_record, R.id.iv_ratio_swtich_recorder_song_fragment_song_record -> {
                toggleAspectRatio()
            }
            // Done first checks the minimum duration for the take's type (see
            // checkRecordDuration).
            R.id.iv_done_recorder_song_fragment_song_record -> checkRecordDuration()
            R.id.iv_record_mode_recorder_song_fragment_song_record -> {
                EventLogger.getInstance().logClick(getCurrentPageName(), "duet", getSourceName(), null)
                switchRecordMode()
                // After switching, a chorus invite goes straight into the record-button flow.
                presenter.recordInfo?.let {
                    if (it.isChorusInvite) {
                        updateStateUi()
                    }
                }
            }
            R.id.ll_choose_music_recorder_song_fragment_song_record -> showPickSongFragment()
            R.id.iv_audio_volume_and_guide_recorder_song_fragment_song_record -> {
                EventLogger.getInstance().logClick(getPageName(), "guide", null, null)
                // The guide toggles only when initRecorder returns true. Otherwise a toast tells
                // whether the song is still loading or has no guide.
                if (presenter.initRecorder(context)) {
                    toggleGuide()
                } else if (presenter.recorder == RecordState.DOWNLOADING || presenter.recorder == RecordState.INIT) {
                    showToast(ResourceUtils.getString(R.string.recorderlib_loading_song_resources))
                } else {
                    showToast(R.string.recorderlib_record_no_guide)
                }
            }
            // A missing or unset (-1) stored type falls back to the default one.
            R.id.ll_filter_recorder_song_fragment_song_record, R.id.iv_filter_recorder_song_fragment_song_record -> {
                val filterType = RecordDataUtils.getInstance().recordVideoFilter?.filterType?.takeIf { it != -1 } ?: 30013
                showFilterDialog(0, filterType)
            }
            R.id.ll_beauty_recorder_song_fragment_song_record, R.id.iv_beauty_recorder_song_fragment_song_record -> {
                showFilterDialog(1, RecordDataUtils.getInstance().recordVideoBeauty?.filterType?.takeIf { it != -1 } ?: 20201)
            }
            // A tap outside the panel pops the filter dialog entry, including it, only when the
            // back stack is not empty.
            R.id.v_bottom_outside_area_recorderlib_activity_sm_record_performance -> {
                with(childFragmentManager) {
                    if (backStackEntryCount != 0) popBackStack(RecordFilterDialog::class.java.simpleName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }
            }
            R.id.iv_props_recorder_song_fragment_song_record -> {
                initPropsDialog()
            }
            // The close icon follows the same path as a back press (see resumeRecord).
            R.id.iv_close_recorder_song_fragment_song_record -> resumeRecord()
            R.id.tv_restart_full_screen_recorder_song_fragment_song_record, R.id.tv_restart_recorder_song_fragment_song_record -> restartRecord()
            R.id.tv_skip_prelude_recorder_song_fragment_song_record -> seekToLyricStart()
            R.id.tv_skip_end_recorder_song_fragment_song_record -> replayBgm()
            R.id.iv_switch_intonation_song_fragment_song_record -> togglePanel()
        }
    }

    // Slides the intonation view out or back in.
    private fun togglePanel() {
        if (isIntonationShown) {
            // Slides 80 dp over 200 ms. GONE and the switcher's selected state are set only when
            // the animation ends, and on show the selection is set at the end too.
            isvIntonation.animateHide(ResourceUtils.dpToPx(80), 200L, object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    isvIntonation.setVisibility(View.GONE)
                    setIntonationVisible(false)
                }
            })
            isIntonationShown = false
        } else {
            isvIntonation.visibility = View.VISIBLE
            isvIntonation.animateShow(ResourceUtils.dpToPx(80), 200L, object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    setIntonationVisible(true)
                }
            })
            isIntonationShown = true
        }
    }

    private fun setRatioSelected(isSquare: Boolean) {
        val direction_picture_isSelected = !isSquare
        ivVideoRatio.isSelected = direction_picture_isSelected
    }

    private var isFirstShowAudioTip = true

    /**
     * RecordTimeLimits values are multiplied by 1000 and compared with endTimeMs in ms. Free style
     * chorus invites need their own minimum, while other chorus invites always get the short tip.
     * Solo hooks need the hook minimum and then pass, and everything else needs the default
     * minimum. For example, a limit of 30 and an end of 25000 show the tip.
     */
    private fun checkRecordDuration() {
        val recordEndTime = presenter.endTimeMs
        if (presenter.recordInfo?.isFreeStyle() == true && presenter.recordInfo?.isChorusInvite() == true) {
            if (recordEndTime < RecordTimeLimits.freeStyleChorusInviteMinTimes() * 1000) {
                val tip = ResourceUtils.getString(R.string.recorderlib_duration_limit_tip, RecordTimeLimits.freeStyleChorusInviteMinTimes())
                bottomTip(tip)
            } else {
                showConfirmRecordDialog()
            }
        } else {
            when {
                presenter.recordInfo?.isChorusInvite() == true -> {
                    val tip = ResourceUtils.getString(R.string.recorderlib_collab_invite_short_tip)
                    bottomTip(tip)
                }
                presenter.recordInfo?.isSoloHook() == true && recordEndTime < RecordTimeLimits.soloHookRecordMinTimes() * 1000 -> {
                    val tip = ResourceUtils.getString(R.string.recorderlib_duration_limit_tip, RecordTimeLimits.soloHookRecordMinTimes())
                    bottomTip(tip)
                }
                presenter.recordInfo?.isSoloHook() == true || recordEndTime >= RecordTimeLimits.defaultRecordMinTimes() * 1000 -> {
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
        // Pauses the take before the dialog. Confirming logs "click" and shows the result, and any
        // other button resumes through seekRecordTo.
        stopRecording()

        val dialogCallback = MaterialDialog.SingleButtonCallback { dialog, which ->
            if (which == DialogAction.POSITIVE) {
                logRecordFinish("click")
                showScoreResult()
            } else {
                seekRecordTo()
            }
        }
        RecordDialogs.showFinishEarlyDialog(activity, dialogCallback)
    }

    private fun bottomTip(tip: String) {
        ToastUtils.showToast(tip)
    }

    /**
     * 显示评分结果页
     */
    private fun showScoreResult() {
        // Without scoring, goes straight to the editor. Otherwise the grade comes from userScore *
        // 100 / maxScore, so 360 of 480 gives 75. A max of 0 keeps the old grade, and a grade at
        // or below the configured limit also skips the score page.
        if (presenter.recordInfo?.getScoreModel()?.isNeedScore() != true) {
            releaseResources()
            return
        }
        var score = presenter.recordInfo?.getScoreModel()?.getMaxScore() ?: 0
        val userScore = presenter.recordInfo?.getScoreModel()?.getScore() ?: 0
        Logger.d("maxScore:::$score")
        if (score > 0) {
            presenter.recordInfo?.getScoreModel()?.setGrade(GradeFormatter.getGrade(userScore * 100 / score))
        }
        val grade = presenter.recordInfo?.getScoreModel()?.getGrade() ?: 0
        if (grade <= GradeFormatter.getGradeLevel(UserPreferences.recordScoreGradeLimit)) {
            releaseResources()
            return
        }
        // The take is finished and the controls restored before the score page is built. When its
        // animation ends, the page opens the editor unless a take is running.
        finishRecording2()
        restoreRecordControls()

        mScoreFragment = RecordScoreAndGradeFragment()
        mScoreFragment!!.setOnAnimFinishListener(object : RecordScoreAndGradeFragment.AnimFinishListener {
            override fun onAnimFinish() {
                if (!presenter.isRecording()) openSongEdit()
            }
        })
        mScoreFragment!!.setScore(userScore)
        // The grade is passed only when the lyrics have sentences, with 2 when the model has none.
        if (!presenter.recordInfo?.getLyricInfo()?.getInfo()?.sentences.isNullOrEmpty()) {
            mScoreFragment!!.setGrade(presenter.recordInfo?.getScoreModel()?.getGrade() ?: 2)
        }
        // A screenshot of the activity becomes the score page background when capture succeeds.
        val backBitmap = BitmapUtils.captureScreen(activity)
        if (backBitmap != null) {
            mScoreFragment!!.setBackgroundBitmap(backBitmap)
        }
        if (presenter.isVideoMode()) {
            hideScoreViews()
        }
        // The score page replaces the content of the root container with fade animations.
        childFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fragment_alpha_enter, R.anim.fragment_alpha_exit, R.anim.fragment_alpha_enter, R.anim.fragment_alpha_exit)
                .replace(R.id.rl_root_recorder_song_fragment_song_record, mScoreFragment!!, RecordScoreAndGradeFragment::class.java.simpleName)
                .commit()
    }

    /**
     * Brings back controls that may have been hidden, and closes a showing effect dialog after
     * detaching its callback so it cannot call back.
     */
    private fun restoreRecordControls() {
        tvChooseMusicName.visibility = View.VISIBLE
        ivDone.visibility = View.VISIBLE
        ivAudioVolumeAndGuide.visibility = View.VISIBLE
        ivRecordModeSwitcher.visibility = View.VISIBLE
        if (effectDialogFragment?.dialog?.isShowing == true || effectDialogFragment?.isVisible == true) {
            effectDialogFragment?.setEffectCallback(null)
            effectDialogFragment?.dismissAllowingStateLoss()
        }
    }

    /**
     * Seeks to 1 ms before the BGM segment's length and plays. For example, a start of 10000 and
     * an end of 190000 seek to 179999, and missing times give -1 - 0 - 1 = -2.
     */
    private fun replayBgm() {
        presenter.stopRecording()
        stopRecording()
        presenter.seek((presenter.recordInfo?.getAudioInfo()?.getAudioBGM()?.endTime
                ?: -1L) - (presenter.recordInfo?.getAudioInfo()?.getAudioBGM()?.startTime
                ?: 0L) - 1, 0)

        presenter.startPlayback()
    }

    /**
     * Pauses the presenter, cancels the lead-in and stores the end position. After 100 ms it seeks
     * to the lyric start, or 0 if unknown, and updates the timer.
     */
    private fun seekToLyricStart() {
        presenter.pauseRecording()
        cancelLyricStart()
        recordedDuration = presenter.endTimeMs
        ThreadUtils.postDelayed(Runnable {
            setRecordTime(presenter.recordInfo?.getLyricInfo()?.getStartTime()
                    ?: 0L)
        }, 100)
    }

    /**
     * Resets to the not-recording state. Lyrics stop and, except for solo hooks, scroll back to
     * the start. The recorder resets, the lead-in is rescheduled, the score and bar are zeroed,
     * and the controls return.
     */
    private fun showStoppedState() {
        rlvLyric.setState(2)
        rlvLyric.stop()
        if (presenter.recordInfo?.isSoloHook() != true) {
            rlvLyric.scrollToStart()
        }
        presenter.resetRecord()
        cancelLyricStart()
        scheduleLyricStart()
        resetScoreProgress()
        updatePlayButton()
        setControlsVisible(true)
        spbProgress.reset()
    }

    /**
     * Runs after the chorus lyric picker returns a part. The picker closes, the presenter takes
     * the part, and the take starts with or without the countdown, as in the solo READY path.
     */
    override fun onSelectPlayer(player: Int) {
        Logger.d("onSelectPlayer: $player")
        EventLogger.getInstance().click("recording", RecordStatsReporter.SELECT_PLAYER, PageSource, mapOf("song_id" to presenter.recordInfo?.getMediaInfo()?.getSongId()))
        RecorderUtils.dismissLyricSelect(childFragmentManager)
        presenter.selectPlayer(player)
        if (presenter.isCountDownEnabled() && presenter.getCountDownTime() > 0) {
            startCountdownWithLyric()
        } else {
            restartRecord()
        }
    }

    /**
     * Shows the interrupted dialog and stops any running take. The dialog's callback clears the
     * host's recording flag and closes the lyric picker.
     */
    fun onRecordInterrupted() {
        val dialogCallback = MaterialDialog.SingleButtonCallback { dialog, which ->
            getRecorderInterface()?.setRecording(false)
            RecorderUtils.dismissLyricSelect(childFragmentManager)
        }
        RecordDialogs.showInterruptedDialog(activity, dialogCallback)
        stopRecordingIfActive()
    }

    /**
     * Tells the user the requested effect is unavailable and moves the effect dialog to the effect
     * actually applied.
     */
    fun onEffectNotAvailable(notAvailableEffect: AudioEffectType, correctEffect: AudioEffectType) {
        ToastUtils.showToast(ResourceUtils.getString(R.string.recorderlib_recording_effect_not_available, notAvailableEffect.name))
        effectDialogFragment?.applyEffect(correctEffect)
    }

    /**
     * An empty or null URL restores the default props icon.
     */
    override fun onPathChanged(iconUrl: String?) {
        if (iconUrl.isNullOrEmpty()) {
            ivProps.setImageResource(R.drawable.baserecord_icon_shoot_props)
        } else {
            ImageLoader2.with(this).load(iconUrl).into(ivProps)
        }
    }

    /**
     * Zeros both the presenter score and the score ring.
     */
    private fun resetScoreProgress() {
        presenter.setScore(0)
        rsvScore?.setProgress(0)
    }

    /**
     * 切換W:H
     */
    private fun toggleAspectRatio() {
        // Only ratio modes 0 and 1 change the shadows and icon. Any other mode leaves them as they
        // were.
        presenter.switchRatioMode()
        if (presenter.getRatioMode() == 0) {
            vVideoRatioTopShadow.visibility = View.GONE
            vVideoRatioBottomShadow.visibility = View.GONE
            ivVideoRatio.setImageResource(R.drawable.baserecord_icon_shoot_ratio_9_16)
        } else if (presenter.getRatioMode() == 1) {
            vVideoRatioTopShadow.visibility = View.VISIBLE
            vVideoRatioBottomShadow.visibility = View.VISIBLE
            ivVideoRatio.setImageResource(R.drawable.baserecord_icon_shoot_ratio_1_1)
        }
    }

    private fun stopRecordingIfActive() {
        // Does nothing unless a take is being recorded.
        if (!presenter.isRecording()) return
        presenter.cancelRecord()
        showStoppedState()
    }

    /**
     * Other cases need a song with chorus_enabled in the READY state. The toast names lyric
     * loading when lyrics are missing and preloading is on, and song resources otherwise.
     */
    private fun checkChorusReady(): Boolean {
        // A chorus invite needs no further checks.
        if (presenter.recordInfo?.isChorusInvite != true) {
            if (presenter.recordInfo?.mediaInfo?.song?.chorus_enabled == true) {
                if (presenter.recorder != RecordState.READY) {
                    if (presenter.recordInfo?.lyricInfo?.info == null && !UserPreferences.disPreloadLyric) {
                        showToast(ResourceUtils.getString(R.string.recorderlib_lyric_loading))
                    } else {
                        showToast(ResourceUtils.getString(R.string.recorderlib_loading_song_resources))
                    }
                    return false
                }
                return true
            }
            showToast(ResourceUtils.getString(R.string.recorderlib_not_support_chorus))
            return false
        }
        return true
    }

    /**
     * Camera button. In audio mode it switches output to video unless a chorus join cannot switch.
     * In video mode it resumes the presenter, and outside pause it also restarts the preview and
     * returns to audio unless the song is a solo hook or a take is running. The host is then told
     * whether the song is playing.
     */
    private fun updateRecordType() {
        if (presenter.recordInfo?.isAudioRecordType == true) {
            if (presenter.recordInfo?.isAudioChorusJoin != true || presenter.canSwitchToVideo()) {
                onRecordTypeChanged("video")
            }
        } else {
            if (presenter.recordInfo?.isVideoRecordType == true) {
                if (presenter.isPaused()) {
                    presenter.resumeRecording()
                    updateRecordViews(true)
                } else {
                    presenter.resumeRecording()
                    presenter.startPreview()
                    updateRecordViews(true)
                    if (presenter.recordInfo?.isSoloHook != true) {
                        if (!presenter.isRecording()) {
                            onRecordTypeChanged("audio")
                            applyMediaTypeSettings()
                        }
                    }
                }
            }
        }
        setSoloMode(presenter.isPlaying())
    }

    /**
     * The output path follows the new type, then the camera UI is rebuilt from recordInfo.
     */
    private fun onRecordTypeChanged(type: String) {
        presenter.setOutputPath(type)
        refreshCameraUi()
    }

    /**
     * Audio mode shows the cover, a forbidden camera icon (half alpha when a chorus join cannot
     * switch) and hides the video tools. Video mode shows the camera icon, hides the cover and
     * tips, and shows the video tools.
     */
    private fun refreshCameraUi() {
        if (presenter.recordInfo?.isAudioRecordType == true) {
            if (presenter.recordInfo?.mediaInfo != null) {
                updateCoverAndBackground()
                ivBackground.visibility = View.VISIBLE
                ivBackgroundMask.visibility = View.VISIBLE
            }
            ivSwitchCamera.setImageResource(R.drawable.baserecord_icon_shoot_camera_switchover_forbidden)
            if (presenter.recordInfo?.isAudioChorusJoin == true && !presenter.canSwitchToVideo()) {
                ivSwitchCamera.alpha = 0.5f
            } else {
                ivSwitchCamera.alpha = 1f
            }
            updateRecordViews(false)
        } else {
            ivSwitchCamera.setImageResource(R.drawable.baserecord_icon_shoot_camera_switchover)
            hideTips()
            ivBackground.visibility = View.GONE
            ivBackgroundMask.visibility = View.GONE
            updateRecordViews(true)
        }
    }

    /**
     * The stage value is stored as the countdown in RecordDataUtils and sent as the presenter
     * speed.
     */
    override fun onStageStarted(stage: Int) {
        RecordDataUtils.getInstance().setCountDown(stage)
        presenter.setSpeed(stage)
    }

    /**
     * CUSTOM also opens the custom effect page, and the chosen type is applied in every case.
     */
    override fun onAudioDataReady(type: AudioEffectType) {
        if (type == AudioEffectType.CUSTOM) {
            CustomAudioEffectFragment.show(childFragmentManager)
        }
        passAudioToRecord(type)
    }

    override fun onDurationChanged(current: Int, total: Int) {
        presenter.setAudioListener(AudioEffectType.CUSTOM)
    }

    /**
     * The pair is stored in RecordDataUtils and also sent as filter intensity.
     */
    override fun onTimeChanged(min: Int, max: Int) {
        RecordDataUtils.getInstance().setControlVolumePrefix(min, max)
        presenter.setFilterIntensity(min, max)
    }

    /**
     * Sends (3, pos) as filter intensity. When pos crossing 0 changes hasMembers, looping is
     * re-evaluated, and isChorusEnabled is set so the next effect dialog close reruns
     * restoreRecordState.
     */
    override fun onStageFinished(pos: Int) {
        presenter.setFilterIntensity(3, pos)
        val hasMemberTemp = hasMembers
        hasMembers = pos > 0
        if (hasMemberTemp != hasMembers) {
            presenter.isLooping = isRecordingAllowed()
        }
        isChorusEnabled = true
    }

    override fun onPathReady(s: String?) {
        presenter.setMusicPath(s)
    }

    /**
     * Fills the effect dialog, then re-applies mute and the ear back box, since the loaded list
     * can change the correct-audio state.
     */
    override fun onFilterListLoaded(list: List<FilterAdapter.FilterItem>) {
        effectDialogFragment?.setEffectItems(list)
        presenter.setAudioMute(isUsingCorrectAudio())
        refreshChorusToggle()
    }

    /**
     * Builds the model from the saved filter, the saved beauty and the current countdown time.
     */
    override fun getFilterAndBeautyModel(): BaseRecordFilterAndBeautyToolsModel {
        return BaseRecordFilterAndBeautyToolsModel(RecordDataUtils.getInstance().getRecordVideoFilter(), RecordDataUtils.getInstance().getRecordVideoBeauty(), presenter.getCountDownTime())
    }

    /**
     * Null beans are skipped one by one. The countdown is updated only when it differs from the
     * presenter's value, and the bottom bar is refreshed in every case.
     */
    override fun setFilterAndBeautyModel(filterAndBeautyModel: BaseRecordFilterAndBeautyToolsModel?) {
        toolsModel = filterAndBeautyModel
        val filterBean = filterAndBeautyModel?.filterBean
        if (filterBean != null) {
            fsvFilter.setCurrentItem(filterBean)
            presenter.setFilter(filterBean)
        }
        val beautyBean = filterAndBeautyModel?.beautyBean
        if (beautyBean != null) {
            presenter.setBeautyFilter(beautyBean)
        }
        if (filterAndBeautyModel != null) {
            val countDownTime = filterAndBeautyModel.countDownTime
            if (countDownTime != presenter.getCountDownTime()) {
                presenter.setCountDown(countDownTime)
                setBeautyLevel(countDownTime)
            }
        }
        updateBottomBar()
    }

    /**
     * Record button by state. READY in chorus opens the lyric part picker, and the take starts
     * later in onSelectPlayer. READY solo counts down or starts. PAUSE counts down or resumes,
     * RECORDING pauses, and other states do nothing. The start log is sent only from READY.
     */
    private fun updateStateUi() {
        when (presenter.recorder) {
            RecordState.READY -> {
                if (presenter.recordInfo?.isChorus == true) {
                    recordCallback?.setRecording(true)
                    hideScoreViews()
                    RecorderUtils.showLyricSelectWithListener(childFragmentManager, R.id.rl_root_recorder_song_fragment_song_record, presenter.recordInfo?.lyricInfo?.info!!, presenter.recordInfo?.mediaInfo?.songId ?: "", presenter.recordInfo?.mediaInfo?.songName ?: "", presenter.recordInfo?.getType() ?: 0, this)
                } else {
                    if (presenter.isCountDownEnabled() && presenter.getCountDownTime() > 0) {
                        startCountdownWithLyric()
                    } else {
                        restartRecord()
                    }
                }
                logRecordStart()
            }
            RecordState.PAUSE -> {
                if (presenter.isCountDownEnabled() && presenter.getCountDownTime() > 0) {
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

    /**
     * Shows the elapsed time next to the total from getStartTimeMs, both formatted by
     * AudioEngineProvider.
     */
    private fun updateTimerText(timeMs: Long) {
        recordTimeText.text = ResourceUtils.getString(R.string.recorderlib_repair_play_timer, AudioEngineProvider.formatDuration(timeMs), AudioEngineProvider.formatDuration(presenter.getStartTimeMs()))
    }

    /**
     * Skip-end shows only while recording, inside the last sentence, past its end, and with at
     * least 5000 ms of song left. For example, an end of 170000 and a duration of 180000 leave
     * 10000.
     */
    private fun updateLyricHint(timeMs: Long, durationMs: Long) {
        val lyricInfo = presenter.recordInfo?.lyricInfo?.info
        if (lyricInfo != null) {
            val currentSentenceIndex = lyricInfo.sentenceAt(timeMs)
            val lastNote = lyricInfo.sentences[currentSentenceIndex]
            val endTime = lastNote.end
            if (presenter.isRecording() && currentSentenceIndex == lyricInfo.sentences.size - 1 && timeMs > endTime.toLong() && durationMs - endTime.toLong() >= 5000) {
                skipEndText.visibility = View.VISIBLE
            } else {
                skipEndText.visibility = View.GONE
            }
        }
    }

    /**
     * Visible only while recording and while the lyric info allows a skip at this time.
     */
    private fun updateSkipPrelude(timeMs: Long) {
        if (presenter.isRecording() && presenter.recordInfo?.lyricInfo?.info?.canSkipPrelude(timeMs) == true) {
            skipPreludeText.visibility = View.VISIBLE
        } else {
            skipPreludeText.visibility = View.GONE
        }
    }

    /**
     * INIT only disables the button and keeps its current status. PENDING_RECORD shows START but
     * disabled, and any unlisted state leaves the button unchanged.
     */
    private fun updatePlayButton() {
        when (presenter.recorder) {
            RecordState.INIT -> rbtnRecord.isEnabled = false
            RecordState.DOWNLOADING -> {
                rbtnRecord.setStatus(PlayButton.Status.DOWNLOADING)
                rbtnRecord.isEnabled = false
            }
            RecordState.READY -> {
                rbtnRecord.setStatus(PlayButton.Status.START)
                rbtnRecord.isEnabled = true
            }
            RecordState.RECORDING -> {
                rbtnRecord.setStatus(PlayButton.Status.RUNNING)
                rbtnRecord.isEnabled = true
            }
            RecordState.PAUSE -> {
                rbtnRecord.setStatus(PlayButton.Status.PAUSE)
                rbtnRecord.isEnabled = true
            }
            RecordState.PENDING_RECORD -> {
                rbtnRecord.isEnabled = false
                rbtnRecord.setStatus(PlayButton.Status.START)
            }
            else -> {
            }
        }
    }

    /**
     * Configures the pitch view for scoring, sets the bar max to getStartTimeMs, and shows the
     * lyrics through onClose.
     */
    private fun updateRecordUI() {
        Logger.d("updateRecordUI")
        val isScoreEnable = presenter.recordInfo?.scoreModel?.isNeedScore == true
        RecorderUtils.updateIntonationView(isScoreEnable, presenter.recordInfo?.scoreModel?.noteInfo, isvIntonation)
        spbProgress.setMax(presenter.getStartTimeMs())
        onClose()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        presenter.handlePermissionResult(requestCode, permissions, grantResults)
    }

    /**
     * Closes the picker and enables ivClose. Only a non-null song reloads the page, after which
     * the presenter gets this fragment as its listener again.
     */
    override fun onMediaSelected(chorusMedia: SMMediaBean?) {
        hidePickSongFragment()
        setCountDownEnabled(true)
        if (chorusMedia != null) {
            handleMediaBean(chorusMedia)
            showHeadsetTip()
            updateCoverAndBackground()
            updateLyricPlaceholder()
            updateSongTitle()
            applyMediaTypeSettings()
            updateChorusAlpha(false)
            updatePlayButton()
            attachRecordView()
        }
    }

    /**
     * With no song yet, closing the picker leaves the page. Otherwise the controls and cover come
     * back.
     */
    override fun onCloseClicked() {
        hidePickSongFragment()
        if (presenter.recordInfo?.mediaInfo == null) {
            finishRecording()
        } else {
            setCountDownEnabled(true)
            setControlsVisible(true)
            updateCoverAndBackground()
        }
    }

    /**
     * Does nothing once the fragment is detached or its activity is gone.
     */
    @Throws(SMAudioException::class)
    override fun startAudioRecord() {
        if (this.isAdded && ActivityHelper.isActivityAlive(activity)) {
            presenter.startRecording()
        }
    }

    /**
     * Same guard. It re-registers as surface callback and starts presenter playback.
     */
    override fun stopAudioRecord() {
        if (this.isAdded && ActivityHelper.isActivityAlive(activity)) {
            svPreview.setSurfaceCallback(this)
            presenter.startPlayback()
        }
    }

    /**
     * Same guard. It calls presenter.switchCamera and removes this fragment as surface callback.
     */
    override fun pauseRecord() {
        if (this.isAdded && ActivityHelper.isActivityAlive(activity)) {
            presenter.switchCamera()
            svPreview.setSurfaceCallback(null)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Coming back into view calls onPageShown, which refreshes the song picker.
        if (!hidden) onPageShown()
    }

    /**
     * Posts a PickSongEvent only while the picker is attached.
     */
    fun onPageShown() {
        if (pickSongFragment != null && pickSongFragment?.isAdded == true) {
            RxBus.getInstance().post(PickSongEvent())
        }
    }

    /**
     * Holds the dialog from showErrorDialog, so that a later call can close it first.
     */
    private var errorDialog: AlertDialog? = null

    /**
     * Back and close handling, in order. A showing permission overlay stops the preview and
     * returns, and a score page absorbs the press. After that come overlay pages, then the filter
     * dialog, which may handle the press itself, then the picker. Last, a started take is paused
     * behind an exit prompt, and with nothing recorded the page finishes.
     */
    override fun resumeRecord() {

        if (permissionFragment != null && permissionFragment!!.isAdded) {
            dismissAudioControl()
            return
        }
        if (mScoreFragment != null && mScoreFragment!!.isAdded) {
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
                fm.popBackStack(RecordFilterDialog::class.java.simpleName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            } else {
                if (pickSongFragment != null) {
                    onCloseClicked()
                    return
                }
                if (presenter.hasRecordProgress()) {
                    stopRecording()
                    pauseRecording()
                    showExitConfirmDialog()
                } else {
                    finishRecording()
                }
            }
        }
    }

    /**
     * Logs the click, opens the duet list for the song, and closes the page.
     */
    override fun onActionClick() {
        EventLogger.getInstance().logClick(getPageName(), "duet_list", null, mapOf("song_id" to presenter.recordInfo?.mediaInfo?.songId))
        RecorderRouter.showMessage(context, presenter.recordInfo?.mediaInfo?.songId, "duet_list")
        finishRecording()
    }

    /**
     * Item 0 keeps recording through onCancel and item 1 finishes. The dialog shows only while the
     * activity is active.
     */
    private fun showExitConfirmDialog() {
        val dialog = DialogUtils.createListDialog(context, null, ResourceUtils.getStringArray(R.array.recorderlib_record_confirm_exit), DialogInterface.OnClickListener { _, i ->
            when (i) {
                0 -> onCancel()
                1 -> finishRecording()
            }
        }, DialogCancelListener)
        if (ActivityUtils.isActivityActive(activity)) {
            dialog?.setCanceledOnTouchOutside(true)
            dialog?.show()
        }
    }

    /**
     * Closes the error dialog before showing a retry one. This new dialog is not stored in
     * errorDialog.
     */
    private fun showRetryDialog(errorCode: Int = -1) {
        if (ActivityUtils.isActivityActive(activity) && isAdded) {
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
        if (ActivityUtils.isActivityActive(activity)) {
            if (!isAdded) return
            // Returns without a dialog when the context is gone. Both buttons end by finishing the
            // page.
            val builder = MaterialDialog.Builder(context ?: return)
            builder.content(ResourceUtils.getString(R.string.recorderlib_sm_record_songs_lyric_error_feedback_dialog_msg))
            builder.negativeText(ResourceUtils.getString(R.string.recorderlib_dialog_cancel))
            builder.positiveText(ResourceUtils.getString(R.string.recorderlib_feedback))
            builder.onNegative(MaterialDialog.SingleButtonCallback { _, _ -> finishRecording() })
            builder.onPositive(MaterialDialog.SingleButtonCallback { _, _ ->
                val title = ResourceUtils.getString(R.string.recorderlib_feedback) + " - " +
                        ResourceUtils.getString(R.string.recorderlib_sm_song_issue) + " - " +
                        ResourceUtils.getString(R.string.app_name) + " - Android - " +
                        ScreenUtils2.getVersionName()
                // The feedback title joins the feedback label, the song issue label, the app name,
                // "Android" and the version name, and the body describes the song.
                FeedbackUtils.sendFeedback(activity, title, FeedbackUtils.buildSongInfo(presenter.recordInfo?.mediaInfo))
                finishRecording()
            })
            builder.show()
        }
    }

    /**
     * The previous dialog is closed first, so at most one dialog from this method is up at a time.
     */
    private fun showErrorDialog() {
        errorDialog?.dismiss()
        if (ActivityUtils.isActivityActive(activity) && isAdded) {
            errorDialog = RecordErrorDialog.create(context, DialogInterface.OnClickListener { _, _ ->
                //点击才退出
                finishRecording()
            })
            errorDialog?.show()
        }
    }

    /**
     * Stops the preview hook, stops and releases the recorder and clears its cache, then finishes
     * the activity and tells RecorderNavigator the page closed.
     */
    private fun finishRecording() {
        dismissAudioControl()
        presenter.stopRecording()
        presenter.releaseRecorder()
        presenter.clearRecordCache()
        activity?.finish()
        RecorderNavigator.onRecordPageClosed(context)
    }

    /**
     * Returns while a permission overlay already exists. Otherwise it adds one, enables recording
     * on the engine hook, and keeps the instance. Confirming goes to the presenter, and cancelling
     * removes the overlay.
     */
    private fun showRecordingPermission() {
        permissionFragment?.also {
            return
        }

        val fragment = RecordingPermissionFragment()
        fragment.setListener(object : RecordingPermissionFragment.OnPermissionActionListener {
            override fun onConfirm() {
                presenter.onRecordPermissionConfirmed()
            }

            override fun onCancel() {
                hideRecordingPermission()
            }
        })
        if (!fragment.isAdded) {
            childFragmentManager.beginTransaction()
                    .add(R.id.rl_root_recorder_song_fragment_song_record, fragment)
                    .commit()
        }
        previewProvider?.setRecordingEnabled(true)
        permissionFragment = fragment
    }

    /**
     * Removes the overlay and disables recording on the engine hook. The field keeps the instance.
     */
    private fun hideRecordingPermission() {
        permissionFragment?.also {
            childFragmentManager.beginTransaction()
                    .remove(it)
                    .commit()
            previewProvider?.setRecordingEnabled(false)
        }
    }

    /**
     * 插着耳机时改为提示音效，否则弹出耳机提示
     */
    private fun showHeadsetTip() {
        // Runs at most until the dialog has been shown once, and only with a song loaded.
        if (correctAudioTipShown) {
            return
        }
        if (presenter.recordInfo?.mediaInfo == null) {
            return
        }
        if (presenter.recordInfo?.audioInfo?.isPlugHeadphone() == true) {
            showEffectGuideTip()
            return
        }
        if (headphoneDialog == null) {
            headphoneDialog = HeadphoneDialog(context)
            headphoneDialog?.setOnDismissListener { updateScoreView() }
        }
        if (ActivityUtils.isActivityActive(activity) && headphoneDialog?.isShowing == false) {
            // Songs that support correct audio get a different tip message in the dialog.
            if (presenter.recordInfo?.mediaInfo?.song?.isSupoortCorrectAudio() == true) {
                headphoneDialog?.setTipMessage(ResourceUtils.getString(R.string.recorderlib_recording_headset_dialog_msg_correct))
            }
            headphoneDialog?.show()
            correctAudioTipShown = true
        }
    }

    /**
     * Shows the camera guide once, then sets a flag. Chorus joins, solo hooks, an invalid context
     * and a hidden camera icon skip it, and the popup is dismissed after 4000 ms if it is still
     * showing.
     */
    private fun showFilterGuideTip() {
        if (AppPreferences.hasShowRecordCameraGuide) {
            return
        }
        if (presenter.recordInfo?.isChorusJoin == true) {
            return
        }
        if (presenter.recordInfo?.isSoloHook != true && ActivityHelper.isContextValid(context)
                && ivSwitchCamera.visibility == View.VISIBLE) {
            val popup = GuidePopup(context!!)
            ivRecordModeSwitcher.post {
                popup.showAt(ivSwitchCamera)
                AppPreferences.hasShowRecordCameraGuide = true
            }
            // hide the guide again after four seconds
            ivRecordModeSwitcher.postDelayed({
                if (ActivityHelper.isContextValid(context) && popup.isShowing) {
                    popup.dismiss()
                }
            }, 4000L)
        }
    }

    /**
     * With a song loaded and the microphone dialog wanted but not yet shown, the effect dialog
     * opens and is marked shown. Otherwise the camera guide is tried.
     */
    private fun showEffectGuideTip() {
        val needEffectGuide = presenter.recordInfo?.mediaInfo != null &&
                AppPreferences.needShowMicrophoneChooseDialog &&
                !AppPreferences.hasShowMicrophoneChooseDialog
        if (needEffectGuide) {
            showTipDialog()
            AppPreferences.hasShowMicrophoneChooseDialog = true
        } else {
            showFilterGuideTip()
        }
    }

    /**
     * Asks the engine hook to stop its preview, when there is a hook.
     */
    private fun dismissAudioControl() {
        previewProvider?.stopPreview()
    }

    /**
     * True only when headphone mix is available and correct audio is stored as on.
     */
    private fun isUsingCorrectAudio(): Boolean {
        if (isHeadphoneMixEnabled()) {
            if (RecordDataUtils.getInstance().isCorrectAudioOn()) {
                return true
            }
        }
        return false
    }

    private fun isHeadphoneMixEnabled(): Boolean {
        // Missing song or audio info yields false. Mixing also needs headphones plugged in and the
        // ear back setting on and offered.
        return presenter.recordInfo?.audioInfo?.let {
            it.isPlugHeadphone() && RecordDataUtils.getInstance().isNeedEarback() && RecordDataUtils.getInstance().isFeatureEarback()
        } ?: false
    }

    /**
     * Sends the effect to the presenter as its audio listener type.
     */
    private fun passAudioToRecord(effect: AudioEffectType) {
        presenter.setAudioListener(effect)
    }

    /**
     * With scoring on, shows the ring with the user's avatar and max, resets the popup streaks and
     * shows the time indicator. Without scoring, it hides them and shows the bottom spacer.
     */
    private fun updateScoreView() {
        if (presenter.recordInfo?.scoreModel?.isNeedScore == true) {
            rsvScore?.also {
                it.visibility = View.VISIBLE
                it.setAvatar(UserManager.getCurrentUser()?.avatar)
                it.setMaxProgress(presenter.getScoreMaxProgress())
            }
            scorePopup?.resetStreaks()
            recordTimeIndicator.visibility = View.VISIBLE
        } else {
            rsvScore?.visibility = View.GONE
            scorePopup?.hide()
            sBottom.visibility = View.VISIBLE
            recordTimeIndicator.visibility = View.GONE
        }
    }
    /**
     * 记录耳机监听状态
     */
    private var hasPlugHeadphone: Boolean = false
    /**
     * 更新本地录制视图
     */
    private fun updateRecordViews(canUndo: Boolean) {
        if (canUndo) {
            if (presenter.isPaused()) {
                llFlashSwitcher.visibility = View.GONE
            } else {
                llFlashSwitcher.visibility = View.VISIBLE
            }
            llCountDownSwitcher.visibility = View.VISIBLE
            onVolumeChanged(presenter.getCountDownTime())
            llFilter.visibility = View.VISIBLE
            llBeauty.visibility = View.VISIBLE
            ivProps.visibility = View.VISIBLE
            if (presenter.recordInfo?.isVideoChorusJoin == true || AppPreferences.disableRecordRatio_9_16) {
                llVideoRatioSwticher.visibility = View.GONE
            } else {
                llVideoRatioSwticher.visibility = View.VISIBLE
            }
            felLyric.visibility = if (presenter.recordInfo?.lyricInfo?.info != null) View.VISIBLE else View.INVISIBLE
        } else {
            llFlashSwitcher.visibility = View.GONE
            llCountDownSwitcher.visibility = View.GONE
            llFilter.visibility = View.GONE
            llBeauty.visibility = View.GONE
            llVideoRatioSwticher.visibility = View.GONE
            ivProps.visibility = View.GONE
        }
        updateLyricLayoutParams()
    }
    /**
     * 更新视图状态
     */
    private fun switchRecordingViews(recording: Boolean) {
        Logger.log("switchRecodingViews: $recording")
        // A take starting hides every setup tool and shows the ear back box and lyrics. The score
        // views follow the model.
        if (recording) {
            // 正在录制中
            ivSwitchCamera.visibility = View.GONE
            llFlashSwitcher.visibility = View.GONE
            llFilter.visibility = View.GONE
            llBeauty.visibility = View.GONE
            llCountDownSwitcher.visibility = View.GONE
            llVideoRatioSwticher.visibility = View.GONE
            ivProps.visibility = View.GONE
            fsvFilter.visibility = View.GONE
            hideTips()
            updateTopIconState()
            earBackCheckBox.visibility = View.VISIBLE
            felLyric.visibility = View.VISIBLE
            updateScoreViews()
            sBottom.visibility = View.GONE
            updateScoreView()
        } else {
            // When paused or stopped, the setup tools return only when canUndo holds. When no take
            // is running the score views hide and the ratio switch returns, or the lyric
            // placeholder is refreshed. When a take still runs, the recording layout is kept and
            // restart is shown.
            updateTopIconState()
            if (presenter.canUndo()) {
                ivSwitchCamera.visibility = View.VISIBLE
                if (presenter.isPaused()) {
                    llFlashSwitcher.visibility = View.GONE
                } else {
                    llFlashSwitcher.visibility = View.VISIBLE
                }
                llFilter.visibility = View.VISIBLE
                llBeauty.visibility = View.VISIBLE
                llCountDownSwitcher.visibility = View.VISIBLE
                ivProps.visibility = View.VISIBLE
                fsvFilter.visibility = View.VISIBLE
            }
            if (!presenter.isRecording()) {
                hideScoreViews()
                sBottom.visibility = View.VISIBLE
                rsvScore?.visibility = View.GONE
                if (presenter.canUndo()) {
                    llVideoRatioSwticher.visibility = if (presenter.recordInfo?.isVideoChorusJoin == true || AppPreferences.disableRecordRatio_9_16) View.GONE else View.VISIBLE
                } else {
                    updateLyricPlaceholder()
                }
            } else {
                spbProgress.visibility = View.VISIBLE
                earBackCheckBox.visibility = View.VISIBLE
                felLyric.visibility = View.VISIBLE
                updateScoreViews()
                sBottom.visibility = View.GONE
                val scoreModel = presenter.recordInfo?.scoreModel
                if (scoreModel != null && scoreModel.isNeedScore) {
                    rsvScore?.visibility = View.VISIBLE
                    recordTimeIndicator.visibility = View.VISIBLE
                } else {
                    sBottom.visibility = View.VISIBLE
                    recordTimeIndicator.visibility = View.GONE
                }
                llVideoRatioSwticher.visibility = View.GONE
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
            ivSwitchCamera.visibility = View.VISIBLE
            if (!presenter.isRecording())
                sBottom.visibility = View.VISIBLE
            ivRecordModeSwitcher.visibility = View.VISIBLE
            if (!AppPreferences.disableRecordRatio_9_16) {
                llVideoRatioSwticher.visibility = View.VISIBLE
            }
            rbtnRecord.visibility = View.VISIBLE
            ivDone.visibility = View.VISIBLE
            ivAudioVolumeAndGuide.visibility = View.VISIBLE
            // Runs last, so its per-state rules override the visibility set above; with nothing to
            // undo, llVideoRatioSwticher ends up GONE.
            updateRecordViews(presenter.canUndo())
        } else {
            ivSwitchCamera.visibility = View.GONE
            sBottom.visibility = View.INVISIBLE
            ivRecordModeSwitcher.visibility = View.INVISIBLE
            llVideoRatioSwticher.visibility = View.INVISIBLE
            rbtnRecord.visibility = View.INVISIBLE
            ivDone.visibility = View.INVISIBLE
            ivAudioVolumeAndGuide.visibility = View.INVISIBLE
            llFlashSwitcher.visibility = View.INVISIBLE
            llFilter.visibility = View.GONE
            llBeauty.visibility = View.GONE
            llCountDownSwitcher.visibility = View.GONE
            // Assigned after the INVISIBLE above, so llVideoRatioSwticher ends as GONE.
            llVideoRatioSwticher.visibility = View.GONE
            ivProps.visibility = View.GONE
            if (presenter.canUndo()) {
                felLyric.visibility = View.INVISIBLE
            } else {
                felLyric.visibility = if (presenter.recordInfo?.lyricInfo?.info != null) View.VISIBLE else View.INVISIBLE
            }
        }
    }
    /**
     * 更新歌词区域的高度
     */
    private fun updateLyricLayoutParams() {
        val params = felLyric.layoutParams as LinearLayout.LayoutParams
        val canUndo = presenter.canUndo()
        if (canUndo) {
            if (presenter.isRecording())
                params.height = DensityUtils.dpToPx(100f)
            else
                params.height = LinearLayout.LayoutParams.MATCH_PARENT
        } else {
            params.height = LinearLayout.LayoutParams.MATCH_PARENT
        }
        felLyric.layoutParams = params
    }
    /**
     * 控制延时倒计时
     */
    private fun setCountDownEnabled(enabled: Boolean) {
        // Toggles only ivClose.
        ivClose.isEnabled = enabled
    }
    /**
     * 重录按钮的enable状态
     */
    private fun setRestartEnabled(enabled: Boolean) {
        // Both countdowns disable the restart button while counting and enable it again at the
        // end.
        tvRestart.isEnabled = enabled
    }
    /**
     * 隐藏倒计时View
     */
    private fun hideCountDownView() {
        if (cdvCountDownNum.getVisibility() == View.VISIBLE) {
            cdvCountDownNum.setVisibility(View.GONE)
            setCountDownEnabled(true)
            setControlsVisible(true)
        }
    }
    /**
     * 更新分数信息
     */
    private fun updateScoreViews() {
        // Hides the pitch view and its switcher when the model is missing or scoring is off.
        val scoreModel = presenter.recordInfo?.scoreModel
        if (scoreModel == null || !scoreModel.isNeedScore) {
            // 不支持显示分数
            isvIntonation.visibility = View.GONE
            ivIntonationSwitcher.visibility = View.GONE
        } else {
            // isvIntonation appears only while isFirstShow is true; ivIntonationSwitcher follows the score
            // flag alone.
            if (isFirstShow)
                isvIntonation.visibility = View.VISIBLE
            ivIntonationSwitcher.visibility = View.VISIBLE
        }
    }
    /**
     * 隐藏分数信息
     */
    private fun hideScoreViews() {
        // Hides the pitch view and its switcher whatever the score model says.
        isvIntonation.visibility = View.GONE
        ivIntonationSwitcher.visibility = View.GONE
    }
    /**
     * 更新顶部按钮状态
     */
    private fun updateTopIconState() {
        // The background shows only while recording, at half alpha when the presenter reports
        // audio.
        val hasAny = presenter.hasAudio()
        if (!presenter.isRecording()) {
            ivBackground.setVisibility(View.GONE)
        } else {
            ivBackground.setVisibility(View.VISIBLE)
        }
        ivBackground.setAlpha(if (hasAny) 0.5f else 1f)
    }
    /**
     * 检查耳机状态
     */
    private fun checkIOStatus(): Boolean {
        Logger2.log(logTag, "checkResetIOStatus()--->hasSetPlugHeadPhoneStatus = $hasPlugHeadphone，hasHeadphones = ${presenter.recordInfo?.audioInfo?.isPlugHeadphone}")
        // 没有音频信息时也重新设置
        if (hasPlugHeadphone != presenter.recordInfo?.audioInfo?.isPlugHeadphone) {
            hasPlugHeadphone = presenter.recordInfo?.audioInfo?.isPlugHeadphone ?: false
            presenter.enableEffects()
        }
        Logger2.log(logTag, "checkResetIOStatus()--->out")

        return true
    }
    /**
     * 获取媒体类型
     */
    private fun getMediaType(): String {
        // Empty when there is no recordInfo or no type string.
        return presenter.recordInfo?.getMediaTypeString() ?: ""
    }
    /**
     * 更新按钮透明度
     */
    private fun updateBeautyAlpha() {
        ivAudioVolumeAndGuide.setAlpha(if (presenter.initRecorder(context)) 1f else 0.5f)
    }
    /**
     * 更新合唱按钮
     */
    private fun updateChorusAlpha(hasAudio: Boolean) {
        // Solo hooks and chorus joins stay at half alpha. Other songs get full alpha once hasAudio
        // is true.
        if (presenter.recordInfo?.isSoloHook == true || presenter.recordInfo?.isChorusJoin == true) {
            ivRecordModeSwitcher.alpha = 0.5f
        } else {
            ivRecordModeSwitcher.alpha = if (hasAudio) 1f else 0.5f
        }
    }
    /**
     * 设置结果回调
     */
    private fun setRecordController(recordController: com.lorrenia.quasato.controller.RecordController?) {
        // Called from newInstance before the fragment is attached. A null controller leads to
        // showRetryDialog, which shows nothing unless the activity is active and the fragment
        // added.
        if (recordController != null) {
            presenter.setRecordController(recordController)
        } else {
            showRetryDialog()
        }
    }
    /**
     * 显示选歌界面
     */
    private fun showPickSongFragment() {
        // Chorus joins never open the picker. Otherwise it is created once, replaces the choose
        // container, the host is told, and the controls and ivClose are disabled.
        val recordInfo = presenter.recordInfo
        if (recordInfo != null && recordInfo.isChorusJoin) {
            return
        }
        if (pickSongFragment == null) {
            pickSongFragment = PickSongFragment.newInstance(this)
        }
        pickSongFragment?.let { fragment ->
            childFragmentManager.beginTransaction().replace(R.id.lyt_choose_container, fragment).commit()
            recordCallback?.onPickSongShow()
        }
        setControlsVisible(false)
        setCountDownEnabled(false)
    }
    /**
     * 隐藏选歌界面
     */
    private fun hidePickSongFragment() {
        // Removes the picker and clears the field. ivClose is enabled again even when no picker
        // was attached.
        pickSongFragment?.let { fragment ->
            childFragmentManager.beginTransaction().remove(fragment).commit()
            recordCallback?.onPickSongHide()
            pickSongFragment = null
        }
        setCountDownEnabled(true)
    }
    /**
     * 判断是否允许录音
     */
    private fun isRecordingAllowed(): Boolean {
        // True only with no headphones plugged in, initRecorder returning true, and the guide
        // switched on.
        val plugIn = presenter.recordInfo?.audioInfo?.isPlugHeadphone ?: false
        return !plugIn && presenter.initRecorder(context) && audioGuideEnabled
    }
    /**
     * 显示特效对话框
     */
    private fun showTipDialog(message: String? = null, isChorusEnabled: Boolean = false) {
        // Stores the chorus flag the dismiss listener reads, creates the dialog once, preselects
        // the effect key when given, and shows it only if it is not already added or visible.
        this.isChorusEnabled = isChorusEnabled
        var fragment = effectDialogFragment
        if (fragment == null) {
            fragment = EffectDialogFragment.newInstance()
            effectDialogFragment = fragment
        }
        if (!message.isNullOrEmpty()) {
            effectDialogFragment?.selectEffectKey(message)
        }
        if (effectDialogFragment?.isAdded == true || effectDialogFragment?.isVisible == true) return

        effectDialogFragment?.showAllowingStateLoss(childFragmentManager, null)
    }
    /**
     * 设置特效对话框监听事件
     */
    private fun setTipDialogListener() {
        // Returns when the dialog was never created. While shown it hides the controls, and on
        // dismiss it restores them, updates the host's playing flag, and reruns restoreRecordState
        // when the chorus flag is set.
        val fragment = effectDialogFragment ?: return
        fragment.listener = object : EffectDialogFragment.EffectDialogListener {
            override fun onShown() {
                setControlsVisible(false)
            }

            override fun onDismissed() {
                setControlsVisible(true)
                setSoloMode(presenter.isPlaying())
                if (isChorusEnabled) {
                    restoreRecordState()
                }
                isChorusEnabled = false
            }
        }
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
        // The lyric effect dialog hides the controls while shown and restores them and the host's
        // playing flag on dismiss.
        dialog
            .setListener(object : LyricEffectDialogFragment.LyricEffectDialogListener {
                override fun onDialogShow() {
                    setControlsVisible(false)
                }

                override fun onDialogDismiss() {
                    setControlsVisible(true)
                    setSoloMode(presenter.isPlaying())
                }
            })
    }

    ///////////////////// filter dialog begin //////////////////////////////
    /**
     * 显示滤镜列表弹窗
     */
    private fun showFilterDialog(listType: Int, selectType: Int) {
        // listType 0 picks the filter list and 1 the beauty list; any other value returns before a
        // dialog is built, so mFilterDialog keeps whatever instance it had, or stays
        // uninitialized.
        when (listType) {
            0 -> {
                mFilterDialog = RecordFilterDialog.newInstance(mFilterList, selectType, listType)
            }
            1 -> {
                mFilterDialog = RecordFilterDialog.newInstance(mBeautyList, selectType, listType)
            }
            else -> return
        }

        // Confirming restores the controls, tells the host nothing is playing, keeps the confirmed
        // list per type and hides the panel. The host's recording flag is cleared unless a take is
        // running.
        mFilterDialog.setDialogListener(object : RecordFilterDialog.DialogListener {
            override fun onFilterConfirmed(beanList: List<RecordFilterBean>, listType: Int) {
                setControlsVisible(visible = true)
                setSoloMode(false)

                beanList?.apply {
                    when (listType) {
                        0 -> {
                            mFilterList = this
                        }
                        1 -> {
                            mBeautyList = this
                        }
                    }
                    setFilterViewsVisible(false, false)
                }
                if (!presenter.isRecording()) {
                    getRecorderInterface()?.setRecording(false)
                }
            }

            // Marks the host as recording, hides the controls and shows the panel, with the seek
            // bar only when enabled is true.
            override fun onConfirmEnabled(enabled: Boolean) {
                getRecorderInterface()?.let {
                    it.setRecording(true)
                }
                setControlsVisible(visible = false)
                setFilterViewsVisible(true, enabled)
            }

            override fun onSubFilterVisibilityChanged(visible: Boolean) {
                setFilterViewsVisible(true, visible)
            }

        })
        // A filter change updates the strip and the presenter filter, while a beauty change
        // updates only the presenter. Either way the seek bar moves to level * 100, so 0.7 shows
        // 70.
        mFilterDialog.setFilterListener(object : RecordFilterDialog.FilterListener {
            override fun onFilterChanged(recordFilterBean: RecordFilterBean, listType: Int) {
                Logger.log("Select $listType Filter:${recordFilterBean.filterType}")
                when (listType) {
                    0 -> {
                        fsvFilter.setCurrentItem(recordFilterBean)
                        presenter.setFilter(recordFilterBean)
                    }
                    1 -> {
                        presenter.setBeautyFilter(recordFilterBean)
                    }
                }
                filterLevelSeekBar.setProgress(recordFilterBean.level * 100)
            }

            // A sub-filter applies its parent only for beauty, and its own level moves the seek
            // bar.
            override fun onFilterChangedWithSub(parentFilter: RecordFilterBean, listType: Int, subFilter: RecordFilterBean) {
                Logger.log("Select Sub Filter:${subFilter.filterType}, level:${subFilter.level}")
                if (listType == 1) {
                    presenter.setBeautyFilter(parentFilter)
                }
                filterLevelSeekBar.setProgress(subFilter.level * 100)
            }
        })
        // The dialog goes on the back stack under its class name, which is the name the back press
        // and outside tap pop.
        filterAndBeautyLayout.visibility = View.VISIBLE
        childFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_up_in, R.anim.fade_down_out, R.anim.fade_up_in, R.anim.fade_down_out)
                .add(R.id.lyt_filter, mFilterDialog, RecordFilterDialog::class.java.simpleName)
                .addToBackStack(RecordFilterDialog::class.java.simpleName)
                .commit()

    }

    /**
     * Hiding always hides the seek bar as well, and showing shows it only when showSeekBar is
     * true.
     */
    private fun setFilterViewsVisible(visible: Boolean, showSeekBar: Boolean) {
        if (visible) {
            filterAndBeautyLayout.visibility = View.VISIBLE
            filterLevelSeekBar.visibility = if (showSeekBar) View.VISIBLE else View.GONE
        } else {
            filterLevelSeekBar.visibility = View.GONE
            filterAndBeautyLayout.visibility = View.GONE
        }
    }

    /////////////////////filter dialog end //////////////////////////////

    /////////////////////props dialog begin //////////////////////////////

    private fun initPropsDialog() {
        // The dialog is created once with the id at that time. Its listeners and selected id are
        // refreshed on each open, and it is shown only when not already added or visible.
        if (propsDialogFragment == null) {
            propsDialogFragment = PropsDialogFragment.newInstance(propsId.toInt())
        }
        propsDialogFragment?.dismissListener = object : PropsDialogFragment.DismissListener {
            override fun onShown() {
                setControlsVisible(visible = false)
            }

            override fun onDismissed() {
                setControlsVisible(visible = true)
                setSoloMode((presenter.isPlaying()))
                if (propsId == 0L) {
                    ivProps.setImageResource(R.drawable.baserecord_icon_shoot_props)
                } else {
                    // Looks up the selected props on the io scheduler and shows the result on the
                    // main thread. An error falls back to the default icon through
                    // onPathChanged(null).
                    addDisposable(PropsManager.queryProps(propsId)
                            .map(NullToEmptyMapper)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ path ->
                                this@SongRecordFragment.onPathChanged(path)
                            }, {
                                this@SongRecordFragment.onPathChanged(null)
                            })
                    )
                }
            }

        }
        propsDialogFragment?.selectListener = object : PropsDialogFragment.PropsSelectListener {
            override fun onPropsSelected(id: Int, path: String?) {
                // A null path is sent as an empty string, and the id is kept for the next open and
                // the dismiss lookup.
                presenter.selectProps(id, path ?: "")
                propsId = id.toLong()
            }

        }
        propsDialogFragment?.selectedPropsId = propsId.toInt()
        if (propsDialogFragment?.isAdded != true && propsDialogFragment?.isVisible != true) {
            propsDialogFragment?.showAllowingStateLoss(childFragmentManager, SongRecordFragment::class.java.simpleName)
        }
    }
    /////////////////////props dialog end //////////////////////////////

    private fun applyRecordConfig() {
        // Saves the host's filter and beauty into RecordDataUtils, where initFilters reads them
        // later in setup, and updates the countdown when it differs.
        toolsModel?.let {
            it.filterBean?.let {
                RecordDataUtils.getInstance().setRecordVideoFilter(it)
            }
            it.beautyBean?.let {
                RecordDataUtils.getInstance().setRecordVideoBeauty(it)
            }
            if (it.countDownTime != presenter.getCountDownTime()) {
                presenter.setCountDown(it.countDownTime)
            }
        }
        updateBottomBar()
    }

    /**
     * Outside pause, this also starts the preview, and the flash switch shows only when canUndo
     * holds.
     */
    private fun updateBottomBar() {
        if (presenter.isPaused()) {
            llFlashSwitcher.visibility = View.GONE
        } else {
            presenter.startPreview()
            llFlashSwitcher.visibility = if (presenter.canUndo()) View.VISIBLE else View.GONE
        }
    }

    /**
     * 检查可用空间
     */
    private fun checkStorageSpace(): Boolean {
        // Returns !isFull, so it is true when AppRouter reports space, and false when space is
        // full or no files dir or parent exists. The storage log is sent on the not-full result.
        presenter.recordInfo?.filesDir?.let {
            File(it).parent?.let {
                val isFull = AppRouter.checkFull(activity as Activity?, true, true, it)
                if (!isFull) {
                    logStorageFull()
                }
                return !isFull
            }
        }
        return false
    }

    /**
     * Collects the storage path, whether it exists, and its free space. An exception while
     * collecting is printed, and the text gathered so far is still reported.
     */
    private fun logStorageFull() {
        val extras = StringBuilder("Record Spaces is full : ")
        try {
            val filePath = context?.let { FileDeleter.getStorageDir(it).absolutePath }
            val isPathNull = filePath.isNullOrEmpty()
            val isFileExist = !isPathNull && File(filePath).exists()
            extras.append("\nfilePath = ")
                    .append(filePath)
                    .append("\nisPathNull = ")
                    .append(isPathNull)
                    .append("\tisFileExist = ")
                    .append(isFileExist)
                    .append("\tgetFreeSpaceInBytes = ")
                    .append(FileUtils.getFreeSpaceInBytes(filePath))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        RecordStatsReporter.reportLog(
                getPageName(), extras.toString())
    }

    /**
     * Extra fields for the page-view log: the capture source and the device performance class.
     */
    private fun buildCaptureParams(): Map<String, Any?> {
        return mapOf(
                "capture_source" to captureSource,
                "device_performance_class" to DevicePerformanceUtils.getPerformanceClass(App.INSTANCE))
    }

    private fun logFragmentStart() {
        LogRecorder.get().logPageView(getPageName(), "fragment", source, buildCaptureParams())
    }

    private fun logFragmentStop() {
        LogRecorder.get().logEvent(getPageName(), "fragment_end", source, null)
    }

    /**
     * 开始录音时的log
     */
    private fun logRecordStart() {
        // Failures of the stats call are printed and do not stop the recording event after it.
        try {
            RecordStatsReporter.reportRecordStart(
                    "recording",
                    "start",
                    PageSource,
                    AudioType,
                    presenter.recordInfo?.mediaInfo?.songId,
                    cachedLevel,
                    presenter.recordInfo?.mediaInfo?.rInfo,
                    getMediaType(),
                    true,
                    presenter.recordInfo?.audioInfo?.isPlugHeadphone == true, captureSource,
                    if (audioGuideEnabled) presenter.recordInfo?.audioInfo?.audioGuide?.volume else null)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        RecorderUtils.reportRecordingEvent(
                "recording_start",
                -1,
                presenter.canUndo(),
                presenter.recordInfo?.mediaInfo)
    }

    /**
     * 停止录音时的log
     */
    private fun logRecordFinish(stopMode: String) {
        // Reports the planned duration (getStartTimeMs) and the recorded length in seconds. A
        // full-mode take that ends within 10000 ms of the total counts as completed, and a solo
        // hook within 1000 ms counts as hook_completed. For example, a total of 200000 and a
        // recorded 192000 leave 8000.
        val duration = presenter.getStartTimeMs()
        val realDuration = presenter.endTimeMs
        val durationSecond = realDuration / 1000
        try {
            RecordStatsReporter.reportRecordFinish(
                    "recording",
                    "finish",
                    PageSource,
                    AudioType,
                    presenter.recordInfo?.mediaInfo?.songId,
                    cachedLevel,
                    presenter.recordInfo?.mediaInfo?.rInfo,
                    getMediaType(),
                    stopMode,
                    TimeUnit.SECONDS.convert(duration, TimeUnit.MILLISECONDS),
                    durationSecond,
                    null,
                    false,
                    -1,
                    presenter.recordInfo?.audioInfo?.isEarBackEnable == true,
                    captureSource,
                    if (audioGuideEnabled) presenter.recordInfo?.audioInfo?.audioGuide?.volume else null)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val canUndo = presenter.canUndo()
        RecorderUtils.reportRecordingEvent(
                "recording_finished",
                durationSecond,
                canUndo,
                presenter.recordInfo?.mediaInfo)
        if (presenter.recordInfo?.isFullMode == true && duration - realDuration < 10000) {
            RecorderUtils.reportRecordingEvent(
                    "recording_completed",
                    durationSecond,
                    canUndo,
                    presenter.recordInfo?.mediaInfo)
        } else if (presenter.recordInfo?.isSoloHook == true && duration - realDuration < 1000) {
            RecorderUtils.reportRecordingEvent(
                    "hook_completed",
                    durationSecond,
                    canUndo,
                    presenter.recordInfo?.mediaInfo)
        }
        logRecordProgress(durationSecond, canUndo)
    }

    private fun logRecordProgress(durationSecond: Long, canUndo: Boolean) {
        // Takes longer than 10 s also send a "Sing" event to AppsFlyer and to Firebase Analytics.
        if (durationSecond > 10) {
            RecorderUtils.reportRecordingEvent(
                    "recording_10Seconds",
                    durationSecond,
                    canUndo,
                    presenter.recordInfo?.mediaInfo
            )
            AppsFlyerLib.getInstance().trackEvent(App.INSTANCE, "Sing", null)
            FirebaseAnalytics.getInstance(App.INSTANCE).logEvent("Sing", null)
        }
    }

    private fun resetState() {}

    private fun setupLayout() {}

    private fun setupListeners() {}

    override fun setBeautyLevel(beautyLevel: Int) {}

    private fun releaseExtraResources() {}

    fun clearCache() {
        viewCache?.clear()
    }

    override fun getPageName(): String = "recording"

    // Members that the parts call and that none of them holds.

    override fun onPause3() {
        // Each of these presenter callbacks only refreshes the record button.
        updatePlayButton()
    }

    override fun onResume3() {
        updatePlayButton()
    }

    override fun onPrepared() {
        updatePlayButton()
    }

    /**
     * A save callback goes straight to the editor without finishing the take here.
     */
    override fun onSave() {
        openSongEdit()
    }

    /**
     * A forced effect change is shown as the previous effect being unavailable.
     */
    override fun onAudioSourceChanged(prevType: AudioEffectType, currentType: AudioEffectType) {
        onEffectNotAvailable(prevType, currentType)
    }

    /**
     * The saved segment's duration becomes the resume point for video.
     */
    override fun onSegmentSaved(duration: Int, audioFilePath: String) {
        recordedDuration = duration.toLong()
    }

    /**
     * The rotation degree is ignored, and width and height set the preview ratio.
     */
    override fun onPreviewSize(width: Int, height: Int, degree: Int) {
        onPositionChanged(width, height)
    }

    /**
     * Stops the running take: the recorder pauses and the page shows the paused take.
     */
    private fun stopRecording() {
        if (presenter.isRecording()) {
            presenter.pauseRecording()
        }
        pauseRecording()
    }

    /**
     * Stops the take and logs how it ended ("auto", "click").
     */
    private fun stopRecord(stopMode: String) {
        stopRecording()
        logRecordFinish(stopMode)
    }

    /**
     * Moves the recording position to time and shows it as the record time.
     */
    private fun setRecordTime(time: Long) {
        presenter.seek(time)
        updateTimerText(time)
    }

    /**
     * Tells the host whether the song is playing, so that it keeps its own controls out of the way.
     */
    private fun setSoloMode(isPlaying: Boolean) {
        recordCallback?.setRecording(isPlaying)
    }

    /**
     * Solo and duet invite swap places when the song can be sung as a duet; the mode icon follows.
     */
    private fun switchRecordMode() {
        if (checkChorusReady()) {
            presenter.switchRecordMode()
            applyMediaTypeSettings()
        }
    }

    /**
     * Turns the guide vocal on or off; it plays only while no headphone is plugged in.
     */
    private fun toggleGuide() {
        audioGuideEnabled = !audioGuideEnabled
        presenter.isLooping = isRecordingAllowed()
        ivAudioVolumeAndGuide.isSelected = audioGuideEnabled
    }

    /**
     * The switcher's selected state mirrors whether the pitch view is shown.
     */
    private fun setIntonationVisible(visible: Boolean) {
        ivIntonationSwitcher.isSelected = visible
    }

    /**
     * Removes the pages that lie over the record page.
     */
    private fun closeOverlayFragment() {
        FragmentStackUtils.closeOverlayFragments(childFragmentManager)
    }

    /**
     * Shared across instances: mode, page and source go into the start and finish stats.
     */
    companion object {

        /**
         * Record mode sent with the stats calls, set through setRecordMode or initDefaults.
         */
        var cachedLevel: Int = 0

        var AudioType = ""
        var PageSource: String = ""

        /**
         * Packs every value into the arguments under the keys onCreate and initFromArguments read,
         * and applies the controller at once, before the fragment is attached.
         */
        fun newInstance(
            data: SMMediaBean?,
            controller: com.lorrenia.quasato.controller.RecordController?,
            presetPropsId: Long,
            page: String?,
            source: String?,
            captureSource: String?
        ): SongRecordFragment {
            val fragment = SongRecordFragment()
            val args = Bundle()
            args.putParcelable("container data", data)
            args.putLong("extra_record_props_id", presetPropsId)
            args.putString("PAGE", page)
            args.putString("SOURCE", source)
            args.putString("capture_source", captureSource)
            fragment.arguments = args
            applyController(fragment, controller)
            return fragment
        }

        fun setPage(page: String) {
            // Page, source and record mode are stored in AudioType, PageSource (setVideoType) and
            // cachedLevel, in that pairing.
            AudioType = page
        }

        fun setSource(source: String) {
            setVideoType(source)
        }

        /**
         * Stores the mode for the stats calls.
         */
        fun setRecordMode(recordMode: Int) {
            cachedLevel = recordMode
        }

        // Falls back to "recording", an empty source and mode -1 when a value is missing.
        fun initDefaults(page: String?, source: String?, recordMode: Int?) {
            setPage(page ?: "recording")
            setSource(source ?: "")
            setRecordMode(recordMode ?: -1)
        }

        private fun setVideoType(videoType: String) {
            PageSource = videoType
        }

        private fun applyController(fragment: SongRecordFragment, controller: com.lorrenia.quasato.controller.RecordController?) {
            fragment.setRecordController(controller)
        }
    }
}

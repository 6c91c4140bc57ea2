package com.lorrenia.recorder.recorderlib.record.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.c_2
import androidx.fragment.app.Fragment
import com.lorrenia.baserecord.BaseRecordManager
import com.lorrenia.baserecord.callback.RecordEngineCallback
import com.lorrenia.baserecord.callback.RecordToolsView
import com.lorrenia.baserecord.model.BaseRecordFilterAndBeautyToolsModel
import com.lorrenia.baserecord.view.FilterScrollView
import com.lorrenia.baserecord.view.RecordFilterDialog
import com.lorrenia.common.view.bubbleseekbar.BubbleSeekBar
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.route.SongNavigator
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindOptionalView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.view.FadingEdgeLayout
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorder.recorderlib.RecordState
import com.lorrenia.recorder.recorderlib.fragment.EffectDialogFragment
import com.lorrenia.recorder.recorderlib.fragment.LyricPickerFragment
import com.lorrenia.recorder.recorderlib.fragment.RecordOptionFragment
import com.lorrenia.recorder.recorderlib.picksong.ui.PickSongFragment
import com.lorrenia.recorder.recorderlib.record.RecordController
import com.lorrenia.recorder.recorderlib.record.RecordView
import com.lorrenia.recorder.recorderlib.record.song.presenter.RecordPresenter
import com.lorrenia.recorder.recorderlib.ui.HeadphoneDialog
import com.lorrenia.recorder.recorderlib.ui.score.ScorePopup
import com.lorrenia.recorder.recorderlib.ui.view.RecordScoreView
import com.lorrenia.recorderinterfacelib.audio.AudioStateListener
import com.lorrenia.quasato.general.bean.SMMediaBean
import com.lorrenia.quasato.general.event.IntWrapper
import com.lorrenia.quasato.general.fragment.ActionDialogFragment
import com.lorrenia.quasato.general.recorder.LyricSelectFragment
import com.lorrenia.quasato.general.recorder.callback.RecorderStateListener
import com.lorrenia.quasato.general.recorder.ui.lyric.RecordLyricView
import com.lorrenia.quasato.general.recorder.utils.SMRecordDataUtils
import com.lorrenia.quasato.video.model.RecordFilterBean
import com.lorrenia.stvideosdk.core.surface.SurfaceCallback

class SongRecordFragment :
  MvpPageFragment(), View.OnClickListener, RecordToolsView, PickSongFragment.PickSongCallback,
    RecordView, ActionDialogFragment.Listener,
    LyricSelectFragment.LyricSelectListener,
    RecorderStateListener, SurfaceCallback {

    /**
     * These values live in the companion object, so every instance of this fragment shares them
     * and they outlive any single fragment or view.
     */
    companion object {
        private var cachedNumber = 0
        private var cachedText = ""
        private var cachedExtraText = ""
    }

    private var filterBeans: List<RecordFilterBean>? = null
    private var extraFilterBeans: List<RecordFilterBean>? = null

    private lateinit var mFilterDialogFragment: RecordFilterDialog

    private var isStopped = false

    private var dialog: c_2? = null

    private var isChorusReady = false

    //来源
    private var captureSource: String? = null

    private var scorePopup: ScorePopup? = null

    private var headphoneDialog: HeadphoneDialog? = null

    private var recordEngineCallback: RecordEngineCallback? = null

    private val bottomOperatorArea by bindView<ViewGroup>(
      R.id.fl_bottom_operator_area_recorder_song_fragment_song_record
    )
    private val videoChorusCover by bindView<View>(R.id.iv_video_chorus_cover_ratio_1_1_recorder_song_fragment_song_record)
    private val filterScrollView by bindView<FilterScrollView>(R.id.fsv_filters_recorder_song_fragment_song_record)
    private val cameraSwitchButton by bindView<ImageView>(R.id.iv_camera_switchover_recorder_song_fragment_song_record)
    private val closeButton by bindView<ImageView>(R.id.iv_close_recorder_song_fragment_song_record)
    private val scoreView by bindOptionalView<RecordScoreView>(R.id.rsv_score_and_grade_recorder_song_fragment_song_record)
    private val chorusUserTip by bindView<TextView>(R.id.tv_chorus_user_tip_recorder_song_fragment_song_record)
    private val lyricFadingLayout by bindView<FadingEdgeLayout>(R.id.fel_lyric_recorder_song_fragment_song_record)
    private val lyricView by bindView<RecordLyricView>(R.id.rlv_lyric_recorder_song_fragment_song_record)
    private val chooseMusicLayout by bindView<View>(R.id.ll_choose_music_recorder_song_fragment_song_record)
    private val chooseMusicText by bindView<TextView>(R.id.tv_choose_music_recorder_song_fragment_song_record)
    private val beautyLayout by bindView<LinearLayout>(R.id.ll_beauty_recorder_song_fragment_song_record)
    private val countDownButton by bindView<View>(R.id.iv_count_down_recorder_song_fragment_song_record)
    private val ratioSwitchLayout by bindView<LinearLayout>(R.id.ll_ratio_swtich_recorder_song_fragment_song_record)
    private val audioVolumeButton by bindView<ImageView>(R.id.iv_audio_volume_and_guide_recorder_song_fragment_song_record)
    private val recordModeButton by bindView<ImageView>(R.id.iv_record_mode_recorder_song_fragment_song_record)
    private val propsButton by bindView<View>(R.id.iv_props_recorder_song_fragment_song_record)
    private val topShadow by bindView<View>(R.id.v_video_ratio_1_1_top_shadow_recorder_song_fragment_song_record)
    private val bottomShadow by bindView<View>(R.id.v_video_ratio_1_1_bottom_shadow_recorder_song_fragment_song_record)
    private val skipPreludeText by bindView<TextView>(R.id.tv_skip_prelude_recorder_song_fragment_song_record)
    private val skipEndText by bindView<TextView>(R.id.tv_skip_end_recorder_song_fragment_song_record)
    private val earBackCheck by bindView<View>(R.id.cb_ear_back)
    private val recordTimeLayout by bindView<FrameLayout>(R.id.ll_record_time)
    private val recordTimeText by bindView<TextView>(R.id.tv_record_time)
    private val recordTimeIndicator by bindView<ImageView>(R.id.record_time_indicator)
    private val recordTimeDivider by bindView<ImageView>(R.id.v_record_time_divider_line)

    private val countDownRunnable = Runnable {
        countDownPoint.startCountDown(4000)
    }
    private var currentMode = 2
    private var isFirstShow = true
    /**
     * This handler is bound to the main looper, so any work posted to it runs on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    //设置滤镜、美颜的实体类
    fun setFilterAndBeautyModel2(model: BaseRecordFilterAndBeautyToolsModel?) {
        this.filterAndBeautyModel = model
    }

    private val filterAndBeautyLayout: LinearLayout by bindView(R.id.lyt_filter_and_beauty)
    private val filterLevelSeekBar: BubbleSeekBar by bindView(R.id.bsb_filter_level_recorderlib_activity_sm_record_performance)
    private val bottomOutsideArea: View by bindView(R.id.v_bottom_outside_area_recorderlib_activity_sm_record_performance)
    private var isFirstStart = true

    override fun createPresenter(): RecordController {
        // The other methods cast presenter to RecordController, which relies on this concrete
        // presenter type.
        return RecordPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The capture source is null when the fragment has no arguments or the key is absent.
        this.captureSource = this.arguments?.getString("capture_source")
    }

    override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.recorder_fragment_song_record, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The preview is set up before the arguments are read and the views are bound. The record
        // listener is attached last, so it is registered only after that setup has run.
        setupPreview()
        if (!initFromArguments()) {
            resetState()
        }
        setupViews(view)
        attachRecordView()

    }

    fun setRecordEngineCallback(callback: RecordEngineCallback?) {
        this.recordEngineCallback = callback
    }

    /**
     * The stored listener stays null until this is called, and the getter returns whatever was
     * stored last.
     */
    fun onAudioDataReady(audioRecorderInterface: AudioStateListener?) {
        this.recorderInterface = audioRecorderInterface
    }

    fun getRecorderInterface(): AudioStateListener? {
        return this.recorderInterface
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Recording is not kept running while the fragment is paused. It is stopped first, and the
        // preview is restarted on every pause, whether or not a recording was running.
        if ((presenter as RecordController).recorder == RecordState.RECORDING) {
            stopRecording()
        }
        (presenter as RecordController).startPreview()
    }

    override fun onStart() {
        super.onStart()
        logFragmentStart()
    }

    override fun onStop() {
        // Stop is logged before the superclass call, and start is logged after it, so the logging
        // brackets the fragment's visible lifetime.
        logFragmentStop()
        super.onStop()
    }

    override fun onAttachFragment(childFragment: Fragment?) {
        super.onAttachFragment(childFragment)
        childFragment?.let {
            // Child fragments can be attached again when they are recreated, so each one is wired
            // back to this fragment here, not when it is first created. Other child types are
            // ignored.
            when (it) {
                is EffectDialogFragment -> {
                    setTipDialogListener()
                    it.setEffectCallback(this)
                }
                is RecordOptionFragment -> {
                    it.setRecorderListener(this)
                }
                is LyricPickerFragment -> {
                    this.setLyricSelectListener(it)
                    it.setRecorderListener(this)
                }
            }
        }
    }

    /**
     * Playback and animations are stopped while the views still exist. The last mode and count are
     * reset to 0 before the view is torn down, and the cache is cleared after it.
     */
    override fun onDestroyView() {
        intonationView.stopPlayback()
        playButton.clearAnimation()
        progressBar.clearAnimation()
        SMRecordDataUtils.get().setLastMode(0)

            SMRecordDataUtils.get().setLastCount(0)
        super.onDestroyView()
        clearCache()
    }

    /**
     * The recorder, the headphone detector and the shared record manager are released before the
     * superclass call, so nothing recording-related outlives the fragment.
     */
    override fun onDestroy() {
        unbindRecorder()
        releaseHeadphoneDetector()
        BaseRecordManager.release()
        super.onDestroy()
    }

    private fun unbindRecorder() {
        (presenter as RecordController).releaseRecorder()
    }

    /**
     * 初始化数据
     * 没有获取到歌曲bean时，显示选歌界面
     */
    private fun initFromArguments(): Boolean {
        // This event is posted on every call, before the arguments are read, whether or not a
        // media bean is present.
        RxBus.getInstance().post(IntWrapper(0))
        // When there are no arguments or no props id, this falls back to 0L.
        propsId = arguments?.getLong("extra_record_props_id") ?: 0L
        // A missing "container data" bean is not an error: the pick-song screen is shown instead
        // and the rest of the setup still runs.
        val data = (arguments?.getParcelable("container data") as SMMediaBean?)
        if (data != null) {
            handleMediaBean(data)
        } else {
            showPickSongFragment()
        }
        applyRecordConfig()
        setupHeadphoneListener()
        setupListeners()
        setupLayout()

        (presenter as RecordController).resumeRecordingFrom(captureSource)
        return true
    }

    private fun handleMediaBean(data: SMMediaBean) {
        applyMediaBean(data)
        // The navigator is initialized only until the record-init preference reports done.
        if (!AppPreferences.isRecordInitDone()) {
            SongNavigator.initialize()
        }
    }

    private fun applyMediaBean(media: SMMediaBean) {
        if (media.isSoloMediaType() ||
          media.isChorusInvite()
        ) {
            val config = AppPreferences.recordMediaType()
            val type = media.media_type?.replace("audio", config)?.replace("video", config)
            val isVideo = "video" == type
        }

        (presenter as RecordController).mediaBean = media
    }

    private fun attachRecordView() {
        (presenter as RecordController).setRecordListener(this)
    }

}

package com.lorrenia.recorder.recorderlib.record.fragment

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.lorrenia.baserecord.callback.RecordEngineCallback
import com.lorrenia.baserecord.callback.RecordToolsView
import com.lorrenia.baserecord.model.BaseRecordFilterAndBeautyToolsModel
import com.lorrenia.baserecord.view.BaseRecordScaleAnimationImageView
import com.lorrenia.baserecord.view.CountDownView
import com.lorrenia.baserecord.view.FilterScrollView
import com.lorrenia.baserecord.view.RecordFilterDialog
import com.lorrenia.baserecord.view.SectionProgressBar
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.utils.ext.bindOptionalView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.view.FadingEdgeLayout
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorder.recorderlib.fragment.EffectDialogFragment
import com.lorrenia.recorder.recorderlib.fragment.RecordScoreAndGradeFragment
import com.lorrenia.recorder.recorderlib.fragment.RecordTipsFragment
import com.lorrenia.recorder.recorderlib.helper.HeadsetPlugMonitor
import com.lorrenia.recorder.recorderlib.picksong.ui.PickSongFragment
import com.lorrenia.recorder.recorderlib.record.RecordView
import com.lorrenia.recorder.recorderlib.ui.HeadphoneDialog
import com.lorrenia.recorder.recorderlib.ui.PropsDialogFragment
import com.lorrenia.recorder.recorderlib.ui.intonation.IntonationSurfaceView
import com.lorrenia.recorder.recorderlib.ui.score.ScorePopup
import com.lorrenia.recorder.recorderlib.ui.view.ChorusPlayersBar
import com.lorrenia.recorder.recorderlib.ui.view.RecordCountDownPoint
import com.lorrenia.recorder.recorderlib.ui.view.RecordScoreView
import com.lorrenia.recorder.recorderlib.ui.view.SimpleLoadingPointTextView
import com.lorrenia.recorderinterfacelib.listener.AudioStateListener
import com.lorrenia.quasato.general.fragment.CollabRecommendGuideFragment
import com.lorrenia.quasato.general.fragment.RecordingPermissionFragment
import com.lorrenia.quasato.general.recorder.LyricSelectFragment
import com.lorrenia.quasato.general.recorder.callback.RecorderStateListener
import com.lorrenia.quasato.general.recorder.ui.PlayButton
import com.lorrenia.quasato.general.recorder.ui.lyric.RecordLyricView
import com.lorrenia.quasato.video.model.RecordFilterBean
import com.lorrenia.stvideosdk.core.surface.STSurfaceView
import com.lorrenia.stvideosdk.core.surface.SurfaceCallback

/**
 * One instance serves as the click listener, tool view, song picker callback, lyric selection
 * callback, recorder state listener and surface callback. All of those entry points share the
 * fields below, so a change made by one callback is seen by the others.
 */
class SongRecordFragment : MvpPageFragment(), View.OnClickListener, RecordToolsView,
        PickSongFragment.Callback, RecordView, CollabRecommendGuideFragment.Callback,
        LyricSelectFragment.Callback, RecorderStateListener, SurfaceCallback {

    /**
     * Every view below is a delegated property. Each read goes through the delegate's getValue, so
     * the lookup runs when the property is accessed, not when the fragment is constructed.
     */
    private val flBottomOperatorArea by bindView<FrameLayout>(R.id.fl_bottom_operator_area_recorder_song_fragment_song_record)
    private val ivBackground by bindView<ImageView>(R.id.iv_background_recorder_song_fragment_song_record)
    private val ivBackgroundMask by bindView<View>(R.id.background_recorder_song_fragment_song_record_mask)

    private val svPreviewInner by bindView<STSurfaceView>(R.id.rpv_surface_recorder_song_fragment_song_record)
    private val sPreviewArea by bindView<Space>(R.id.s_surface_area_recorder_song_fragment_song_record)
    private val ivChorusCoverHorizontal by bindView<ImageView>(R.id.iv_video_chorus_cover_ratio_9_16_recorder_song_fragment_song_record)
    private val ivChorusCoverVertical by bindView<ImageView>(R.id.iv_video_chorus_cover_ratio_1_1_recorder_song_fragment_song_record)
    private val fsvFilter by bindView<FilterScrollView>(R.id.fsv_filters_recorder_song_fragment_song_record)
    private val spbProgress by bindView<SectionProgressBar>(R.id.spb_progress_recorder_song_fragment_song_record)

    private val sChorusElements by bindView<Space>(R.id.s_chorus_elements_recorder_song_fragment_song_record)
    private val ivSwitchCamera by bindView<BaseRecordScaleAnimationImageView>(R.id.iv_camera_switchover_recorder_song_fragment_song_record)
    private val ivClose by bindView<ImageView>(R.id.iv_close_recorder_song_fragment_song_record)

    /**
     * This is the only view bound with bindOptionalView instead of bindView.
     */
    private val rsvScore by bindOptionalView<RecordScoreView>(R.id.rsv_score_and_grade_recorder_song_fragment_song_record)
    private val isvIntonation by bindView<IntonationSurfaceView>(R.id.isv_intonation_recorder_song_fragment_song_record)
    private val ivIntonationSwitcher by bindView<ImageView>(R.id.iv_switch_intonation_song_fragment_song_record)
    private val cpbChorusAvatar by bindView<ChorusPlayersBar>(R.id.cpb_chorus_avatars_recorder_song_fragment_song_record)
    private val tvChorusUserInfoTip by bindView<TextView>(R.id.tv_chorus_user_tip_recorder_song_fragment_song_record)
    private val rcdpLyricCountdown by bindView<RecordCountDownPoint>(R.id.rcdp_countdown_recorder_song_fragment_song_record)
    private val felLyric by bindView<FadingEdgeLayout>(R.id.fel_lyric_recorder_song_fragment_song_record)
    private val rlvLyric by bindView<RecordLyricView>(R.id.rlv_lyric_recorder_song_fragment_song_record)
    private val llChooseMusic by bindView<LinearLayout>(R.id.ll_choose_music_recorder_song_fragment_song_record)
    private val tvChooseMusicName by bindView<TextView>(R.id.tv_choose_music_recorder_song_fragment_song_record)
    private val ivDeleteMusic by bindView<ImageView>(R.id.iv_delete_music_recorder_song_fragment_song_record)

    private val flTips by bindView<FrameLayout>(R.id.fl_tips_song_recorder_song_fragment_song_record)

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
    private val rbtnRecord by bindView<PlayButton>(R.id.rbtn_record_recorder_song_fragment_song_record)
    private val ivAudioEffect by bindView<BaseRecordScaleAnimationImageView>(R.id.iv_audio_effect_recorder_song_fragment_song_record)
    private val ivAudioVolumeAndGuide by bindView<BaseRecordScaleAnimationImageView>(R.id.iv_audio_volume_and_guide_recorder_song_fragment_song_record)
    private val ivRecordModeSwitcher by bindView<BaseRecordScaleAnimationImageView>(R.id.iv_record_mode_recorder_song_fragment_song_record)
    private val ivProps by bindView<BaseRecordScaleAnimationImageView>(R.id.iv_props_recorder_song_fragment_song_record)
    private val ivDone by bindView<ImageView>(R.id.iv_done_recorder_song_fragment_song_record)

    private val cdvCountDownNum by bindView<CountDownView>(R.id.cdv_count_down_recorder_song_fragment_song_record)

    private val sBottom by bindView<Space>(R.id.s_bottom_recorder_song_fragment_song_record)
    private val vVideoRatioTopShadow by bindView<View>(R.id.v_video_ratio_1_1_top_shadow_recorder_song_fragment_song_record)
    private val vVideoRatioBottomShadow by bindView<View>(R.id.v_video_ratio_1_1_bottom_shadow_recorder_song_fragment_song_record)
    /**
     * The nullable references below start as null. Each read has to go through a null check or a
     * safe call.
     */
    private var toolsModel: BaseRecordFilterAndBeautyToolsModel? = null

    private var tipTextView: TextView? = null
    private var currentSurfaceView: STSurfaceView? = null
    private var scorePopup: ScorePopup? = null
    private var headsetPlugMonitor: HeadsetPlugMonitor? = null
    private var headphoneDialog: HeadphoneDialog? = null
    private var permissionFragment: RecordingPermissionFragment? = null
    private var pickSongFragment: PickSongFragment? = null
    /**
     * Both timestamps start at 0 until a value is stored.
     */
    private var recordStartTime: Long = 0
    private var lastClickTime: Long = 0
    private var alertDialog: AlertDialog? = null
    private var effectDialogFragment: EffectDialogFragment? = null
    private var propsDialogFragment: PropsDialogFragment? = null

    /**
     * The flags below all start as false when a new instance is created. Because they are instance
     * fields, they do not carry over to a recreated fragment, unlike the companion values.
     */
    private var hasMembers: Boolean = false

    private var IsChorusOperating = false

    private var hasShownGuide = false
    private var needResumePreview = false

    private var recordCallback: AudioStateListener? = null
    private var previewProvider: RecordEngineCallback? = null
    private var captureSource: String? = null
    private var mScoreFragment: RecordScoreAndGradeFragment? = null
    private var ResTipsFragment: RecordTipsFragment? = null
    private var isChorusEnabled = false
    private var hasPreviewSurface = false // 是否有预览
    private var mIsClickFilter: Boolean = false // 是否点击了滤镜
    private var mFilterList: List<RecordFilterBean>? = null //滤镜列表
    private var mBeautyList: List<RecordFilterBean>? = null //美颜效果列表
    private var mFilterDialog: RecordFilterDialog? = null // 滤镜美颜对话框

    companion object {

        /**
         * Companion properties exist once per process, not once per fragment. cachedLevel,
         * AudioType and PageSource keep their values across every SongRecordFragment instance,
         * including one recreated by the system, so a new instance starts with whatever an earlier
         * one left here.
         */
        private var cachedLevel: Int = 0

        private var AudioType = ""
        /**
         * PageSource is public and mutable, so code outside this class can assign it, and the last
         * write wins for every instance. Until something assigns it, it holds an empty string.
         */
        var PageSource: String = ""

    }
}

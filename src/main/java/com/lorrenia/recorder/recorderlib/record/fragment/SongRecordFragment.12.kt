package com.lorrenia.recorder.recorderlib.record.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import com.lorrenia.baserecord.callback.RecordToolsView
import com.lorrenia.baserecord.view.BaseRecordScaleAnimationImageView
import com.lorrenia.baserecord.view.FilterScrollView
import com.lorrenia.baserecord.view.SectionProgressBar
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.utils.ext.bindOptionalView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.view.FadingEdgeLayout
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorder.recorderlib.picksong.ui.PickSongFragment
import com.lorrenia.recorder.recorderlib.record.RecordView
import com.lorrenia.recorder.recorderlib.ui.view.RecordScoreView
import com.lorrenia.quasato.controller.RecordController
import com.lorrenia.quasato.general.bean.SMMediaBean
import com.lorrenia.quasato.general.fragment.CollabRecommendGuideFragment
import com.lorrenia.quasato.general.recorder.LyricSelectFragment
import com.lorrenia.quasato.general.recorder.callback.RecorderStateListener
import com.lorrenia.stvideosdk.core.surface.STSurfaceView
import com.lorrenia.stvideosdk.core.surface.SurfaceCallback

// One section of a larger fragment class. It holds view bindings for the recording screen,
// small empty hooks, a cache clear routine, and a companion with factory and default-setting
// helpers. Other sections declare the remaining view bindings:
// isvIntonation, ivIntonationSwitcher, cpbChorusAvatar, chorusUserTip, rcdpLyricCountdown,
// lyricRecyclerView, chooseMusicLayout, flTips, loadingLyricText, ratioSwitchLayout,
// ratioSwitchButton, rbtnRecord, audioEffectIcon, audioVolumeGuideButton, recordModeButton,
// propsIcon, doneButton, cdvCountDownNum, bottomPanel, topShadow, bottomShadow,
// skipPreludeText, skipEndText, earBackCheckBox, recordTimeLayout, recordTimeText,
// recordTimeIndicator, recordTimeDivider, filterAndBeautyLayout, filterLevelSeekBar,
// bottomOutsideArea, bottomOperatorArea, ivBackground
// and these members used here:
// private var viewCache: HashMap
// fun setAudioType(audioType: String)
// fun setVideoType(videoType: String)
// fun setCachedLevel(cachedLevel: Int)
// fun applyController(fragment: SongRecordFragment, controller: RecordController?)
class SongRecordFragment : MvpPageFragment(),
    View.OnClickListener,
    RecordToolsView,
    PickSongFragment.PickSongCallback,
    RecordView,
    CollabRecommendGuideFragment.Listener,
    LyricSelectFragment.LyricSelectListener,
    RecorderStateListener,
    SurfaceCallback {

    private var lastTime: Long = 0

    private val backgroundMask: View by bindView(R.id.background_recorder_song_fragment_song_record_mask)
    private val surfaceView: STSurfaceView by bindView(R.id.rpv_surface_recorder_song_fragment_song_record)
    private val surfaceArea: Space by bindView(R.id.s_surface_area_recorder_song_fragment_song_record)
    private val chorusCoverRatio9to16: ImageView by
        bindView(R.id.iv_video_chorus_cover_ratio_9_16_recorder_song_fragment_song_record)
    private val chorusCoverRatio1to1: ImageView by
        bindView(R.id.iv_video_chorus_cover_ratio_1_1_recorder_song_fragment_song_record)
    private val filterScrollView: FilterScrollView by
        bindView(R.id.fsv_filters_recorder_song_fragment_song_record)
    private val sectionProgressBar: SectionProgressBar by
        bindView(R.id.spb_progress_recorder_song_fragment_song_record)
    private val chorusElementsSpace: Space by
        bindView(R.id.s_chorus_elements_recorder_song_fragment_song_record)
    private val cameraSwitchButton: BaseRecordScaleAnimationImageView by
        bindView(R.id.iv_camera_switchover_recorder_song_fragment_song_record)
    private val closeButton: ImageView by bindView(R.id.iv_close_recorder_song_fragment_song_record)
    /**
     * Bound optionally, so the layout may leave this view out and every use has to handle null.
     */
    private val scoreView: RecordScoreView? by
        bindOptionalView(R.id.rsv_score_and_grade_recorder_song_fragment_song_record)
    private val lyricFadingLayout: FadingEdgeLayout by
        bindView(R.id.fel_lyric_recorder_song_fragment_song_record)
    private val chooseMusicText: TextView by
        bindView(R.id.tv_choose_music_recorder_song_fragment_song_record)
    private val deleteMusicButton: ImageView by
        bindView(R.id.iv_delete_music_recorder_song_fragment_song_record)
    private val flashLayout: LinearLayout by bindView(R.id.ll_flash_recorder_song_fragment_song_record)
    private val flashButton: BaseRecordScaleAnimationImageView by
        bindView(R.id.iv_flash_recorder_song_fragment_song_record)
    private val beautyLayout: LinearLayout by bindView(R.id.ll_beauty_recorder_song_fragment_song_record)
    private val beautyButton: BaseRecordScaleAnimationImageView by
        bindView(R.id.iv_beauty_recorder_song_fragment_song_record)
    private val filterLayout: LinearLayout by bindView(R.id.ll_filter_recorder_song_fragment_song_record)
    private val filterButton: BaseRecordScaleAnimationImageView by
        bindView(R.id.iv_filter_recorder_song_fragment_song_record)
    private val countDownLayout: LinearLayout by
        bindView(R.id.ll_count_down_recorder_song_fragment_song_record)
    private val countDownButton: BaseRecordScaleAnimationImageView by
        bindView(R.id.iv_count_down_recorder_song_fragment_song_record)

    private fun resetState() {}

    private fun setupLayout() {}

    private fun setupListeners() {}

    override fun setBeautyLevel(beautyLevel: Int) {}

    private fun releaseExtraResources() {}

    fun clearCache() {
        // The safe call makes this do nothing when there is no view cache, and it never creates
        // one.
        viewCache?.clear()
    }

    /**
     * Same string that initDefaults falls back to when no page is given.
     */
    override fun getPageName(): String = "recording"

    companion object {

        fun newInstance(
            data: SMMediaBean?,
            controller: RecordController?,
            presetPropsId: Long,
            page: String?,
            source: String?,
            captureSource: String?
        ): SongRecordFragment {
            val fragment = SongRecordFragment()
            val args = Bundle()
            // Readers of these arguments must use the exact keys, including the space in
            // "container data" and the mixed casing of "PAGE", "SOURCE" and "capture_source". A
            // null data, page, source or captureSource is stored as a null entry, not left out of
            // the Bundle.
            args.putParcelable("container data", data)
            // presetPropsId is a primitive long, so unlike the other arguments it cannot be stored
            // as null.
            args.putLong("extra_record_props_id", presetPropsId)
            args.putString("PAGE", page)
            args.putString("SOURCE", source)
            args.putString("capture_source", captureSource)
            fragment.arguments = args
            // The controller is handed over through applyController rather than the Bundle, so it
            // is not among the stored arguments.
            applyController(fragment, controller)
            return fragment
        }

        fun setPage(page: String) {
            // Page, source and record mode are stored through setAudioType, setVideoType and
            // setCachedLevel, in that pairing.
            setAudioType(page)
        }

        fun setSource(source: String) {
            setVideoType(source)
        }

        fun setRecordMode(recordMode: Int) {
            setCachedLevel(recordMode)
        }

        // Falls back to "recording", an empty source and mode -1 when a value is missing.
        fun initDefaults(page: String?, source: String?, recordMode: Int?) {
            // For example, initDefaults(null, "feed", 2) sets page "recording", source "feed" and
            // record mode 2, while initDefaults("p", null, null) gives page "p", source "" and
            // mode -1.
            setPage(page ?: "recording")
            setSource(source ?: "")
            setRecordMode(recordMode ?: -1)
        }
    }
}

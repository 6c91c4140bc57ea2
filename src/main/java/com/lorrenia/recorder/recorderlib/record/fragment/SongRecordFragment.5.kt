package com.lorrenia.recorder.recorderlib.record.fragment

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.Surface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.baserecord.RecordFilters
import com.lorrenia.baserecord.listener.RecordEventListener
import com.lorrenia.baserecord.view.FilterScrollView
import com.lorrenia.common.utils.LocationPermissionUtils
import com.lorrenia.common.view.bubbleseekbar.BubbleSeekBar
import com.lorrenia.framework.App
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorder.recorderlib.picksong.ui.PickSongFragment
import com.lorrenia.recorder.recorderlib.preview.ui.SongEditActivity
import com.lorrenia.recorder.recorderlib.record.RecordController
import com.lorrenia.recorder.recorderlib.record.RecordView
import com.lorrenia.recorder.recorderlib.stats.RecordStatsReporter
import com.lorrenia.recorder.recorderlib.ui.score.ScorePopup
import com.lorrenia.quasato.general.fragment.TipDialogFragment
import com.lorrenia.quasato.general.recorder.LyricSelectFragment
import com.lorrenia.quasato.general.recorder.effect.SMRecordDataUtils
import com.lorrenia.quasato.general.recorder.listener.RecorderListener
import com.lorrenia.quasato.general.utils.GradeFormatter
import com.lorrenia.quasato.general.utils.effect.BeautyUtils
import com.lorrenia.quasato.general.utils.effect.FilterUtils
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.video.model.RecordFilterBean
import com.lorrenia.stvideosdk.core.surface.STSurfaceView
import com.lorrenia.stvideosdk.core.surface.SurfaceCallback
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * 演唱录制
 */
class SongRecordFragment : MvpPageFragment<RecordController>(), View.OnClickListener, RecordEventListener,
    PickSongFragment.SongPickCallback, RecordView, TipDialogFragment.Listener, LyricSelectFragment.Callback,
    RecorderListener, SurfaceCallback {

    companion object

    private lateinit var tvRestart: TextView

    private var aspectRatioMode = 2

    private val mainHandler = Handler(Looper.getMainLooper())

    private val bottomOperatorArea: View by bindView(R.id.fl_bottom_operator_area_recorder_song_fragment_song_record)

    private val chorusCoverIcon: View by bindView(R.id.iv_video_chorus_cover_ratio_1_1_recorder_song_fragment_song_record)

    private val filterScrollView: FilterScrollView by bindView(R.id.fsv_filters_recorder_song_fragment_song_record)
    private val loadingLyricText: TextView by bindView(R.id.tv_loading_lyric)

    private val beautyLayout: LinearLayout by bindView(R.id.ll_beauty_recorder_song_fragment_song_record)

    private val ratioSwitchLayout: LinearLayout by bindView(R.id.ll_ratio_swtich_recorder_song_fragment_song_record)

    private val filterLevelBar: BubbleSeekBar by bindView(R.id.bsb_filter_level_recorderlib_activity_sm_record_performance)

    private var hasPreviewSurface = false

    private lateinit var svPreview: STSurfaceView

    /**
     * Recording is finished and the recorder unbound before the score is reported from the
     * presenter's record info.
     */
    private fun finishRecording2() {
        getPresenter().finishRecord()
        getIntonationView().reset()
        updatePlayButton()
        unbindRecorder()
        Logger.d("Finish video path: ${getPresenter().getRecordInfo()?.videoInfo?.originVideoOutputPath}\nFinish audio path: ${getPresenter().getRecordInfo()?.audioInfo?.audioVocal?.path}")
        reportScore()
    }

    /** 提交录制得分数据 */
    private fun reportScore() {
        // Reports only when record info exists, scoring was needed, and both media info and lyric
        // info are present.
        val model = getPresenter().getRecordInfo() ?: return
        if (model.scoreModel?.isNeedScore != true) return
        if (getPresenter().getRecordInfo()?.mediaInfo == null) return
        if (getPresenter().getRecordInfo()?.lyricInfo?.info == null) return
        val sentenceCount = getPresenter().getRecordInfo()?.scoreModel?.userSentences ?: 0
        // With no sung sentence nothing is reported, which also keeps the division below from
        // dividing by zero.
        if (sentenceCount <= 0) return
        // Defaults to 1 when the score model gives no lyric sentence count.
        val lyricSentences = getPresenter().getRecordInfo()?.scoreModel?.lyricSentences ?: 1
        val lyricTotalScore = getPresenter().getRecordInfo()?.scoreModel?.score ?: 0
        // Integer division, so the fraction is dropped: a total of 250 over 3 sung sentences
        // reports 83. The guard above keeps the divisor positive.
        val averagedScore = lyricTotalScore / sentenceCount
        RecordStatsReporter.reportScore(getPresenter().getRecordInfo()?.mediaInfo?.songId,
            getPresenter().getRecordInfo()?.mediaTypeString, getPresenter().getRecordInfo()?.scoreModel?.score ?: 0,
            GradeFormatter.format(getPresenter().getRecordInfo()?.scoreModel?.grade ?: 0), sentenceCount, lyricSentences,
            averagedScore, getPresenter().getRecordInfo()?.scoreModel?.noteInfo != null)
    }

    private fun openSongEdit() {
        // Marked as finishing before the host activity is finished and the edit screen is opened
        // with the record info.
        finishing = true
        activity?.finish()
        val info = getPresenter().getRecordInfo()
        val intent = Intent()
        intent.setClass(App.INSTANCE, SongEditActivity::class.java)
        // A null info is put as a null extra. A non-Parcelable value throws at this cast.
        intent.putExtra("extra_capture_info", info as Parcelable?)
        startActivity(intent)
    }

    private var isAudioSwitchSuppressed = true

    private fun refreshChorusToggle() {
        // 程序设置勾选状态期间置为 false
        isAudioSwitchSuppressed = false
        // The mix checkbox shows only while headphone mix is enabled and recording has started. It
        // is flipped only when it disagrees with isUsingCorrectAudio().
        if (isHeadphoneMixEnabled() && getPresenter().isRecordStarted()) {
            getAgreementCheckBox().visibility = View.VISIBLE
            val isMix = getAgreementCheckBox().isChecked
            if (isMix != isUsingCorrectAudio()) {
                getAgreementCheckBox().isChecked = !isMix
            }
        } else {
            getAgreementCheckBox().visibility = View.GONE
        }
        isAudioSwitchSuppressed = true
    }

    private var pickSongFragment: PickSongFragment? = null

    /**
     * Hides the count down view after 4000 ms.
     */
    private val autoHideRunnable = Runnable { getCountDownView().hideDelayed(4000L) }

    private var beautyList: List<RecordFilterBean>? = null

    private fun initFilterLevelBar() {
        getBubbleSeekBar().setRtl(ResourceUtils.isRtl())
        getBubbleSeekBar().setOnProgressChangedListener(object : BubbleSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {
                if (fromUser) {
                    // Progress maps to a 0..1 level, e.g. 70 gives 0.7. Only user drags change the
                    // level.
                    filterLevelView.setLevel(progress / 100.0f)
                }
            }

            override fun onProgressFinally(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {
                if (fromUser) {
                    filterLevelView.setLevel(progress / 100.0f)
                }
            }

            override fun onProgressActionUp(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float) {
            }
        })
    }

    private fun initFilters() {
        val filters = RecordFilters.getFilterList()
        getFilterScrollView().setFilters(filters)
        getFilterScrollView().setFilterSelectListener(object : FilterScrollView.OnFilterSelectListener {
            override fun onFilterSelected(position: Int, name: String?, bean: RecordFilterBean?) {
                if (bean != null) {
                    getPresenter().setFilter(bean)
                }
            }
        })
        val legacyIndex = SMRecordDataUtils.get().getLegacyFilterIndex()
        val filterId = FilterUtils.convertFilterId(legacyIndex)
        // 编号为 30001 时取已保存的滤镜, 没有则用 30013
        val filterBean = if (filterId != 30001) {
            RecordFilterBean(filterId, FilterUtils.getFilterName(filterId), FilterUtils.getFilterFlag(filterId), 0.7f, null)
        } else {
            SMRecordDataUtils.get().getSavedFilter()
                ?: RecordFilterBean(30013, FilterUtils.getFilterName(30013), FilterUtils.getFilterFlag(30013), 0.7f, null)
        }
        Logger.d("recordFilterBean>>>>>$filterBean")
        getFilterScrollView().setCurrentItem(filterBean)
        getPresenter().setFilter(filterBean)
        // The stored legacy index is cleared once read; the beauty id below still uses the local
        // copy taken above.
        SMRecordDataUtils.get().setLegacyFilterIndex(0)
        // The beauty choice comes from the same legacy index as the filter.
        val beautyId = BeautyUtils.convertBeautyId(legacyIndex)
        // 编号为 20001 时取已保存的美颜, 没有则用 20201
        val beautyBean = if (beautyId != 20001) {
            RecordFilterBean(beautyId, BeautyUtils.getBeautyName(beautyId), false, 1.0f, null)
        } else {
            SMRecordDataUtils.get().getSavedBeauty()
                ?: RecordFilterBean(20201, BeautyUtils.getBeautyName(20201), false, 1.0f, null)
        }
        getPresenter().setBeauty(beautyBean)
    }

    override fun onStart2() {
        hasPreviewSurface = true
        showRecordingPermission()
        run {
            val bg = svPreview.holder
            // Attaches a surface that already exists. With hasDelay false, a zero width or height
            // is dropped rather than retried.
            if (bg.surface != null) attachSurface(svPreview, bg.surface, svPreview.width, svPreview.height,
                false)
        }
        // When this returns true, preview is not started, but the surface has already been
        // attached above.
        if (checkStorageSpace()) {
            return
        }
        startRecordPreview()
    }

    private fun attachSurface(obj: View, surface: Surface, width: Int, height: Int, hasDelay: Boolean) {
        // Size is passed on only when both dimensions are positive.
        if (width > 0 && height > 0) {
            getPresenter().setSurfaceSize(surface, width, height)
        } else if (hasDelay) {
            // 尺寸未就绪时推迟到下一动画帧
            obj.postOnAnimation { getPresenter().setSurfaceSize(surface, width, height) }
        }
    }

    override fun onToggle(lineNum: Int, isChorus: Boolean) {
        // Posted to the main looper so the view update runs on the UI thread whatever thread calls
        // back.
        mainHandler.post {
            getIntonationView().updateLine(lineNum, isChorus)
        }
    }

    override fun onScore(index: Int, lineScore: Int, totalScore: Int) {
        if (getPresenter().getRecordInfo()?.scoreModel?.isNeedScore == true) {
            mainHandler.post {
                // Checked inside the posted block because the fragment may have been detached
                // before it runs.
                if (isAdded) {
                    // The popup is created only once, anchored below the chorus bar for chorus
                    // recordings and below the count down view otherwise.
                    if (scorePopup == null) {
                        scorePopup = ScorePopup(context)
                        scorePopup?.showBelow(
                            if (getPresenter().getRecordInfo()?.isChorus == true) getChorusBar() as View
                            else getCountDownView() as View
                        )
                    }
                    // A positive line score shows in the popup, and the progress bar catches up
                    // 1000 ms later with the model's current total, falling back to the total
                    // passed in. Otherwise the total is applied at once.
                    if (lineScore > 0) {
                        scorePopup?.showScore(lineScore)
                        mainHandler.postDelayed({
                            getScoreView()?.setProgress(getPresenter().getRecordInfo()?.scoreModel?.score ?: totalScore)
                        }, 1000L)
                    } else {
                        getScoreView()?.setProgress(totalScore)
                    }
                }
            }
        }
    }

    override fun onSurfaceChanged(obj: Any?, width: Int, height: Int) {
        if (obj != null) {
            // The object must be a Surface, or the cast throws.
            getPresenter().setSurfaceSize(obj as Surface, width, height)
            // A surface change after recording has started hides the record controls and offers
            // restart instead.
            if (getPresenter().isRecordStarted()) {
                getRecordLayout().visibility = View.GONE
                tvRestart.visibility = View.VISIBLE
            }
        }
    }

    override fun onSurfaceDestroyed(originSurface: Any?) {
        if (originSurface != null) {
            getPresenter().setSurface(originSurface as Surface)
        }
    }

    override fun onClose() {
        closePage()
    }

    override fun onStop2() {
        LocationPermissionUtils.requestPermission(this, 5201)
    }

    override fun onRecordError(code: Int, message: String?) {
        showErrorDialog()
    }

    override fun onProgress(progress: Int) {
        getRecordProgressBar().setProgress(progress)
    }

    override fun onFinish2() {
        updateRecordUi()
        refreshFilterPanel()
        updateChorusAlpha(true)
        updatePlayButton()
    }

    override fun onRecordCaptureError() {
        showErrorDialog()
    }

    override fun onHeadsetChanged() {
        refreshHeadsetState()
    }

    override fun onAudioDeviceError() {
        showErrorDialog()
    }

    override fun onStopCapture() {
        updatePlayButton()
        // The loading lyric tip is skipped when the user setting disables it.
        if (!UserPreferences.UserSettings.isLyricLoadingTipDisabled())
            showLoadingLyricDelayed()
    }

    override fun onSpeedChanged(speed: Int) {
        mainHandler.post {
            setMode(speed)
        }
    }

    private var finishing = false

    fun showLoadingLyricDelayed() {
        // Runs on the main thread after 2000 ms and is tied to the fragment's disposables. It
        // shows the text only if the lyric edge layout is not visible by then.
        addDisposable(Observable.timer(2000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (getLyricEdgeLayout().visibility != View.VISIBLE) {
                    getLoadingText().setLoadingText(ResourceUtils.getString(R.string.recorderlib_loading_lyric))
                    getTopShadowLayout().visibility = View.VISIBLE
                }
            })
    }
}

package com.lorrenia.recorder.recorderlib.record.fragment

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.lorrenia.baserecord.listener.RecordToolsListener
import com.lorrenia.baserecord.model.BaseRecordFilterAndBeautyToolsModel
import com.lorrenia.baserecord.view.RecordFilterDialog
import com.lorrenia.framework.App
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.log.LogRecorder
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.device.DevicePerformanceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorder.recorderlib.helper.RecorderUtils
import com.lorrenia.recorder.recorderlib.picksong.ui.PickSongFragment
import com.lorrenia.recorder.recorderlib.record.RecordController
import com.lorrenia.recorder.recorderlib.record.RecordViewer
import com.lorrenia.recorder.recorderlib.stats.RecordStatsReporter
import com.lorrenia.recorder.recorderlib.ui.PropsDialogFragment
import com.lorrenia.quasato.general.fragment.GeneralFragment
import com.lorrenia.quasato.general.props.PropsManager
import com.lorrenia.quasato.general.recorder.LyricSelectFragment
import com.lorrenia.quasato.general.recorder.callback.RecorderCallback
import com.lorrenia.quasato.general.recorder.utils.SMRecordDataUtils
import com.lorrenia.quasato.video.model.RecordFilterBean
import com.lorrenia.quasato.utils.FileDeleter
import com.lorrenia.stvideosdk.core.surface.SurfaceCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit

class SongRecordFragment : MvpPageFragment<RecordController, RecordViewer>(), View.OnClickListener, RecordToolsListener,
        PickSongFragment.SongPickListener, RecordViewer, GeneralFragment.Callback, LyricSelectFragment.LyricSelectListener,
        RecorderCallback, SurfaceCallback {
    private lateinit var mFilterDialogFragment: RecordFilterDialog

    /**
     * These values live in the companion, so every instance of this fragment shares them, and they
     * survive the fragment being recreated within the same process.
     */
    companion object {
        private var cachedLevel = 0
        private var audioType = ""
        private var pageSource = ""
    }

    private var audioGuideEnabled: Boolean = false
    private var filterList: List<RecordFilterBean>? = null
    private var beautyList: List<RecordFilterBean>? = null

    private var toolsModel: BaseRecordFilterAndBeautyToolsModel? = null
    private var captureSource: String? = null

    private val chorusCoverImage: ImageView by bindView(R.id.iv_video_chorus_cover_ratio_1_1_recorder_song_fragment_song_record)
    private val chorusUserTipText: TextView by bindView(R.id.tv_chorus_user_tip_recorder_song_fragment_song_record)
    private val lyricView: View by bindView(R.id.rlv_lyric_recorder_song_fragment_song_record)
    private val chooseMusicLayout: LinearLayout by bindView(R.id.ll_choose_music_recorder_song_fragment_song_record)
    private val chooseMusicText: TextView by bindView(R.id.tv_choose_music_recorder_song_fragment_song_record)
    private val loadingLyricText: TextView by bindView(R.id.tv_loading_lyric)
    private val flashLayout: LinearLayout by bindView(R.id.ll_flash_recorder_song_fragment_song_record)
    private val flashIcon: ImageView by bindView(R.id.iv_flash_recorder_song_fragment_song_record)
    private val countDownIcon: ImageView by bindView(R.id.iv_count_down_recorder_song_fragment_song_record)

    ///////////////////// filter dialog begin //////////////////////////////
    /**
     * 显示滤镜列表弹窗
     */
    private fun showFilterDialog(listType: Int, selectType: Int) {
        // listType 0 picks the filter list and 1 the beauty list; any other value returns before a
        // dialog is built, so mFilterDialogFragment keeps whatever instance it had, or stays
        // uninitialized.
        when (listType) {
            0 -> {
                mFilterDialogFragment = RecordFilterDialog.newInstance(filterList, selectType, listType)
            }
            1 -> {
                mFilterDialogFragment = RecordFilterDialog.newInstance(beautyList, selectType, listType)
            }
            else -> return
        }

        mFilterDialogFragment.setDialogListener(object : RecordFilterDialog.DialogListener {
            override fun onFilterConfirmed(beanList: MutableList<RecordFilterBean>?, listType: Int) {
                setDisplayed(isDisplay = true)
                setSoloMode(false)

                // A null beanList leaves both stored lists and the overlay and seek bar exactly as
                // they were; only a non-null list hides them.
                beanList?.apply {
                    when (listType) {
                        0 -> {
                            filterList = this
                        }
                        1 -> {
                            beautyList = this
                        }
                    }
                    setFilterViewsVisible(false, false)
                }
                // The recorder is deactivated only when not recording, so confirming during a
                // recording keeps it active.
                if (!getPresenter().isRecording()) {
                    getRecorderInterface()?.setActive(false)
                }
            }

            // The recorder stays active while the dialog is in this state; enabled only decides
            // whether the seek bar is shown.
            override fun onConfirmEnabled(enabled: Boolean) {
                getRecorderInterface()?.let {
                    it.setActive(true)
                }
                setDisplayed(isDisplay = false)
                setFilterViewsVisible(true, enabled)
            }

            override fun onSubFilterVisibilityChanged(visible: Boolean) {
                setFilterViewsVisible(true, visible)
            }

        })
        mFilterDialogFragment.setFilterListener(object : RecordFilterDialog.FilterListener {
            override fun onFilterChanged(recordFilterBean: RecordFilterBean, listType: Int) {
                Logger.log("Select $listType Filter:${recordFilterBean.filterType}")
                when (listType) {
                    0 -> {
                        filterView.setCurrentItem(recordFilterBean)
                        getPresenter().setFilter(recordFilterBean)
                    }
                    1 -> {
                        getPresenter().setBeautyFilter(recordFilterBean)
                    }
                }
                // Progress is the bean's level scaled by 100.
                bubbleSeekBar.setProgress(recordFilterBean.level * 100)
            }

            override fun onFilterChangedWithSub(parentFilter: RecordFilterBean, listType: Int, subFilter: RecordFilterBean) {
                Logger.log("Select Sub Filter:${subFilter.filterType}, level:${subFilter.level}")
                // For a sub filter only the beauty list re-applies its parent to the presenter;
                // for the filter list only the seek bar moves.
                if (listType == 1) {
                    getPresenter().setBeautyFilter(parentFilter)
                }
                bubbleSeekBar.setProgress(subFilter.level * 100)
            }
        })
        // The overlay is shown before the transaction, and the dialog goes on the back stack so
        // Back pops it.
        overlayView.visibility = View.VISIBLE
        childFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_up_in, R.anim.fade_down_out, R.anim.fade_up_in, R.anim.fade_down_out)
                .add(R.id.lyt_filter, mFilterDialogFragment, RecordFilterDialog::class.java.simpleName)
                .addToBackStack(RecordFilterDialog::class.java.simpleName)
                .commit()

    }

    /**
     * showSeekBar only matters when visible is true; hiding always hides both the seek bar and the
     * overlay.
     */
    private fun setFilterViewsVisible(visible: Boolean, showSeekBar: Boolean) {
        if (visible) {
            overlayView.visibility = View.VISIBLE
            bubbleSeekBar.visibility = if (showSeekBar) View.VISIBLE else View.GONE
        } else {
            bubbleSeekBar.visibility = View.GONE
            overlayView.visibility = View.GONE
        }
    }

    /////////////////////filter dialog end //////////////////////////////

    /////////////////////props dialog begin //////////////////////////////
    private var lyricPresenter: PropsDialogFragment? = null

    private fun initPropsDialog() {
        // The dialog is built once and reused; its listeners and selected id are set again on
        // every call.
        if (lyricPresenter == null) {
            lyricPresenter = PropsDialogFragment.newInstance(getPresenter().getDurationMs().toInt())
        }
        lyricPresenter?.setDismissListener(object : PropsDialogFragment.DismissListener {
            override fun onShown() {
                setDisplayed(isDisplay = false)
            }

            override fun onDismissed() {
                setDisplayed(isDisplay = true)
                setSoloMode((getPresenter().isPlaying()))
                // A zero value resets the icon without querying PropsManager.
                if (getPresenter().getDurationMs() == 0L) {
                    beautyIcon.setImageResource(R.drawable.baserecord_icon_shoot_props)
                } else {
                    // The query runs on the io scheduler and the result is applied on the main
                    // thread; any error applies a null path.
                    addSubscription(PropsManager.queryProps(getPresenter().getDurationMs())
                            .map { it.toString() }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ path ->
                                this@SongRecordFragment.applyPropsPath(path)
                            }, {
                                this@SongRecordFragment.applyPropsPath(null)
                            })
                    )
                }
            }

        })
        lyricPresenter?.setSelectListener(object : PropsDialogFragment.PropsSelectListener {
            override fun onPropsSelected(id: Int, path: String?) {
                // A null path reaches the presenter as an empty string.
                getPresenter().selectProps(id, path ?: "")
            }

        })
        lyricPresenter?.setSelectedPropsId(getPresenter().getDurationMs().toInt())
        // The dialog is shown only when it is neither added nor visible, so repeated calls do not
        // add the same fragment twice.
        if (lyricPresenter?.isAdded != true && lyricPresenter?.isVisible != true) {
            lyricPresenter?.showAllowingStateLoss(childFragmentManager, SongRecordFragment::class.java.simpleName)
        }
    }
    /////////////////////props dialog end //////////////////////////////

    private fun applyRecordConfig() {
        // With no toolsModel nothing is applied, but the bottom bar is still updated.
        toolsModel?.let {
            it.filterBean?.let {
                SMRecordDataUtils.get().setFilter(it)
            }
            it.beautyBean?.let {
                SMRecordDataUtils.get().setBeauty(it)
            }
            if (it.countDownTime != getPresenter().getCameraId()) {
                getPresenter().setPitch(it.countDownTime)
            }
        }
        updateBottomBar()
    }

    private fun updateBottomBar() {
        // While paused the preview is not started and the flash layout is hidden; otherwise the
        // preview starts and the flash layout shows only when canUndo is true.
        if (getPresenter().isPaused()) {
            flashLayout.visibility = View.GONE
        } else {
            getPresenter().startPreview()
            flashLayout.visibility = if (getPresenter().canUndo()) View.VISIBLE else View.GONE
        }
    }

    /**
     * 检查可用空间
     */
    private fun checkStorageSpace(): Boolean {
        // Returns false when the record info, its filesDir or that path's parent is missing;
        // otherwise the result is the negation of AppRouter.checkFull for the parent directory.
        getPresenter().getRecordInfo()?.filesDir?.let {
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

    private fun logStorageFull() {
        val extras = StringBuilder("Record Spaces is full : ")
        // A failure while gathering details is printed, and the report is still sent with whatever
        // text was appended before it.
        try {
            val filePath = FileDeleter.getRecordPath(context)
            val isPathNull = filePath.isNullOrEmpty()
            // The existence check is skipped when the path is null or empty.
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
                pageName, extras.toString())
    }

    private fun buildCaptureParams(): Map<String, Any?> {
        return mapOf(
                "capture_source" to captureSource,
                "device_performance_class" to DevicePerformanceUtils.getPerformanceClass(App.INSTANCE))
    }

    private fun logFragmentStart() {
        // The start log carries the capture source and device performance class; the stop log
        // sends no extra params.
        LogRecorder.get().recordPageStart(pageName, "fragment", source, buildCaptureParams())
    }

    private fun logFragmentStop() {
        LogRecorder.get().recordPageEnd(pageName, "fragment", source, null)
    }

    /**
     * 开始录音时的log
     */
    private fun logRecordStart() {
        // Reporting errors are swallowed so the RecorderUtils event below still fires.
        try {
            RecordStatsReporter.reportRecordStart(
                    "recording",
                    "start",
                    pageSource,
                    audioType,
                    getPresenter().getRecordInfo()?.mediaInfo?.songId,
                    cachedLevel,
                    getPresenter().getRecordInfo()?.mediaInfo?.rInfo,
                    mediaType,
                    true,
                    getPresenter().getRecordInfo()?.audioInfo?.isPlugHeadphone == true, captureSource,
                    if (audioGuideEnabled) getPresenter().getRecordInfo()?.audioInfo?.audioGuide?.volume else null)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        RecorderUtils.logEvent(
                "recording_start",
                -1,
                getPresenter().canUndo(),
                getPresenter().getRecordInfo()?.mediaInfo)
    }

    /**
     * 停止录音时的log
     */
    private fun logRecordFinish(stopMode: String) {
        // duration comes from getStartTimeMs and realDuration from getEndTimeMs; durationSecond
        // truncates, so 12 500 ms gives 12.
        val duration = getPresenter().getStartTimeMs()
        val realDuration = getPresenter().getEndTimeMs()
        val durationSecond = realDuration / 1000
        try {
            RecordStatsReporter.reportRecordFinish(
                    "recording",
                    "finish",
                    pageSource,
                    audioType,
                    getPresenter().getRecordInfo()?.mediaInfo?.songId,
                    cachedLevel,
                    getPresenter().getRecordInfo()?.mediaInfo?.rInfo,
                    mediaType,
                    stopMode,
                    TimeUnit.SECONDS.convert(duration, TimeUnit.MILLISECONDS),
                    durationSecond,
                    null,
                    false,
                    -1,
                    getPresenter().getRecordInfo()?.audioInfo?.isEarBackEnable == true,
                    captureSource,
                    if (audioGuideEnabled) getPresenter().getRecordInfo()?.audioInfo?.audioGuide?.volume else null)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val canUndo = getPresenter().canUndo()
        RecorderUtils.logEvent(
                "recording_finished",
                durationSecond,
                canUndo,
                getPresenter().getRecordInfo()?.mediaInfo)
        // Full mode counts as completed when duration - realDuration is under 10 000 ms, a solo
        // hook when it is under 1 000 ms; full mode is checked first, so at most one of these
        // events fires.
        if (getPresenter().getRecordInfo()?.isFullMode == true && duration - realDuration < 10000) {
            RecorderUtils.logEvent(
                    "recording_completed",
                    durationSecond,
                    canUndo,
                    getPresenter().getRecordInfo()?.mediaInfo)
        } else if (getPresenter().getRecordInfo()?.isSoloHook == true && duration - realDuration < 1000) {
            RecorderUtils.logEvent(
                    "hook_completed",
                    durationSecond,
                    canUndo,
                    getPresenter().getRecordInfo()?.mediaInfo)
        }
        logRecordProgress(durationSecond, canUndo)
    }

    private fun logRecordProgress(durationSecond: Long, canUndo: Boolean) {
        // The check is strictly greater than 10 on truncated seconds, so a 10 900 ms recording (10
        // s) does not fire.
        if (durationSecond > 10) {
            RecorderUtils.logEvent(
                    "recording_10Seconds",
                    durationSecond,
                    canUndo,
                    getPresenter().getRecordInfo()?.mediaInfo
            )
            // The same "Sing" event, with no parameters, goes to both AppsFlyer and Firebase.
            AppsFlyerLib.getInstance().trackEvent(App.INSTANCE, "Sing", null)
            FirebaseAnalytics.getInstance(App.INSTANCE).logEvent("Sing", null)
        }
    }


}

/*
 * Runs the camera capture screen: it wires the controls, forwards user actions to a
 * CapturePresenter, and takes that presenter's CaptureView callbacks to redraw progress, music,
 * lyrics, filters and dialogs. Setup runs through onCreate, onCreateView (presenter.init with
 * saved and argument models) and onViewCreated, which ends with a permission check;
 * onPermissionGranted then opens the camera and starts the preview. An integer recordMode picks
 * the layout, and the helpers read 5 as ditto, 6 as group and 3 to 6 as video. Two surface views
 * swap the camera and ditto-video roles, tracked by isCameraSurfaceFullScreen, and a cache keyed
 * by mode brings back chosen music.
 */
package com.quasato.lorrenia.capturelib.capture.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.collection.ArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel
import com.quasato.lorrenia.capturefacade.bean.CaptureGroupModel
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.quasato.lorrenia.capturefacade.bean.CaptureRecordMode
import com.quasato.lorrenia.capturefacade.callback.CaptureCallback as CaptureHostCallback
import com.quasato.lorrenia.capturelib.CaptureEditLauncher
import com.quasato.lorrenia.capturelib.CaptureMediaValidator
import com.quasato.lorrenia.capturelib.R
import com.quasato.lorrenia.capturelib.SMMediaBridgeActivity
import com.quasato.lorrenia.capturelib.capture.CapturePresenter
import com.quasato.lorrenia.capturelib.capture.CaptureView
import com.quasato.lorrenia.capturelib.capture.ui.adapter.RecordModeAdapter
import com.quasato.lorrenia.capturelib.capture.ui.presenter.CapturePresenterImpl
import com.quasato.lorrenia.capturelib.capture.ui.view.CaptureRecordButton
import com.quasato.lorrenia.capturelib.storage.CaptureSettings
import com.quasato.lorrenia.capturelib.countdown.CountDownDialog
import com.quasato.lorrenia.capturelib.ditto.GuideTipPopup
import com.quasato.lorrenia.capturelib.ditto.DittoBean
import com.quasato.lorrenia.capturelib.ditto.DittoEntryFragment
import com.quasato.lorrenia.capturelib.ditto.DittoActions
import com.quasato.lorrenia.capturelib.group.fragment.GroupLoopListFragment
import com.quasato.lorrenia.capturelib.pickbgm.PickBgmActivity
import com.quasato.lorrenia.capturelib.pickbgm.event.BgmUrlEvent
import com.quasato.lorrenia.capturelib.previewandedit.ui.CaptureEditActivity
import com.quasato.lorrenia.capturelib.recordingtrimmer.TrimmerRecordingActivity
import com.lorrenia.baserecord.BgmHolder
import com.lorrenia.baserecord.RecordFilterConfig
import com.lorrenia.baserecord.callback.RecordEngineCallback
import com.lorrenia.baserecord.callback.RecordToolsView
import com.lorrenia.baserecord.model.BaseRecordFilterAndBeautyToolsModel
import com.lorrenia.baserecord.view.BaseRecordScaleAnimationImageView
import com.lorrenia.baserecord.view.CountDownView
import com.lorrenia.baserecord.view.FilterScrollView
import com.lorrenia.baserecord.view.RecordFilterDialog
import com.lorrenia.baserecord.view.SectionProgressBar
import com.lorrenia.baserecord.view.viewpagergallery.GalleryTransformer
import com.lorrenia.baserecord.view.viewpagergallery.GalleryViewPager
import com.lorrenia.common.utils.PermissionSettingUtils
import com.lorrenia.common.view.bubbleseekbar.BubbleSeekBar
import com.lorrenia.common.view.dialog.LoadingDialog
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.DeviceUtils
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.LogUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.common.utils.StorageUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.time.TimeUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.photoalbum.PhotoAlbum
import com.lorrenia.photoalbum.engine.impl.ImageLoaderImpl
import com.lorrenia.photoalbum.filter.MediaTypeFilter
import com.lorrenia.photoalbum.filter.ImageSizeFilter
import com.lorrenia.photoalbum.internal.entity.PendingTransition
import com.lorrenia.photoalbum.internal.entity.CaptureStrategy
import com.lorrenia.quasato.common.SMMediaException
import com.lorrenia.quasato.controller.RecordController
import com.lorrenia.quasato.general.bean.TopicModel
import com.lorrenia.quasato.general.bean.tweet.GroupTplBean
import com.lorrenia.quasato.general.fragment.RecordingPermissionFragment
import com.lorrenia.quasato.general.props.PropsDownloader
import com.lorrenia.quasato.general.props.PropsManager
import com.lorrenia.quasato.general.recorder.performance.LyricInfo
import com.lorrenia.quasato.general.recorder.ui.lyric.PlayLyricView
import com.lorrenia.quasato.video.exception.SMVideoException
import com.lorrenia.quasato.video.model.RecordFilterBean
import com.lorrenia.stvideosdk.core.surface.STSurfaceView
import com.lorrenia.stvideosdk.core.surface.SurfaceCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.math.roundToInt
import android.content.DialogInterface
import com.quasato.lorrenia.capturelib.group.manager.CaptureGroupManager
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.quasato.general.db.props.PropsDBModel
import com.lorrenia.quasato.video.filter.FilterIdMapper
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

/**
 * 录制的fragment
 */
class CaptureFragment : MvpFragment<CapturePresenter, CaptureView>(), View.OnClickListener,
    DittoActions, CaptureView, GroupLoopListFragment.Listener, RecordToolsView, SurfaceCallback {

    private val flCameraContainer: FrameLayout by bindView(R.id.fl_camera_capturelib_fragment_capture)
    private val clOperatorArea: ConstraintLayout by bindView(R.id.cl_operator_capturelib_fragment_capture)
    private val flBottomOperatorArea: FrameLayout by bindView(R.id.fl_bottom_operator_area_capturelib_fragment_capture)
    /**
     * Fallback camera surface, made visible and used only when the host's getSurfaceView returns
     * null.
     */
    private val rpvSurfaceViewInner: STSurfaceView by bindView(R.id.rpv_surface_capturelib_fragment_capture)

    /**
     * The surface that renders the camera while isCameraSurfaceFullScreen is true. It is assigned
     * in initSurfaceView, so reading it before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rpvSurfaceView: STSurfaceView

    /**
     * Card holding the small picture-in-picture surface; a click on it swaps which surface shows
     * the camera.
     */
    private val cvDittoContainer: CardView by bindView(R.id.cv_ditto_capturelib_fragment_capture)
    private val rpvDittoSurfaceView: STSurfaceView by bindView(R.id.rpv_surface_ditto_capturelib_fragment_capture)
    private val vDittoBg: View by bindView(R.id.v_ditto_bg_capturelib_fragment_capture)
    private val flLyric: FrameLayout by bindView(R.id.fl_lyric_capturelib_fragment_capture)
    private val plvLyric: PlayLyricView by bindView(R.id.plv_lyric_capturelib_fragment_capture)
    /**
     * Overlay set by showGhostPicture. switchSurfaces moves this view between the camera container
     * and the ditto card, so it stays over whichever surface shows the camera.
     */
    private val ivGhostPic: ImageView by bindView(R.id.iv_ghost_pic_capturelib_fragment_capture)
    private val fsvFilters: FilterScrollView by bindView(R.id.fsv_filters_capturelib_fragment_capture)
    /**
     * Its max and minimum come from the presenter in updateProgressBar and
     * onCalculateMaxTimeComplete; sections are undone or reset from onDeleteSectionResult.
     */
    private val spbProgress: SectionProgressBar by bindView(R.id.spb_progress_capturelib_fragment_capture)
    private val ivCameraSwitchover: BaseRecordScaleAnimationImageView by bindView(R.id.iv_camera_switchover_capturelib_fragment_capture)
    private val llFlashSwitcher: LinearLayout by bindView(R.id.ll_flash_capturelib_fragment_capture)
    private val ivFlashSwitcher: BaseRecordScaleAnimationImageView by bindView(R.id.iv_flash_capturelib_fragment_capture)
    private val ivSpeedSwitcher: BaseRecordScaleAnimationImageView by bindView(R.id.iv_speed_capturelib_fragment_capture)

    private val llSpeedSwitcher: LinearLayout by bindView(R.id.ll_speed_capturelib_fragment_capture)
    private val ivFilter: BaseRecordScaleAnimationImageView by bindView(R.id.iv_filter_capturelib_fragment_capture)
    private val llFilter: LinearLayout by bindView(R.id.ll_filter_capturelib_fragment_capture)

    private val ivProps: BaseRecordScaleAnimationImageView by bindView(R.id.iv_props_capturelib_fragment_capture)
    private val llProps: LinearLayout by bindView(R.id.ll_props_capturelib_fragment_capture)

    private val ivClose: ImageView by bindView(R.id.iv_close_capturelib_fragment_capture)
    private val llChooseBGM: LinearLayout by bindView(R.id.ll_choose_music_capturelib_fragment_capture)
    private val ivDeleteBGM: ImageView by bindView(R.id.iv_delete_music_capturelib_fragment_capture)
    private val tvBGMName: TextView by bindView(R.id.tv_choose_music_capturelib_fragment_capture)
    /**
     * Nullable because initViews binds one of two delete labels, depending on the screen ratio and
     * navigation bar, so every use goes through ?.
     */
    private var tvDelete: TextView? = null
    private val ivBeautySwitcher: BaseRecordScaleAnimationImageView by bindView(R.id.iv_beauty_capturelib_fragment_capture)
    private val llBeautySwitcher: LinearLayout by bindView(R.id.ll_beauty_capturelib_fragment_capture)
    private val ivSticker: BaseRecordScaleAnimationImageView by bindView(R.id.iv_sticker_capturelib_fragment_capture)
    private val llSticker: LinearLayout by bindView(R.id.ll_sticker_capturelib_fragment_capture)
    /**
     * Its btnMode (0, 1 or 2) and status are what the record listener in initViews branches on,
     * and updateStatus(2) and updateStatus(1) mark recording and paused.
     */
    private val rbtnRecord: CaptureRecordButton by bindView(R.id.rbtn_record_capturelib_fragment_capture)
    private val tvRecordTip: TextView by bindView(R.id.tv_reord_tip_capturelib_fragment_capture)
    private val ivAlbumEntrance: BaseRecordScaleAnimationImageView by bindView(R.id.iv_album_capturelib_fragment_capture)
    private val llAlbumEntrance: LinearLayout by bindView(R.id.ll_album_capturelib_fragment_capture)
    private val ivDone: ImageView by bindView(R.id.iv_done_capturelib_fragment_capture)

    private val flSwitchMode: FrameLayout by bindView(R.id.fl_switch_mode_capturelib_fragment_capture)
    private val vSwitchModeIndicator: View by bindView(R.id.v_indicator_switch_mode_capturelib_fragment_capture)
    private val vpSwitchMode: GalleryViewPager by bindView(R.id.vp_switch_mode_capturelib_fragment_capture)
    private val rgSpeed: RadioGroup by bindView(R.id.rg_speed_capturelib_fragment_capture)

    private val vCountDown: CountDownView by bindView(R.id.v_count_down)
    private val llCountDown: LinearLayout by bindView(R.id.ll_count_down_capturelib_fragment_capture)
    private val ivCountDown: BaseRecordScaleAnimationImageView by bindView(R.id.iv_count_down_capturelib_fragment_capture)

    private val sBottom: View by bindView(R.id.s_bottom_capturelib_fragment_capture)

    private val testButton1: Button by bindView(R.id.test_button)
    private val testButton2: Button by bindView(R.id.test_button2)

    private val mLytFilter: View by bindView(R.id.lyt_filter_and_beauty)
    private val mBubbleSeekBar: BubbleSeekBar by bindView(R.id.bsb_filter_level_recorderlib_activity_sm_record_performance)
    private val mFilterOutSideArea: View by bindView(R.id.v_bottom_outside_area_recorderlib_activity_sm_record_performance)

    /**
     * Created on first use. toggleDittoPanel adds it through the parent fragmentManager into
     * lyt_content, not through childFragmentManager.
     */
    private val dittoFragment: DittoEntryFragment by lazy {
        DittoEntryFragment.newInstance(this)
    }

    /**
     * Created on first use, and updateProgressBar reads isVisible from initViews, so the object
     * exists even if group mode is never entered. It is added through childFragmentManager.
     */
    private val groupListFragment: GroupLoopListFragment by lazy {
        GroupLoopListFragment()
    }

    /**
     * Set by startCapture and cleared by every changeRecordMode. showOperatorViews reads it, and
     * isAudioReady returns it.
     */
    private var isFullScreenDitto: Boolean = false
    /**
     * Raised by startCapture after a ditto selection. The next toggleDittoPanel(false) or
     * toggleGroupPanel(false) sees it, calls presenter.clearRecordData and lowers it.
     */
    private var hasPendingBgmDialog: Boolean = false

    /**
     * True after onLyricUpdate and false after hideLyric; used to seek lyrics while recording and
     * to bring back the lyric frame that pickBgm hid.
     */
    private var isLyricShowing: Boolean = false

    private var captureSource: String? = null

    private var filterAndBeautyModel: BaseRecordFilterAndBeautyToolsModel? = null

    /**
     * Music start times kept in two slots: onBgmStartTimeResult writes the second slot when
     * isGroupMode() is true and the first otherwise, and restoreBgmStartTime copies the matching
     * slot back into audioBGM.startTime.
     */
    private var cameraBgmStartTime: Long = 0
    private var dittoBgmStartTime: Long = 0

    /**
     * The host callback (CaptureActivity). It supplies the surface and is told to enable recording
     * UI, stop preview or take the edit result.
     */
    private var recordToolsView: RecordEngineCallback? = null
    /**
     * Told about visibility of the filter panel, the start of recording or count-down, and a
     * capture reset.
     */
    var surfaceProvider: CaptureHostCallback? = null
    private var draftModel: PropsDBModel? = null
    private var albumDialogFragment: DownloadShareFileDialog? = null
    private var permissionFragment: RecordingPermissionFragment? = null
    /**
     * False until onPermissionGranted. onSurfaceChanged ignores surfaces before that, and
     * setGroupModel does not reach the presenter.
     */
    private var isPresenterReady = false
    private var loadingDialog: LoadingDialog? = null

    /**
     * Overwritten in initArguments from the arguments and then possibly changed by initRecordMode;
     * each mode predicate below reads it.
     */
    private var recordMode: Int = 0
    private var propsId = 0L
    private var isAlbumEntranceShown: Boolean = true
    private var isStartForResult: Boolean = false

    private var filterListAll: List<RecordFilterBean>? = null
    private var filterListMain: List<RecordFilterBean>? = null
    private var filterListSub: List<RecordFilterBean>? = null
    /**
     * Assigned in showFilterDialog. The bubble seek bar listener writes levels into whichever
     * dialog was created last.
     */
    private lateinit var mFilterDialogFragment: RecordFilterDialog

    private var shootModeNames: Array<String>? = null
    private var cameraDialog: CaptureTipDialog? = null
    private var countDownDialog: CountDownDialog? = null
    /**
     * Incremented in onResume and set to 1 by a user-driven changeRecordMode, so isFirstResume is
     * true after the first onResume and again after each mode switch until the next resume.
     */
    private var resumeCount: Int = 0
    private var exitDialog: Dialog? = null

    /**
     * Flipped only by switchSurfaces. onSurfaceChanged, onSurfaceDestroyed, swapSurfaces and the
     * small-window click use it to tell the camera surface from the ditto-video surface.
     */
    private var isCameraSurfaceFullScreen: Boolean = true

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. The
     * delayed posts of toggleGroupPanel go here, and toggleGroupPanel and onDestroy clear them.
     */
    private val mainHandler = Handler()

    /**
     * Keyed by record mode: the entry holds the selected music for that mode, or null.
     * startAudioRecord reads the entry for the current mode to restore music after a mode change.
     */
    private val bgmBySpeedCache = SparseArray<CaptureAudioModel?>()

    /**
     * Must be set before onViewCreated for initSurfaceView to take the host's surface. Passing
     * null, as the host's stopPreview does, detaches the host.
     */
    fun setRecordToolsView(recordToolsView: RecordEngineCallback?) {
        this.recordToolsView = recordToolsView
    }

    fun setDraftModel(draftModel: PropsDBModel?) {
        this.draftModel = draftModel
    }

    fun setFilterAndBeautyModel2(model: BaseRecordFilterAndBeautyToolsModel?) {
        this.filterAndBeautyModel = model
    }

    /**
     * A non-null controller goes to the presenter. With null the error dialog is requested, and it
     * shows nothing while the fragment has no context.
     */
    private fun initController(controller: RecordController?) {
        if (controller != null) {
            presenter.setController(controller)
        } else {
            showRecordErrorDialog()
        }
    }

    /**
     * The capture info is saved under the key onCreateView reads back; the same string is used as
     * an int key in the arguments bundle, which is a separate bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        presenter.getCaptureInfo()?.let { captureInfo ->
            outState.putParcelable("extra_capture_record_mode", captureInfo)
        }
        super.onSaveInstanceState(outState)
    }

    override fun createPresenter(): CapturePresenter {
        return CapturePresenterImpl()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Null on a first launch, so the presenter starts from the argument models alone.
        val captureInfo =
            savedInstanceState?.getParcelable<CaptureInfo>("extra_capture_record_mode")
        val audioModel = arguments?.getParcelable<CaptureAudioModel>("extra_capture_bgm_model")
        val groupInfoModel =
            arguments?.getParcelable<CaptureGroupModel>("extra_capture_group_model")
        // presenter.init runs before inflation, so presenter.getCaptureInfo() is ready when
        // initArguments and later steps read it; captureSource was already set in onCreate.
        presenter.init(captureInfo, audioModel, groupInfoModel, captureSource, arguments?.getString("promotion_id"))
        return inflater.inflate(R.layout.capturelib_fragment_capture, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: initArguments fixes recordMode and shootModeNames before initViews uses
        // them, and initSurfaceView runs before checkPermission because onPermissionGranted reads
        // rpvSurfaceView.
        initArguments()
        initToolsModel()
        initSurfaceView()
        initViews(view)
        checkPermission()
        if (CaptureSettings.isDittoSupported()) {
            loadDittoData()
        }
        // A BgmUrlEvent whose url is "capture" removes the current music on the main thread; other
        // urls are ignored.
        addDisposable(RxBus.getInstance().toObservable(BgmUrlEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.url == "capture") {
                    removeBgm()
                }
            })
        // Each missing piece ends onViewCreated early, so the trimmer is offered only for existing
        // music.
        val captureInfo = presenter.getCaptureInfo() ?: return
        val videoInfo = captureInfo.videoInfo ?: return
        val audioBGM = videoInfo.audioBGM ?: return
        // Music longer than 30 000 ms opens the trimmer: a start of 5 000 and an end of 45 000
        // give 40 000, which is over the limit.
        if (audioBGM.endTime - audioBGM.startTime > 30_000) {
            trimBgm()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read here, before onCreateView passes it to presenter.init.
        captureSource = arguments?.getString("capture_source")
    }

    private fun checkPermission() {
        presenter.checkPermission(this)
    }

    private fun initArguments() {
        recordMode = arguments?.getInt("extra_capture_record_mode") ?: 0
        // the incoming bgm's start is the one that a mode change restores
        presenter.getCaptureInfo()?.videoInfo?.audioBGM?.let { onBgmStartTimeResult(true, it.startTime) }
        // May change recordMode, so the cache entry below is stored under the final mode: an
        // incoming 2 is stored under 3.
        initRecordMode()
        // keep the selected bgm of every record mode
        val currentBgm =
            if (presenter.getCaptureInfo()?.videoInfo?.audioBGM?.isSelected == true) presenter.getCaptureInfo()?.videoInfo?.audioBGM else null
        // Stores null when the music is absent or not selected, so startAudioRecord turns music
        // off for this mode.
        bgmBySpeedCache.put(recordMode, currentBgm?.copy())

        isAlbumEntranceShown =
            arguments?.getBoolean("extra_capture_album_entrance") ?: true
        isStartForResult =
            arguments?.getBoolean("extra_is_start_for_result") ?: false
        // 0 when no props id was passed; the value reaches the presenter in initViews.
        propsId = arguments?.getLong("extra_capture_props_id") ?: 0

        // A null string array leaves shootModeNames null, which the pager and record listener
        // treat as no modes.
        shootModeNames = ResourceUtils.getStringArray(R.array.capturelib_shoot_mode)?.let {
            val list = ArrayList<String>()
            for (item in it) {
                // Keeps every name except the ditto label when ditto is not supported; with
                // support on, all names stay.
                if (!(!CaptureSettings.isDittoSupported() && item == ResourceUtils.getString(R.string.capturelib_shoot_ditto))) {
                    list.add(item)
                }
            }
            list.toTypedArray()
        }
    }

    /**
     * Both changes pass fromHost = true, so neither resets the music nor sets resumeCount. Below
     * API 18 the mode becomes 0, which the second check then leaves alone.
     */
    private fun initRecordMode() {
        if (isLowSdk()) {
            changeRecordMode(0, true)
        }
        // Modes 1 and 2 are turned into 3 here, which is why isPictureMode, which needs 1 or 2, is
        // false for a launch with either of them.
        if (recordMode == 1 || recordMode == 2) {
            changeRecordMode(3, true)
        }
    }

    private fun initSurfaceView() {
        // The host's surface wins; the inner view is made visible only when the host returns null.
        rpvSurfaceView = recordToolsView?.getSurfaceView() ?: let {
            rpvSurfaceViewInner.visibility = View.VISIBLE
            rpvSurfaceViewInner
        }
        rpvSurfaceView.setSurfaceCallback(this)
    }

    private fun initViews(view: View) {
        // Ratio type 2, or ratio type 1 without a navigation bar, takes the full-screen branch;
        // every other case keeps the bottom spacer and the compact delete label.
        if (ScreenUtils.screenRatioType() != 2 && (ScreenUtils.screenRatioType() != 1 || ScreenUtils.hasNavigationBar(context))) {
            sBottom.visibility = View.VISIBLE
            flBottomOperatorArea.visibility = View.GONE
            tvDelete = view.findViewById(R.id.tv_delete_capturelib_fragment_capture)
        } else {
            sBottom.visibility = View.GONE
            flBottomOperatorArea.visibility = View.VISIBLE
            tvDelete = view.findViewById(R.id.tv_delete_full_screen_capturelib_fragment_capture)
        }
        // Called now so the bar matches the initial mode; it reads rbtnRecord.btnMode through
        // isCaptureOrRecordMode.
        updateProgressBar()

        ivCameraSwitchover.setOnClickListener(this)
        llFlashSwitcher.setOnClickListener(this)
        ivFlashSwitcher.setOnClickListener(this)
        ivSpeedSwitcher.setOnClickListener(this)
        ivFilter.setOnClickListener(this)
        ivProps.setOnClickListener(this)
        ivCountDown.setOnClickListener(this)
        ivClose.setOnClickListener(this)
        llChooseBGM.setOnClickListener(this)
        ivDeleteBGM.setOnClickListener(this)
        ivBeautySwitcher.setOnClickListener(this)
        ivSticker.setOnClickListener(this)
        ivAlbumEntrance.setOnClickListener(this)
        tvDelete?.setOnClickListener(this)
        ivDone.setOnClickListener(this)
        cvDittoContainer.setOnClickListener(this)
        testButton1.setOnClickListener(this)
        testButton2.setOnClickListener(this)
        mFilterOutSideArea.setOnClickListener(this)

        initSwitchModePager()

        rbtnRecord.isLongClickable = true

        rbtnRecord.setListener(object : CaptureRecordButton.OnRecordListener {

            // In mode 0 the button becomes mode 2; in modes 3 and 4 it becomes mode 1 when the 15
            // s label is among the shown modes and mode 2 otherwise. Other modes leave the button
            // mode unchanged.
            override fun onPressed() {
                when (recordMode) {
                    0 -> {
                        rbtnRecord.setMode(2)
                    }
                    3, 4 -> {
                        if (shootModeNames?.contains(ResourceUtils.getString(R.string.capturelib_shoot_15s)) ?: false) {
                            rbtnRecord.setMode(1)
                        } else {
                            rbtnRecord.setMode(2)
                        }
                    }
                }
            }

            // Button mode 0 takes a picture only if canTakePicture allows it; mode 2 marks the
            // button and takes a picture; mode 1 toggles between pause (status 2) and start
            // (status 1 or 3).
            override fun onClick() {
                if (rbtnRecord.btnMode == 0) {
                    if (canTakePicture()) {
                        presenter.takePicture()
                    }
                } else if (rbtnRecord.btnMode == 2) {
                    rbtnRecord.updateStatus(2)
                    presenter.takePicture()
                } else if (rbtnRecord.btnMode == 1) {
                    if (rbtnRecord.status == 2) {
                        pauseRecord()
                    } else if (rbtnRecord.status == 1 || rbtnRecord.status == 3) {
                        // A count-down time above zero runs the count-down first; its end starts
                        // recording through startRecord.
                        if (presenter.countDownTime() > 0) {
                            startCountDown()
                        } else {
                            startRecord()
                        }
                    }
                }
            }

            // Long press starts a hold-to-record session only in button mode 0 and picture mode;
            // in button mode 1 a toast points the user to tapping instead.
            override fun onLongClickStart() {
                if (rbtnRecord.btnMode == 0) {
                    if (isPictureMode()) {
                        startRecord()
                    }
                } else if (rbtnRecord.btnMode == 1) {
                    ToastUtils.showToast(ResourceUtils.getString(R.string.capturelib_tip_click_record))
                }
            }

            // Releasing ends the hold-to-record session started in onLongClickStart.
            override fun onLongClickEnd() {
                if (rbtnRecord.btnMode == 0 && isPictureMode()) {
                    pauseRecord()
                }
            }
        })

        // The hint under the button appears only in picture mode.
        tvRecordTip.visibility = if (isPictureMode()) View.VISIBLE else View.GONE
        llAlbumEntrance.visibility = if (!isAlbumEntranceShown) View.GONE else View.VISIBLE

        // The strip's listener gets the same list, which it uses to wrap the selected index.
        filterListAll = RecordFilterConfig.filterList()
        filterListAll?.let { filters ->
            fsvFilters.setFilters(filters)
            fsvFilters.setFilterSelectListener(FilterSelectListener(filters, this))
        }
        initBubbleSeekBar()

        // Passed after the views exist, so a props icon update from the presenter has its image
        // view.
        presenter.setPropsId(propsId)
        initSpeed()
        initDittoSurface()
        initCountDown()
        initGroupMode()
    }

    /**
     * Mode 6 without a group model opens the template panel; every other case hides it. Bgm and
     * album entries are hidden for mode 6.
     */
    private fun initGroupMode() {
        var isNeedLoad = false
        if (recordMode == 6) {
            if (presenter.getCaptureInfo()?.videoInfo?.groupInfo == null) {
                isNeedLoad = true
            }
        }
        toggleGroupPanel(isNeedLoad)
        hideBgmAndAlbum(recordMode == 6)
    }

    private fun initCountDown() {
        onCountDownChanged(presenter.countDownTime())
    }

    private fun initDittoSurface() {
        // The small surface is put above the main surface view so it is drawn on top.
        rpvDittoSurfaceView.setSurfaceCallback(this)
        rpvDittoSurfaceView.setZOrderOnTop(true)
        rpvDittoSurfaceView.setZOrderMediaOverlay(true)
    }

    private fun initSpeed() {
        ivSpeedSwitcher.isSelected = true
        // The normal speed is checked before the listener is installed, so this initial check does
        // not call presenter.setSpeed.
        rgSpeed.check(R.id.rb_normal_speed_capturelib_fragment_capture)
        rgSpeed.setOnCheckedChangeListener { _, checkedId ->
            presenter.setSpeed(getSpeedMode(checkedId))
        }
        // ivSpeedSwitcher is marked selected but the panel starts hidden, so the first tap on it
        // takes the hide branch of onClick.
        hideSpeedPanel()
    }

    private fun hideSpeedPanel() {
        llSpeedSwitcher.visibility = View.GONE
        rgSpeed.visibility = View.GONE
    }

    /**
     * Uses the stored filter and beauty settings, or fixed defaults when nothing was stored, and
     * applies both to the strip and presenter.
     */
    override fun initFilterAndBeauty() {
        var recordFilterBean = CaptureSettings.getRecordVideoFilter()
        if (recordFilterBean == null) {
            recordFilterBean = RecordFilterBean(30013, level = 0.7f)
        }
        LogUtils.d("recordFilterBean>>>>>$recordFilterBean")
        fsvFilters.setCurrentItem(recordFilterBean)
        presenter.setFilter(recordFilterBean)
        val recordBeautyBean = CaptureSettings.getRecordVideoBeauty()
            ?: RecordFilterBean(20201, level = 1.0f)
        presenter.setBeauty(recordBeautyBean)
    }

    /**
     * Seek bar progress is divided by 100 for the dialog, so 70 becomes a level of 0.7; only user
     * drags are forwarded, and releasing the thumb does nothing more.
     */
    private fun initBubbleSeekBar() {
        mBubbleSeekBar.setRtl(ResourceUtils.isRtl())
        mBubbleSeekBar.setOnProgressChangedListener(
            object : BubbleSeekBar.OnProgressChangedListener {
                override fun onProgressChanged(
                    bubbleSeekBar: BubbleSeekBar,
                    progress: Int,
                    progressFloat: Float,
                    fromUser: Boolean
                ) {
                    if (fromUser) {
                        mFilterDialogFragment.onAdjustLevelChanged(progress / 100.0f)
                    }
                }

                override fun onProgressFinally(
                    bubbleSeekBar: BubbleSeekBar,
                    progress: Int,
                    progressFloat: Float,
                    fromUser: Boolean
                ) {
                    if (fromUser) {
                        mFilterDialogFragment.onAdjustLevelChanged(progress / 100.0f)
                    }
                }

                override fun onProgressActionUp(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float) {
                }
            })
    }

    /**
     * The bar appears only in capture or record modes while the group list is not visible.
     * INVISIBLE keeps its layout space.
     */
    private fun updateProgressBar() {
        if (isCaptureOrRecordMode() && !groupListFragment.isVisible) {
            spbProgress.visibility = View.VISIBLE
            spbProgress.setMax(presenter.getDuration())
            spbProgress.setMinProgress(presenter.minDuration())
        } else {
            spbProgress.visibility = View.INVISIBLE
        }
    }

    private fun showBgmName(isBgmShow: Boolean) {
        // Ditto mode always shows the placeholder label without the delete icon, whatever music is
        // selected.
        if (!isBgmShow || isDittoMode()) {
            tvBGMName.text = ResourceUtils.getString(R.string.capturelib_choose_music)
            ivDeleteBGM.visibility = View.GONE
        } else {
            tvBGMName.text = presenter.bgmName()
            ivDeleteBGM.visibility = View.VISIBLE
        }
    }

    private fun initSwitchModePager() {
        context?.let {

            // Keeps up to five pages alive; with two or more modes the pager starts on page 1.
            vpSwitchMode.setOffscreenPageLimit(Math.min(shootModeNames?.size ?: 0, 5))

            val pageIndex = if ((shootModeNames?.size ?: 0) > 1) 1 else 0

            vpSwitchMode.setAdapter(RecordModeAdapter(it, shootModeNames, pageIndex))

            // Touches on the whole strip are passed to the pager, so the user can swipe anywhere
            // on it.
            flSwitchMode.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent): Boolean {
                    return vpSwitchMode.dispatchTouchEvent(event)
                }
            })
            vpSwitchMode.setPageTransformer(true, GalleryTransformer())
            vpSwitchMode.setCurrentItem(pageIndex)
            vpSwitchMode.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                // Pages 0 to 3 switch to modes 0, 3, 4 and 5; only page 3 opens the ditto panel,
                // and other positions change nothing.
                override fun onPageSelected(position: Int) {
                    when (position) {
                        0 -> {
                            rbtnRecord.setMode(2)
                            changeRecordMode(0)
                            toggleDittoPanel(false)
                        }
                        1 -> {
                            rbtnRecord.setMode(1)
                            changeRecordMode(3)
                            toggleDittoPanel(false)
                        }
                        2 -> {
                            rbtnRecord.setMode(1)
                            changeRecordMode(4)
                            toggleDittoPanel(false)
                        }
                        3 -> {
                            rbtnRecord.setMode(1)
                            changeRecordMode(5)
                            toggleDittoPanel(true)
                        }
                    }
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })

            // isSwitchModeEnabled returns false, so this sets the strip to GONE.
            flSwitchMode.visibility = if (isSwitchModeEnabled()) View.VISIBLE else View.GONE
        }
    }

    private fun changeRecordMode(
        @CaptureRecordMode recordMode: Int,
        fromHost: Boolean = false
    ) {
        // A user-driven change resets the live music and sets resumeCount to 1, which makes
        // isFirstResume true for startAudioRecord.
        if (!fromHost) {
            presenter.getCaptureInfo()?.videoInfo?.audioBGM?.reset()
            resumeCount = 1
        }
        // Every mode change leaves the full-screen ditto state, whatever the target mode is.
        isFullScreenDitto = false
        this.recordMode = recordMode

        when (recordMode) {
            0 -> {
                showBgmName(false)
                llCountDown.visibility = View.GONE
                if (isAlbumEntranceShown) {
                    llAlbumEntrance.visibility = View.VISIBLE
                }
                // When the camera is on the small surface, swapSurfaces gives the presenter a
                // holder for this mode; otherwise the small window is just hidden.
                if (!isCameraSurfaceFullScreen) {
                    swapSurfaces(rpvSurfaceView, rpvDittoSurfaceView)
                } else {
                    hideDittoWindow()
                }
                toggleGroupPanel(false)
                setGroupModel(null)
                // force = true skips the first-resume check, so the saved start time is written
                // back on every switch.
                restoreBgmStartTime(force = true)
            }
            5 -> {
                llAlbumEntrance.visibility = View.GONE
                llCountDown.visibility = View.GONE
                toggleGroupPanel(false)
                setGroupModel(null)
                restoreBgmStartTime(force = true)
            }
            // Group mode only opens the template list here; the group reaches the presenter later
            // through onGroupSelected.
            6 -> {
                LogUtils.d("MODE_RECORD_GROUP select!!!")
                toggleGroupPanel(true)
                restoreBgmStartTime(force = true)
                hideLyric()
            }
            else -> {
                llCountDown.visibility = View.VISIBLE
                llChooseBGM.visibility = View.VISIBLE
                llChooseBGM.alpha = 1f
                if (isAlbumEntranceShown) {
                    llAlbumEntrance.visibility = View.VISIBLE
                }

                showLyricLayout()
                // The toast is shown only for a user switch into a non-ditto video mode while
                // music is selected.
                if (presenter.getCaptureInfo()?.videoInfo?.audioBGM?.isSelected == true && !isDittoMode() && !fromHost)
                    ToastUtils.show(R.string.capturelib_tip_add_music)

                if (!isCameraSurfaceFullScreen) {
                    swapSurfaces(rpvSurfaceView, rpvDittoSurfaceView)
                } else {
                    hideDittoWindow()
                }
                toggleGroupPanel(false)
                setGroupModel(null)
                restoreBgmStartTime(force = true)
            }
        }

        // The presenter hears about the mode last, and the progress bar is refreshed after it
        // because its max comes from presenter.getDuration().
        presenter.setRecordMode(recordMode, fromHost)
        updateProgressBar()
        hideSpeedPanel()
    }

    private fun setGroupModel(groupInfo: CaptureGroupModel?) {
        // Dropped until permission is granted, so the presenter is not given a group before the
        // camera is set up.
        if (isPresenterReady) {
            presenter.setCaptureGroup(groupInfo)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Code 100 is the settings screen, 101 the edit page, and 102 both the music picker and
        // the trimmer.
        when (requestCode) {
            100 -> {
                LogUtils.d("open permission setting result $resultCode")
                checkPermission()
            }
            101 -> {
                handleEditResult(resultCode, data)
            }
            102 -> {
                // Brings back the lyric frame that pickBgm made invisible.
                if (isLyricShowing && flLyric.visibility != View.VISIBLE) {
                    flLyric.visibility = View.VISIBLE
                }
                handleBgmResult(resultCode, data)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Order matters: the ready flag lets onSurfaceChanged through, the camera and recorder come
     * up, and an existing surface gets a preview. With tryAfterLayout false a zero-sized surface
     * is skipped and left to onSurfaceChanged.
     */
    override fun onPermissionGranted() {
        isPresenterReady = true
        removePermissionFragment()
        presenter.openCamera()
        presenter.prepareRecorder()
        rpvSurfaceView.holder.surface?.let {
            startPreview(
                rpvSurfaceView as View, it,
                rpvSurfaceView.width, rpvSurfaceView.height, false
            )
        }

        if (CaptureSettings.isDittoSupported()) {
            // Posted so the guide is anchored after the mode strip has been laid out.
            flSwitchMode.post {
                showDittoGuide()
            }
        }

        presenter.loadAlbumThumbnail()

        // In mode 3 with music already held in BgmHolder, the picker opens straight away.
        if (recordMode == 3 && BgmHolder.current() != null) {
            pickBgm()
        }
        draftModel?.let {
            // Group mode never shows the draft dialog; this return leaves onPermissionGranted.
            if (recordMode == 6) return
            albumDialogFragment = DownloadShareFileDialog.newInstance(object : CaptureCallback {
                // Choosing a draft item switches the presenter's props and updates the props icon.
                override fun onItemChosen(model: PropsDBModel, path: String) {
                    presenter.switchProps(model.propsId, path)
                    showPropsIcon(model.iconUrl)
                }

                override fun onNameChosen(msg: String) {}
            }, it)
            albumDialogFragment?.let { dialog ->
                dialog.show(childFragmentManager, albumDialogFragment?.tag)
            }
        }
    }

    fun isFirstResume(): Boolean {
        // True after the first onResume, and again after each user mode change until the next
        // resume.
        return resumeCount == 1
    }

    override fun onPermissionDenied() {
        showPermissionFragment()
    }

    override fun openPermissionSettings() {
        PermissionSettingUtils.openSettings(this, 100)
    }

    private fun handleEditResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            recordToolsView?.handleIntent(data)
        }
    }

    private fun showPermissionFragment() {
        // The fragment is built only while the field is null; confirm requests the permissions
        // again and cancel leaves the capture.
        if (permissionFragment == null) {
            val fragment = RecordingPermissionFragment()
            fragment.setListener(object : RecordingPermissionFragment.OnPermissionActionListener {
                override fun onConfirm() {
                    presenter.requestPermissions()
                }

                override fun onCancel() {
                    exitCapture()
                }
            })
            if (!fragment.isAdded) {
                childFragmentManager.beginTransaction()
                    .add(R.id.rl_root_fragment_capture, fragment).commit()
            }
            // Tells the host the permission screen is up; removePermissionFragment sends false.
            recordToolsView?.setRecordingEnabled(true)
            permissionFragment = fragment
        }
    }

    private fun removePermissionFragment() {
        // The field keeps the removed fragment, and onBackPressed checks isAdded, not null, to
        // tell whether it is still shown.
        permissionFragment?.let {
            childFragmentManager.beginTransaction().remove(it).commit()
            recordToolsView?.setRecordingEnabled(false)
        }
    }

    override fun onSurfaceChanged(holder: Any?, width: Int, height: Int) {
        LogUtils.d("onSurfaceChanged $width <---> $height")
        // Together the checks need the presenter ready and a non-null Surface; any other holder
        // type is ignored.
        if (isPresenterReady && (holder == null || holder is Surface) && holder != null) {
            // The surface is matched by identity: the one that currently shows the camera starts
            // the preview and the other becomes the ditto video output. The roles swap when
            // isCameraSurfaceFullScreen is false.
            if (isCameraSurfaceFullScreen) {
                if (rpvSurfaceView.holder.surface == holder) {
                    LogUtils.d("rpvSurfaceView used to camera $width <---> $height")
                    startPreview(rpvSurfaceView, holder as Surface, width, height)
                } else if (rpvDittoSurfaceView.holder.surface == holder) {
                    LogUtils.d("rpvDittoSurfaceView used to video $width <---> $height")
                    presenter.setDittoSurface(holder as Surface, width, height)
                }
            } else {
                if (rpvDittoSurfaceView.holder.surface == holder) {
                    LogUtils.d("rpvDittoSurfaceView used to camera $width <---> $height")
                    startPreview(rpvDittoSurfaceView, holder as Surface, width, height)
                } else if (rpvSurfaceView.holder.surface == holder) {
                    LogUtils.d("rpvSurfaceView used to video $width <---> $height")
                    presenter.setDittoSurface(holder as Surface, width, height)
                }
            }
        }
    }

    override fun onSurfaceDestroyed(holder: Any?) {
        LogUtils.d("destroySurface:${System.currentTimeMillis()}")
        // Only loss of the surface that currently shows the camera is reported; the ditto surface
        // going away is ignored.
        if (isCameraSurfaceFullScreen && rpvSurfaceView.holder.surface == holder) {
            presenter.onSurfaceDestroyed()
        } else if (!isCameraSurfaceFullScreen && rpvDittoSurfaceView.holder.surface == holder) {
            presenter.onSurfaceDestroyed()
        }
    }

    private fun startPreview(view: View, holder: Surface, width: Int, height: Int, tryAfterLayout: Boolean = true) {
        // A surface with a size goes to the presenter at once. A zero size with tryAfterLayout is
        // posted to the next animation frame with the same width and height values.
        if (width > 0 && height > 0) {
            presenter.onSurfaceChanged(holder, width, height)
        } else {
            if (tryAfterLayout)
                view.postOnAnimation {
                    presenter.onSurfaceChanged(holder, width, height)
                }
        }
    }

    override fun onPrimaryChanged(value: Boolean) {
        super.onPrimaryChanged(value)
        // When this page stops being primary in group mode with the template list showing, the
        // operator controls and close button stay hidden.
        if (!value && recordMode == 6 && groupListFragment.isAdded && !groupListFragment.isHidden) {
            showOperatorViews(false)
            setCloseVisible(false)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_camera_switchover_capturelib_fragment_capture -> {
                switchCamera()
                EventLogger.getInstance().logEvent("camera_switch", null)
            }
            R.id.ll_flash_capturelib_fragment_capture,
            R.id.iv_flash_capturelib_fragment_capture -> {
                presenter.toggleFlash()
                EventLogger.getInstance().logClick(currentPageName(), "camera_flash", null, null)
            }
            R.id.iv_speed_capturelib_fragment_capture -> {
                // The speed icon works as a toggle: its selected flag follows the panel's
                // visibility.
                if (ivSpeedSwitcher.isSelected) {
                    rgSpeed.visibility = View.GONE
                    ivSpeedSwitcher.isSelected = false
                } else {
                    rgSpeed.visibility = View.VISIBLE
                    ivSpeedSwitcher.isSelected = true
                }
            }
            R.id.iv_filter_capturelib_fragment_capture -> {
                EventLogger.getInstance().logClick(currentPageName(), "filter_btn", null, logParams())
                presenter.showFilter()
            }
            R.id.iv_props_capturelib_fragment_capture -> {
                showPropsDialog()
                EventLogger.getInstance().logClick(currentPageName(), "props_btn", null, logParams())
            }
            R.id.iv_count_down_capturelib_fragment_capture -> {
                presenter.switchCountDown()
            }
            R.id.iv_close_capturelib_fragment_capture -> {
                onBackPressed()
            }
            R.id.ll_choose_music_capturelib_fragment_capture -> {
                EventLogger.getInstance().logClick(currentPageName(), "music", null, logParams())
                pickBgm()
            }
            R.id.iv_delete_music_capturelib_fragment_capture -> {
                removeBgm()
            }
            R.id.iv_beauty_capturelib_fragment_capture -> {
                EventLogger.getInstance().logClick(currentPageName(), "beauty_btn", null, logParams())
                presenter.showBeauty()
            }
            // Taps outside the filter panel pop it, along with anything above it on the child back
            // stack, by the name showFilterDialog used.
            R.id.v_bottom_outside_area_recorderlib_activity_sm_record_performance -> {
                if (childFragmentManager.backStackEntryCount != 0)
                    childFragmentManager.popBackStack(
                        RecordFilterDialog::class.java.simpleName,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE
                    )
            }
            R.id.iv_sticker_capturelib_fragment_capture -> {
            }
            R.id.iv_album_capturelib_fragment_capture -> {
                // The album picker is set up for a single item, up to 20 * 1024 * 1024 bytes, with
                // camera capture saved through the app's file provider.
                context?.let {
                    PhotoAlbum.from(requireActivity())
                        .mimeTypes(SMMediaBridgeActivity.imageTypes)
                        .showSingleMediaType(false)
                        .filter(
                            ImageSizeFilter(
                                20 * 1024 * 1024,
                                ResourceUtils.getString(R.string.capturelib_photo_too_large_v2, "20M")
                            )
                        )
                        .filter(MediaTypeFilter())
                        .captureStrategy(
                            CaptureStrategy(
                                true, StorageUtils.getDirectory(it, "Camera"),
                                "Camera",
                                it.packageName + ".fileprovider"
                            )
                        )
                        .showCamera(true)
                        .theme(
                            if (AppConfig.isJalebee()) R.style.capturelib_JalebeeAlbumStyle else R.style.capturelib_QuasaToAlbumStyle
                        )
                        .animations(
                            PendingTransition(
                                R.anim.slide_up_anim_in,
                                R.anim.slide_up_anim_out,
                                R.anim.slide_down_anim_in,
                                R.anim.slide_down_anim_out
                            )
                        )
                        .countable(true)
                        .maxSelectable(1)
                        .gridExpectedSize(270)
                        .restrictOrientation(-0x1)
                        .thumbnailRatio(0.5f)
                        .imageLoader(ImageLoaderImpl())
                        .listeners(CaptureMediaValidator(), null, CaptureEditLauncher())
                    EventLogger.getInstance().logAction("gallery", "page_open", "activity", StateManager.getInstance().currentPage, null)
                }
                EventLogger.getInstance().logEvent("album", null)
            }
            R.id.tv_delete_capturelib_fragment_capture,
            R.id.tv_delete_full_screen_capturelib_fragment_capture -> {
                // Each tap goes to the presenter, which answers with showConfirmDeleteSection or
                // onDeleteSectionResult.
                presenter.deleteLastClip()
            }
            R.id.iv_done_capturelib_fragment_capture -> {
                // Recording is paused before finishing, so the last section is closed first.
                pauseRecord()
                presenter.finishRecording()
            }
            R.id.cv_ditto_capturelib_fragment_capture -> {
                LogUtils.d("Small Surface Clicked!!!")
                // Whichever surface is not currently the camera is passed as the small one.
                val mainSurface: STSurfaceView = if (isCameraSurfaceFullScreen) rpvSurfaceView else rpvDittoSurfaceView
                val smallSurface: STSurfaceView = if (isCameraSurfaceFullScreen) rpvDittoSurfaceView else rpvSurfaceView
                swapSurfaces(smallSurface, mainSurface)
            }
            R.id.test_button -> {
                // Opens the small window and enables a fixed local CaptureAudioModel marked as a
                // video file, 13 000 ms long from 0, as ditto music.
                cvDittoContainer.visibility = View.VISIBLE
                layoutDittoWindow(cvDittoContainer)
                rpvDittoSurfaceView.visibility = View.VISIBLE
                rpvDittoSurfaceView.setSurfaceCallback(this)
                rpvDittoSurfaceView.setZOrderOnTop(true)
                rpvDittoSurfaceView.setZOrderMediaOverlay(true)

                val audioModel = CaptureAudioModel("/storage/emulated/0/DCIM/Camera/08c9ad181c5953793834f8aeb16ff513.mp4")
                audioModel.setId(11111)
                audioModel.setCoverUrl("")
                audioModel.setDuration(13 * 1000.toLong())
                audioModel.setSelected(true)
                audioModel.setVideoFile(true)
                audioModel.setEndTime(13 * 1000.toLong())
                audioModel.setStartTime(0)
                audioModel.setName("testDittoBgmModel")
                presenter.enableBackgroundMusic(audioModel, true)
            }
            R.id.test_button2 -> {
                // Loads props list 1 on the io scheduler and downloads its first entry; a
                // successful download with a path switches the presenter to it. Both subscribe
                // handlers are empty.
                addDisposable(PropsManager.getPropsList(1)
                    .map { list: List<PropsDBModel> ->
                        list.getOrNull(0)?.let { first -> PropsManager.downloadProps(
                            first,
                            object : PropsDownloader.DownloadListener {
                                override fun onSuccess(id: Long, path: String?) {
                                    LogUtils.d("downloadPropsPkgAndUnzip success: $path")
                                    if (path != null) {
                                        presenter.switchProps(id, path)
                                    }
                                }

                                override fun onFailure(id: Long, errorMsg: String) {
                                    LogUtils.d("downloadPropsPkgAndUnzip error: $errorMsg")
                                }

                                override fun onProgress(id: Long, progress: Float) {
                                    LogUtils.d("downloadPropsPkgAndUnzip progress: $progress")
                                }

                                override fun onTimeout(id: Long) {}
                            }) }
                        list
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({}, {}))
            }
        }
    }

    override fun showPropsIcon(icon: String?) {
        // A null or empty url shows the built-in props icon.
        if (icon.isNullOrEmpty()) {
            ivProps.setImageResource(R.drawable.capturelib_icon_shoot_props)
        } else {
            ImageLoader2.with(this).load(icon).into(ivProps)
        }
    }

    private fun showPropsDialog() {
        // The dialog type is 4 in group mode and 1 otherwise, and it opens on the presenter's
        // current props id.
        val dialog = CapturePropsDialog.newInstance(presenter.propsId().toInt(), if (isGroupMode()) 4 else 1)
        dialog.dismissListener = object : CapturePropsDialog.PropsDialogListener {
            override fun onShown() {
                showOperatorViews(false)
            }

            // After dismissal the controls return, and the icon is reloaded from the props
            // database on the io scheduler; an id of 0 or a failed query gives the default icon.
            override fun onDismissed() {
                showOperatorViews(true)
                updateRecordingUi(false)
                if (presenter.propsId() == 0L)
                    ivProps.setImageResource(R.drawable.capturelib_icon_shoot_props)
                else {
                    addDisposable(PropsManager.queryProps(presenter.propsId())
                        .map { it.iconUrl ?: "" }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ showPropsIcon(it) }, { showPropsIcon(null) }))
                }
            }
        }
        dialog.setPropsSelectListener(object : CapturePropsDialog.PropSelectListener {
            override fun onPropSelected(index: Int, id: String?) {
                // The selected index is passed to the presenter as the props id.
                presenter.switchProps(index.toLong(), id ?: "")
            }
        })
        dialog.setSelectedPropsId(presenter.propsId().toInt())
        dialog.show(childFragmentManager, CaptureFragment::class.java.simpleName)
    }

    override fun showFilterPanel() {
        // -1 marks no stored filter, which falls back to a fixed default id; showBeautyPanel does
        // the same for beauty.
        val mainId = CaptureSettings.getRecordVideoFilter()?.filterType ?: -1
        showFilterDialog(0, if (mainId == -1) 30013 else mainId)
    }

    override fun showBeautyPanel() {
        val subId = CaptureSettings.getRecordVideoBeauty()?.filterType ?: -1
        showFilterDialog(1, if (subId == -1) 20201 else subId)
    }

    private fun showFilterDialog(filterType: Int, selectFilterId: Int) {

        // Type 0 uses the main list and 1 the sub list; any other type returns without a dialog.
        // Both lists are null until a confirmed panel stored them.
        val filterList = when (filterType) {
            0 -> filterListMain
            1 -> filterListSub
            else -> return
        }

        mFilterDialogFragment = RecordFilterDialog.newInstance(filterList, selectFilterId, filterType)

        mFilterDialogFragment.setDialogListener(object : RecordFilterDialog.DialogListener {

            // Opening the panel hides the operator controls and tells surfaceProvider the panel is
            // visible.
            override fun onConfirmEnabled(closeByAnimation: Boolean) {
                surfaceProvider?.onVisibilityChanged(true)
                showOperatorViews(false)
                showFilterLayout(true, closeByAnimation)
            }

            // A confirmed list is kept for the next opening of its type, and surfaceProvider hears
            // about hiding only when recordState is 0.
            override fun onFilterConfirmed(list: List<RecordFilterBean>, type: Int) {
                showOperatorViews(true)
                updateRecordingUi(false)
                if (list != null) {
                    if (type == 0) {
                        filterListMain = list
                    } else if (type == 1) {
                        filterListSub = list
                    }
                    showFilterLayout(false, false)
                }
                if (presenter.recordState() == 0) {
                    surfaceProvider?.onVisibilityChanged(false)
                }
            }

            override fun onSubFilterVisibilityChanged(closeByAnimation: Boolean) {
                showFilterLayout(true, closeByAnimation)
            }
        })
        mFilterDialogFragment.setFilterListener(object : RecordFilterDialog.FilterListener {
            override fun onFilterChanged(
                recordFilterBean: RecordFilterBean,
                selectPosition: Int
            ) {
                LogUtils.d("Select $selectPosition Filter:${recordFilterBean.filterType}")

                // Position 0 is a filter and updates both the strip and the presenter; position 1
                // is beauty. The level is shown times 100, so 0.7 becomes 70.
                if (selectPosition == 0) {
                    fsvFilters.setCurrentItem(recordFilterBean)
                    presenter.setFilter(recordFilterBean)
                } else if (selectPosition == 1) {
                    presenter.setBeauty(recordFilterBean)
                }
                mBubbleSeekBar.setProgress(recordFilterBean.level * 100)
            }

            override fun onFilterChangedWithSub(
                parentFilter: RecordFilterBean,
                selectPosition: Int,
                subFilter: RecordFilterBean
            ) {
                LogUtils.d("Select Sub Filter:${subFilter.filterType}, level:${subFilter.level}")

                // For beauty the parent filter is re-applied to the presenter, while the seek bar
                // shows the sub filter's level.
                if (selectPosition == 1) {
                    presenter.setBeauty(parentFilter)
                }
                mBubbleSeekBar.setProgress(subFilter.level * 100)
            }
        })

        mLytFilter.visibility = View.VISIBLE

        // Added to the child back stack under its class name, which onBackPressed and the
        // outside-area click pop by name.
        childFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.fade_up_in,
                R.anim.fade_down_out,
                R.anim.fade_up_in,
                R.anim.fade_down_out
            )
            .add(R.id.lyt_filter, mFilterDialogFragment, RecordFilterDialog::class.java.simpleName)
            .addToBackStack(RecordFilterDialog::class.java.simpleName)
            .commit()
    }

    /**
     * The second flag only decides whether the level seek bar shows inside the panel.
     */
    private fun showFilterLayout(isFilterShow: Boolean, isTextShow: Boolean) {
        if (isFilterShow) {
            mLytFilter.visibility = View.VISIBLE
            mBubbleSeekBar.visibility = if (isTextShow) View.VISIBLE else View.GONE
        } else {
            mBubbleSeekBar.visibility = View.GONE
            mLytFilter.visibility = View.GONE
        }
    }

    private fun removeBgm() {
        // Music is turned off by passing null with the enable flag false.
        presenter.enableBackgroundMusic(null, false)
    }

    private fun pickBgm() {
        val intent = Intent(context, PickBgmActivity::class.java)
        intent.putExtra(
            "current_bgm_id",
            presenter.getCaptureInfo()?.videoInfo?.audioBGM?.id?.toString()
        )
        intent.putExtra("pick_from", "capture")
        startActivityForResult(intent, 102)
        // The operator area is hidden while the picker is open; handleBgmResult restores it for
        // any result.
        clOperatorArea.visibility = View.INVISIBLE
        if (isLyricShowing && flLyric.visibility == View.VISIBLE)
            flLyric.visibility = View.INVISIBLE
    }

    private fun trimBgm() {
        val intent = Intent(context, TrimmerRecordingActivity::class.java)
        intent.putExtra(
            "key_bgm_model", presenter.getCaptureInfo()?.videoInfo?.audioBGM as Parcelable?
        )
        intent.putExtra("open_capture_page", false)
        startActivityForResult(intent, 102)
    }

    private fun setBgmEnabled(isTakePictureStatus: Boolean) {
        // When disabled the music entry is drawn at half alpha and both it and the delete icon
        // ignore clicks, as during recording.
        if (isTakePictureStatus) {
            llChooseBGM.alpha = 1f
            llChooseBGM.isClickable = true
            ivDeleteBGM.isClickable = true
        } else {
            llChooseBGM.alpha = 0.5f
            llChooseBGM.isClickable = false
            ivDeleteBGM.isClickable = false
        }
        updateTakePictureState(isTakePictureStatus)
    }

    private fun switchCamera() {
        // The camera state is read before switching: leaving the front camera shows the flash
        // control, and leaving the back camera resets the flash icon and hides it.
        if (presenter.isFrontCamera()) {
            llFlashSwitcher.visibility = View.VISIBLE
        } else {
            updateFlashIcon(false)
            llFlashSwitcher.visibility = View.GONE
        }
        presenter.switchCamera()
    }

    override fun onFlashSwitchoverResult(isSuccess: Boolean, isOpen: Boolean) {
        LogUtils.d("flashSwitchoverResult:${isSuccess}<--->isOn:${isOpen}")
        updateFlashIcon(isOpen)
    }

    override fun onBackgroundMusicResult(isReset: Boolean, reloadAudio: Boolean, isShowToast: Boolean) {
        LogUtils.d("setBackgroudMusicResult:$isReset ---> $reloadAudio")
        // On a reset, the bar and music label are refreshed, an optional toast gives the new
        // duration in seconds, and the cache entry for the current mode is replaced.
        if (isReset) {
            updateProgressBar()
            hideSpeedPanel()
            showBgmName(reloadAudio)
            if (isShowToast) {
                ToastUtils.showToast(
                    ResourceUtils.getString(
                        R.string.capturelib_shoot_shorter_3,
                        TimeUtils.msToSeconds(presenter.getDuration())
                    )
                )
            }
            bgmBySpeedCache.put(
                recordMode,
                if (presenter.getCaptureInfo()?.videoInfo?.audioBGM?.isSelected == true) presenter.getCaptureInfo()?.videoInfo?.audioBGM?.copy() else null
            )
        }
    }

    override fun onGroupModelResult(isReset: Boolean, isShowToast: Boolean) {
        LogUtils.d("setGroupModelResult:$isReset")
        if (isReset) {
            updateProgressBar()
            hideSpeedPanel()
            if (isShowToast) {
                ToastUtils.showToast(
                    ResourceUtils.getString(
                        R.string.capturelib_shoot_shorter_3,
                        TimeUtils.msToSeconds(presenter.getDuration())
                    )
                )
            }
        }
    }

    override fun startAudioRecord() {
        // Outside group mode, the music cached for this mode is enabled, or turned off when null.
        // Reloading it is requested only on a first resume with selected music.
        if (recordMode != 6) {
            LogUtils.d("initAudioServer ---> onNeedInitAudioParams")
            val audioBGM = bgmBySpeedCache.get(recordMode)

            presenter.enableBackgroundMusic(
                audioBGM, audioBGM != null,
                isFirstResume() && audioBGM != null && audioBGM.isSelected
            )
        } else {
            // In group mode music is turned off only after recording state 0 has been left or on a
            // first resume.
            if (presenter.recordState() != 0
                || isFirstResume()
            ) {
                presenter.enableBackgroundMusic(
                    null,
                    false,
                    isFirstResume() && presenter.getCaptureInfo()?.videoInfo?.groupInfo != null
                )
            }
        }
    }

    override fun onLyricUpdate(info: LyricInfo?, nowTime: Long) {
        // A null lyric is ignored; otherwise the view is reset, loaded, set to state 1 and moved
        // to nowTime.
        if (info == null) return
        flLyric.visibility = View.VISIBLE
        plvLyric.reset()
        plvLyric.setLyric(info)
        plvLyric.setState(1)
        plvLyric.seekTo(nowTime)
        isLyricShowing = true
    }

    private fun showLyricLayout() {
        flLyric.visibility = View.VISIBLE
    }

    override fun hideLyric() {
        flLyric.visibility = View.GONE
        isLyricShowing = false
    }

    override fun onCalculateMaxTimeComplete(complete: Boolean, max: Long) {
        // The bar's max is the value the presenter calculated, and the minimum is read again in
        // case it changed.
        updateTakePictureState(complete)

        LogUtils.d("calculateMaxTimeComplete, max: $max")
        spbProgress.setMax(max)
        spbProgress.setMinProgress(presenter.minDuration())
    }

    override fun onBgmStartTimeResult(isReset: Boolean, startTime: Long) {
        // Only results with isReset are stored, in the slot that isGroupMode selects.
        if (isReset)
            if (isGroupMode()) {
                dittoBgmStartTime = startTime
            } else {
                cameraBgmStartTime = startTime
            }
    }

    override fun onDeleteSectionResult(
        isReset: Boolean,
        type: Int,
        isNeedToast: Boolean
    ) {
        // Only a reset result changes the UI; the delete label first returns from confirm style to
        // its normal icon and text.
        if (isReset) {

            tvDelete?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.capturelib_icon_shoot_delete, 0, 0, 0)
            tvDelete?.setText(R.string.capturelib_prepare_delete_section)
            spbProgress.setLastSectionTwinkle(false)
            setDoneDisabled(isNeedToast)

            // The lyric base position is the trim start plus the music start, such as 2 000 + 10
            // 000 = 12 000 ms.
            val startTime =
                (presenter.getCaptureInfo()?.videoInfo?.audioBGM?.trimStartTime
                    ?: 0L) + (presenter.getCaptureInfo()?.videoInfo?.audioBGM?.startTime ?: 0L)

            // Type 0 means nothing recorded is left: the bar resets and the pre-recording controls
            // return.
            if (type == 0) {
                plvLyric.seekTo(startTime)
                spbProgress.reset()
                if (isAlbumEntranceShown && !isDittoMode())
                    llAlbumEntrance.visibility = View.VISIBLE
                if (isSwitchModeEnabled())
                    flSwitchMode.visibility = View.VISIBLE
                vSwitchModeIndicator.visibility = View.VISIBLE
                tvDelete?.visibility = View.GONE
                ivDone.visibility = View.GONE
                setBgmEnabled(true)
                surfaceProvider?.onCaptureReset()
            } else {
                // Otherwise the lyric moves to the base plus the end of the last remaining
                // segment, such as 12 000 + 4 000 = 16 000 ms.
                plvLyric.seekTo(startTime
                        + (presenter.getCaptureInfo()?.videoInfo?.segmentList?.lastOrNull()?.endTimeMs ?: 0L)
                )
                spbProgress.undoLastSection()
                if (isAlbumEntranceShown)
                    llAlbumEntrance.visibility = View.GONE

                flSwitchMode.visibility = View.GONE
                vSwitchModeIndicator.visibility = View.GONE
                tvDelete?.visibility = View.VISIBLE
                ivDone.visibility = View.VISIBLE
                setBgmEnabled(false)
            }
        }
    }

    override fun showConfirmDeleteSection() {
        // The first delete tap switches the label to confirm style and makes the last section
        // blink; the presenter decides what the next tap does.
        tvDelete?.setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.capturelib_icon_shoot_real_delete, 0, 0, 0)
        tvDelete?.setText(R.string.capturelib_confirm_delete_section)
        spbProgress.setLastSectionTwinkle(true)
    }

    override fun onRecordFinished(tryRecordForEffect: Boolean) {
        if (tryRecordForEffect)
            openEditPage()
    }

    override fun onRecordSectionStart(b: Boolean) {
        tvDelete?.setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.capturelib_icon_shoot_delete, 0, 0, 0)
        tvDelete?.setText(R.string.capturelib_prepare_delete_section)
        spbProgress.setLastSectionTwinkle(false)
        setBgmEnabled(false)
    }

    override fun onRecordPaused(pictureWasDeleted: Boolean, isBelowMinDuration: Boolean) {
        // Done is dimmed while the recording is below the minimum duration.
        setDoneDisabled(isBelowMinDuration)
        spbProgress.updateProgress(spbProgress.progress, true)
    }

    override fun onRecordProgress(currentTime: Long) {
        if (isLyricShowing) {
            // Lyrics follow the recording: the base is trim start plus music start, and
            // currentTime is added to it.
            val startTime =
                (presenter.getCaptureInfo()?.videoInfo?.audioBGM?.trimStartTime
                    ?: 0L) + (presenter.getCaptureInfo()?.videoInfo?.audioBGM?.startTime ?: 0L)
            plvLyric.seekTo(startTime + currentTime)
        }
    }

    override fun onResidualProgress(current: Float) {
        spbProgress.setResidualProgressPercent(current)
        updateDoneButton()
    }

    /**
     * Reaching the maximum duration ends the session as if done had been tapped.
     */
    override fun onRecordMaxReached() {
        pauseRecord()
        presenter.finishRecording()
    }

    override fun onRecordTooShort(interval: Long) {
        // The message uses the fixed value 5, not interval.
        ToastUtils.showToast(
            ResourceUtils.getString(
                R.string.capturelib_record_too_short_5,
                5L
            )
        )
    }

    override fun openEditPage() {
        // The camera is released before the edit page starts.
        releaseRecord()

        val captureInfo = presenter.getCaptureInfo()
        captureInfo?.recordMode = recordMode
        captureInfo?.videoInfo?.let {
            // Lyrics are requested on the edit page only when the music has a non-empty lyric
            // path.
            it.needShowLyric = !captureInfo.videoInfo?.audioBGM?.lyricPath.isNullOrEmpty()
        }

        captureInfo?.also {
            logFinish(captureInfo)
        }

        val intent = Intent()
        intent.setClass(requireContext(), CaptureEditActivity::class.java)
        intent.putExtra("extra_capture_info", captureInfo as Parcelable?)
        intent.putExtra("capture_source", captureSource)
        // When started for a result the edit page replies to request 101, which handleEditResult
        // passes to the host.
        if (isStartForResult) {
            intent.putExtra("key_is_start_for_result", true)
            startActivityForResult(intent, 101)
        } else {
            startActivity(intent)
        }
    }

    private fun logFinish(info: CaptureInfo) {
        // The capacity hint is 1 but the map takes three entries.
        val map: MutableMap<String, Any?> = ArrayMap(1)
        map["segment_count"] = info.videoInfo.segmentList.size
        map["song_id"] = info.videoInfo.audioBGM?.id
        map["template_id"] = info.videoInfo.groupInfo?.id
        EventLogger.getInstance().logClick(currentPageName(), "finish", null, map)
    }

    override fun onRecordError() {
        showRecordErrorDialog()
    }

    override fun onVideoError(localizedMessage: String, mediaExceptionCode: SMVideoException?) {
        showRecordErrorDialog()
    }

    override fun onLoading(show: Boolean) {
        if (show) {
            showLoadingDialog()
        } else {
            hideLoadingDialog()
        }
    }

    private fun showLoadingDialog() {
        val ctx = context ?: return
        // One dialog is created and reused; it cannot be dismissed by the user.
        if (loadingDialog == null) {
            loadingDialog =
                LoadingDialog(ctx)
                    .also {
                        it.setCancelable(false)
                    }
        }
        loadingDialog?.show()
    }

    private fun hideLoadingDialog() {
        loadingDialog?.dismiss()
    }

    override fun onAudioInitError(mediaExp: SMMediaException) {
        showRecordErrorDialog()
    }

    override fun onAudioStartError(mediaExp: SMMediaException) {
        showRecordErrorDialog()
    }

    override fun onCameraError() {
        showRecordErrorDialog()
    }

    override fun showAlbumThumbnail(path: String) {
        ImageLoader2.with(this).load(path)
            .transform(com.bumptech.glide.load.resource.bitmap.CenterCrop(), RoundedCorners(DensityUtils.dpToPx(2f)))
            .into(ivAlbumEntrance)
    }

    override fun showGhostPicture(picturePath: String) {
        // In group mode the image still loads but stays hidden.
        ivGhostPic.visibility = if (recordMode == 6) View.GONE else View.VISIBLE
        ImageLoader2.with(this).load(picturePath).centerCrop().into(ivGhostPic)
    }

    override fun hideGhostPicture() {
        ivGhostPic.setImageDrawable(null)
        ivGhostPic.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        resumeCount++
        if (cameraDialog?.dialog?.isShowing == true) {
            presenter.onResumeWithDialog()
        }

        if (countDownDialog?.dialog?.isShowing == true) {
            presenter.onResumeWithDialog()
        }
        // A ditto window still preparing stays unclickable with its background shown until
        // onDittoPlayerPrepared.
        if (cvDittoContainer.visibility == View.VISIBLE && presenter.isDittoPreparing()) {
            cvDittoContainer.isClickable = false
            vDittoBg.visibility = View.VISIBLE
        }
    }

    override fun onPause() {
        super.onPause()

        // Leaving the page pauses any recording and turns the flash off.
        pauseRecord()
        presenter.turnOffFlash()

        if (cameraDialog?.dialog?.isShowing == true) {
            presenter.onPauseWithDialog()
        }

        if (countDownDialog?.dialog?.isShowing == true) {
            presenter.onPauseWithDialog()
        }
    }

    override fun onStart() {
        super.onStart()
        logPageShow()
    }

    override fun onStop() {
        logPageHide()
        super.onStop()
    }

    private fun showRecordErrorDialog() {
        context?.let {
            // The dialog cannot be cancelled; confirming it exits the capture.
            AlertDialog.Builder(it).setCancelable(false)
                .setMessage(R.string.capturelib_record_stop_error)
                .setPositiveButton(R.string.txt_confirm) { _, _ ->
                    exitCapture()
                }
                .show()
        }
    }

    override fun onDittoPlayerPrepared(length: Long, index: Int, total: Int) {
        cvDittoContainer.isClickable = true
        vDittoBg.visibility = View.GONE
    }

    override fun onSurfaceCreated(holder: Any?, width: Int, height: Int) {
        // A surface created outside ditto mode hides the small window.
        if (!isDittoMode()) {
            hideDittoWindow()
        }
    }

    override fun switchSurfaces() {
        // Swapping roles: the surface that showed the camera becomes the ditto output, the other
        // becomes the camera, and the ghost picture moves with the camera. For example, from full
        // screen the main view gets the ditto video.
        if (isCameraSurfaceFullScreen) {
            LogUtils.d("presenter.setDittoSurface()")
            val surface = rpvSurfaceView.holder.surface
            val width = rpvSurfaceView.width
            val height = rpvSurfaceView.height
            presenter.setDittoSurface(surface, width, height)

            LogUtils.d("presenter.updateSurface()")
            val ditto = rpvDittoSurfaceView.holder.surface
            val dittoWidth = rpvDittoSurfaceView.width
            val dittoHeight = rpvDittoSurfaceView.height
            presenter.updateSurface(ditto, dittoWidth, dittoHeight)
            flCameraContainer.removeView(ivGhostPic)
            cvDittoContainer.addView(ivGhostPic)
        } else {
            val ditto = rpvDittoSurfaceView.holder.surface
            val dittoWidth = rpvDittoSurfaceView.width
            val dittoHeight = rpvDittoSurfaceView.height
            presenter.setDittoSurface(ditto, dittoWidth, dittoHeight)

            val surface = rpvSurfaceView.holder.surface
            val width = rpvSurfaceView.width
            val height = rpvSurfaceView.height
            presenter.updateSurface(surface, width, height)
            cvDittoContainer.removeView(ivGhostPic)
            flCameraContainer.addView(ivGhostPic)
        }
        // Flipped last, so onSurfaceChanged routes by the new roles from here on.
        isCameraSurfaceFullScreen = !isCameraSurfaceFullScreen
    }

    override fun stopAudioRecord() {
        pauseRecord()
    }

    override fun resumeRecord() {
        if (isAdded && ActivityUtils.isAlive(activity)) {
            // The surface callback that onReleaseSurface cleared is set again before the preview
            // restarts.
            rpvSurfaceView.setSurfaceCallback(this)
            presenter.restartPreview()
        }
    }

    override fun restoreBgmStartTime(time: Long, force: Boolean) {
        // Skipped on a first resume unless force is set; the value written is the saved start of
        // the current slot.
        if (!isFirstResume() || force) {
            val startTime = if (isGroupMode()) dittoBgmStartTime else cameraBgmStartTime
            presenter.getCaptureInfo()?.videoInfo?.audioBGM?.startTime = startTime
        }
    }

    override fun setBeautyLevel(mode: Int) {
        // A showing draft dialog is dismissed before the host-driven mode change.
        if (albumDialogFragment?.isAdded == true || albumDialogFragment?.isVisible == true) {
            albumDialogFragment?.dismiss()
        }
        rbtnRecord.setMode(1)
        changeRecordMode(mode, true)
    }

    private fun swapSurfaces(smallView: SurfaceView, mainView: SurfaceView) {
        // Hands the presenter the holder of the current small surface: the ditto view while the
        // camera is full screen, else the main view.
        presenter.setSurfaceHolder(
            if (isCameraSurfaceFullScreen) rpvDittoSurfaceView.holder else rpvSurfaceView.holder
        )
    }

    private fun showDittoWindow() {
        cvDittoContainer.isClickable = false
        vDittoBg.visibility = View.VISIBLE
        cvDittoContainer.visibility = View.VISIBLE
        layoutDittoWindow(cvDittoContainer)
        rpvDittoSurfaceView.visibility = View.VISIBLE
    }

    private fun hideDittoWindow() {
        cvDittoContainer.visibility = View.GONE
        rpvDittoSurfaceView.visibility = View.GONE
    }

    private fun layoutDittoWindow(view: View) {
        // The cast needs the view to sit in a FrameLayout.
        val params = view.layoutParams as FrameLayout.LayoutParams
        // The window is a quarter of the screen width at 16:9, so a 1080 px width gives 270 × 480
        // px.
        params.width = (ScreenUtils.screenWidth() * 0.25f).roundToInt()
        params.height = (ScreenUtils.screenWidth() * 0.25f * 16 / 9).roundToInt()
        params.setMargins(DensityUtils.dpToPx(10f), DensityUtils.dpToPx(76f), 0, 0)
        view.layoutParams = params
    }

    private fun setDeleteVisible(visible: Boolean) {
        tvDelete?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun updateRecordingUi(isRecording: Boolean) {
        // While recording, nearly every control is hidden, and done depends on the minimum
        // duration.
        if (isRecording) {
            ivCameraSwitchover.visibility = View.GONE
            llFlashSwitcher.visibility = View.GONE
            llFilter.visibility = View.GONE
            llProps.visibility = View.GONE
            llCountDown.visibility = View.GONE
            llSpeedSwitcher.visibility = View.GONE
            rgSpeed.visibility = View.GONE
            ivClose.visibility = View.GONE
            llChooseBGM.visibility = View.GONE
            llBeautySwitcher.visibility = View.GONE
            llSticker.visibility = View.GONE
            if (isAlbumEntranceShown) {
                llAlbumEntrance.visibility = View.GONE
            }
            flSwitchMode.visibility = View.GONE
            vSwitchModeIndicator.visibility = View.GONE
            tvDelete?.visibility = View.GONE
            fsvFilters.visibility = View.GONE
            updateDoneButton()
        } else {
            ivCameraSwitchover.visibility = View.VISIBLE
            if (!presenter.isFrontCamera()) {
                llFlashSwitcher.visibility = View.VISIBLE
            }
            llFilter.visibility = View.VISIBLE
            llProps.visibility = View.VISIBLE
            if (isCaptureOrRecordMode() && !isDittoMode()) {
                llCountDown.visibility = View.VISIBLE
            }
            if (isCaptureOrRecordMode()) {
                llSpeedSwitcher.visibility = View.VISIBLE
            }
            hideSpeedPanel()
            ivClose.visibility = View.VISIBLE
            if (isCaptureOrRecordMode() && !isDittoMode() && !isGroupMode()) {
                llChooseBGM.visibility = View.VISIBLE
            }
            llBeautySwitcher.visibility = View.VISIBLE
            // With recordState 0 the pre-recording entries come back; any other state shows delete
            // and done instead.
            if (presenter.recordState() == 0) {
                if (isAlbumEntranceShown && !isDittoMode()) {
                    llAlbumEntrance.visibility = View.VISIBLE
                }
                if (isSwitchModeEnabled()) {
                    flSwitchMode.visibility = View.VISIBLE
                }
                vSwitchModeIndicator.visibility = View.VISIBLE
            } else {
                tvDelete?.visibility = View.VISIBLE
                ivDone.visibility = View.VISIBLE
            }
            fsvFilters.visibility = View.VISIBLE
        }
    }

    private fun showOperatorViews(show: Boolean) {
        if (show) {
            llFilter.visibility = View.VISIBLE
            llProps.visibility = View.VISIBLE
            if (isCaptureOrRecordMode() && !isDittoMode()) {
                llCountDown.visibility = View.VISIBLE
            } else {
                llCountDown.visibility = View.GONE
            }
            llBeautySwitcher.visibility = View.VISIBLE
            if (isCaptureOrRecordMode()) {
                llSpeedSwitcher.visibility = View.VISIBLE
            }
            hideSpeedPanel()
            rbtnRecord.visibility = View.VISIBLE
            if (presenter.recordState() == 0) {
                if (isAlbumEntranceShown && !isDittoMode()) {
                    llAlbumEntrance.visibility = View.VISIBLE
                }
                if (isSwitchModeEnabled()) {
                    flSwitchMode.visibility = View.VISIBLE
                }
                vSwitchModeIndicator.visibility = View.VISIBLE
                if (isCaptureOrRecordMode() && !isDittoMode() && !isGroupMode()) {
                    llChooseBGM.visibility = View.VISIBLE
                } else {
                    llChooseBGM.visibility = View.GONE
                }
            } else {
                tvDelete?.visibility = View.VISIBLE
                ivDone.visibility = View.VISIBLE
            }
            if (isPictureMode()) {
                tvRecordTip.visibility = View.VISIBLE
            }
            if (!presenter.isFrontCamera()) {
                llFlashSwitcher.visibility = View.VISIBLE
            }
            ivCameraSwitchover.visibility = View.VISIBLE
            fsvFilters.visibility = View.VISIBLE
        } else {
            llFilter.visibility = View.GONE
            llProps.visibility = View.GONE
            llCountDown.visibility = View.GONE
            llChooseBGM.visibility = View.GONE
            llBeautySwitcher.visibility = View.GONE
            llSticker.visibility = View.GONE
            llSpeedSwitcher.visibility = View.GONE
            rgSpeed.visibility = View.GONE
            rbtnRecord.visibility = View.GONE
            if (isAlbumEntranceShown) {
                llAlbumEntrance.visibility = View.GONE
            }
            // In ditto mode without full-screen ditto, the filter strip is hidden and the mode
            // strip stays; otherwise the mode strip is hidden.
            if (isDittoMode() && !isFullScreenDitto) {
                fsvFilters.visibility = View.GONE
            } else {
                flSwitchMode.visibility = View.GONE
                vSwitchModeIndicator.visibility = View.GONE
            }
            tvDelete?.visibility = View.GONE
            ivDone.visibility = View.GONE
            tvRecordTip.visibility = View.GONE
            llFlashSwitcher.visibility = View.GONE
            ivCameraSwitchover.visibility = View.GONE
        }
    }

    private fun hideBgmAndAlbum(hide: Boolean) {
        // It switches the album image view, not the llAlbumEntrance row that other methods use.
        if (hide) {
            llChooseBGM.visibility = View.GONE
            ivAlbumEntrance.visibility = View.GONE
        } else {
            llChooseBGM.visibility = View.VISIBLE
            ivAlbumEntrance.visibility = View.VISIBLE
        }
    }

    private fun setDoneDisabled(disabled: Boolean) {
        ivDone.alpha = if (disabled) 0.5f else 1.0f
    }

    private fun updateDoneButton() {
        // Below the minimum, done is both hidden and dimmed; at or above it, done shows at full
        // alpha.
        val belowMin = presenter.isBelowMinDuration()
        if (belowMin) {
            ivDone.visibility = View.GONE
        } else {
            ivDone.visibility = View.VISIBLE
        }
        setDoneDisabled(belowMin)
    }

    private fun updateFlashIcon(isOn: Boolean) {
        if (isOn) {
            ivFlashSwitcher.setImageResource(R.drawable.capturelib_icon_shoot_flash_on)
        } else {
            ivFlashSwitcher.setImageResource(R.drawable.capturelib_icon_shoot_flash_off)
        }
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        // The listener is set on every attach, including a template list the fragment manager
        // restores.
        if (childFragment is GroupLoopListFragment) {
            childFragment.setListener(this)
        }
    }

    override fun onDestroy() {
        // Releases the camera, clears the held music and drops pending group-panel posts.
        releaseRecord()
        BgmHolder.clear()
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    fun releaseRecord() {
        rbtnRecord.clearAnimation()
        spbProgress.clearAnimation()
        presenter.releaseCamera()
    }

    override fun onReleaseSurface() {
        if (isAdded && ActivityUtils.isAlive(activity)) {
            // The group is cleared and the camera surface stops reporting; resumeRecord reconnects
            // it.
            setGroupModel(null)
            rpvSurfaceView.setSurfaceCallback(null)
        }
    }

    fun onBackPressed() {

        val filterDialog: RecordFilterDialog? =
            childFragmentManager.findFragmentByTag(RecordFilterDialog::class.java.simpleName) as? RecordFilterDialog

        // Order matters: the permission screen exits at once, then the template list closes the
        // capture, then the child back stack, then a recording in progress, then plain exit.
        if (permissionFragment != null && permissionFragment!!.isAdded) {
            exitCapture()
            return
        }

        if (groupListFragment.isAdded && !groupListFragment.isHidden) {
            this.onCloseCapture()
            return
        }

        if (childFragmentManager.backStackEntryCount != 0) {
            // The filter dialog may handle back itself, such as closing its sub-panel; otherwise
            // the filter panel is popped.
            if (filterDialog != null && filterDialog.handleBackPressed())
                return
            childFragmentManager.popBackStack(
                RecordFilterDialog::class.java.simpleName,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
        } else if (presenter.recordState() != 0 && presenter.recordState() != -1) {
            if (presenter.recordState() == 2) {
                pauseRecord()
            }
            cancelCountDown()
            showExitDialog()
        } else {
            exitCapture()
        }
    }

    private fun startCountDown() {
        vCountDown.startCountDown()
        // The close button is hidden during the count-down; both end paths bring it back.
        setCloseVisible(false)
        vCountDown.timeEndListener = object : CountDownView.TimeEndListener {
            override fun onTimeEnd() {
                // When the count-down ends, recording starts only if the presenter allows it.
                if (presenter.canStartRecord()) {
                    setCloseVisible(true)
                    showOperatorViews(true)
                    startRecord()
                }
            }

            override fun onHidden() {
                setCloseVisible(true)
                showOperatorViews(true)
                // If the count-down is hidden while nothing was recorded, the capture is reset on
                // the surface provider.
                if (presenter.recordState() == 0) {
                    surfaceProvider?.onCaptureReset()
                }
            }
        }

        setDeleteVisible(false)
        surfaceProvider?.onRecordingStart()
    }

    private fun startRecord() {
        // The start is logged before the presenter is asked, so a failed start is logged too.
        logRecordStart()

        // The UI changes only when the presenter reports that recording started.
        if (presenter.startRecord()) {
            hideGhostPicture()

            rbtnRecord.updateStatus(2)
            updateRecordingUi(true)
            if (isPictureMode()) {
                tvRecordTip.visibility = View.GONE
            }

            surfaceProvider?.onRecordingStart()
        }
    }

    private fun logRecordStart() {
        // State 3 skips the log; every other state logs a start.
        if (presenter.recordState() == 3) {
            return
        } else {
            EventLogger.getInstance().logClick(this.currentPageName(), "start", null, logParams())
        }
    }

    private fun logParams(): Map<String, String?> {
        return mapOf("capture_source" to captureSource)
    }

    override fun pauseRecord() {
        // Does nothing unless recordState is 2.
        if (presenter.recordState() == 2) {
            rbtnRecord.updateStatus(1)
            presenter.pauseRecording()
            presenter.pauseBgm()
            updateRecordingUi(false)
            if (isPictureMode()) {
                tvRecordTip.visibility = View.VISIBLE
            }
        }
    }

    private fun exitCapture() {
        // The capture's files directory is deleted before the host stops preview, which makes
        // CaptureActivity finish.
        presenter.getCaptureInfo()?.filesDir?.let {
            FileUtils.deletePath(it)
        }
        exitDialog?.dismiss()
        exitDialog = null
        loadingDialog?.dismiss()
        loadingDialog = null
        recordToolsView?.stopPreview()
        presenter.clearRecordData()
    }

    private fun showExitDialog() {
        val activity = context ?: return
        // Exit discards everything, reshoot asks the presenter to start over, and cancel only
        // closes the dialog.
        exitDialog = AlertDialog.Builder(
            activity,
            R.style.capturelib_exit_dialog
        )
            .setMessage(R.string.capturelib_record_exit_title)
            .setPositiveButton(
                R.string.capturelib_record_btn_exit
            ) { _, _ -> exitCapture() }
            .setNeutralButton(
                R.string.capturelib_record_reshoot
            ) { _, _ -> reshoot() }
            .setNegativeButton(
                R.string.cancle
            ) { _, _ -> }
            .create()

        exitDialog?.show()
    }

    private fun reshoot() {
        presenter.reshoot()
    }

    private fun isCaptureOrRecordMode(): Boolean {
        return isPictureMode() || isVideoMode()
    }

    private fun isPictureMode(): Boolean {
        // Needs mode 1 or 2 with button mode 0, and initRecordMode turns an incoming 1 or 2 into
        // 3.
        return !isLowSdk() && (recordMode == 1 || recordMode == 2) &&
                rbtnRecord.btnMode == 0
    }

    private fun isVideoMode(): Boolean {
        return !isLowSdk() && (recordMode == 3
                || recordMode == 4
                || recordMode == 5
                || recordMode == 6) &&
                rbtnRecord.btnMode == 1
    }

    private fun isSwitchModeEnabled(): Boolean {
        return false
    }

    private fun isDittoMode(): Boolean {
        return !isLowSdk() && recordMode == 5
    }

    private fun isGroupMode(): Boolean {
        return !isLowSdk() && recordMode == 6
    }

    private fun canTakePicture(): Boolean {
        // && binds tighter than ||, so mode 0 passes whatever the button mode is, and mode 2 needs
        // button mode 0.
        return recordMode == 0 || recordMode == 2
                && rbtnRecord.btnMode == 0
    }

    private fun isLowSdk(): Boolean {
        // API levels below 18 count as low; initRecordMode and every mode predicate check this.
        return Build.VERSION.SDK_INT < 18
    }

    private fun handleBgmResult(resultCode: Int, data: Intent?) {
        // The operator area returns even if the picker was cancelled; only an OK result with data
        // enables the chosen music.
        clOperatorArea.visibility = View.VISIBLE
        if (resultCode == Activity.RESULT_OK && data != null) {
            val model =
                data.getParcelableExtra<CaptureAudioModel>("extra_bgm_result")
            presenter.enableBackgroundMusic(model, true, true)
        }
    }

    // the speed always comes from the checked button of rgSpeed
    private fun getSpeedMode(checkedId: Int): Int {
        // Unknown ids fall back to 0, the same value as normal speed.
        return when (rgSpeed.checkedRadioButtonId) {
            R.id.rb_normal_speed_capturelib_fragment_capture -> 0
            R.id.rb_slower_speed_capturelib_fragment_capture -> 3
            R.id.rb_slowest_speed_capturelib_fragment_capture -> 4
            R.id.rb_faster_speed_capturelib_fragment_capture -> 1
            R.id.rb_fastest_speed_capturelib_fragment_capture -> 2
            else -> 0
        }
    }

    private fun toggleDittoPanel(show: Boolean) {
        if (show) {
            showOperatorViews(false)
            // An added panel is shown again; the first time it is added into lyt_content after 200
            // ms through a new Handler, which mainHandler's clearing does not cancel.
            if (dittoFragment.isAdded) {
                fragmentManager?.beginTransaction()
                    ?.setCustomAnimations(
                        R.anim.capturelib_ditto_bottom_in,
                        0
                    )
                    ?.show(dittoFragment)
                    ?.commitAllowingStateLoss()
            } else {
                Handler(Looper.getMainLooper()).postDelayed({
                    val transaction = fragmentManager?.beginTransaction()
                    transaction?.setCustomAnimations(R.anim.capturelib_ditto_bottom_in, 0)
                    transaction?.add(R.id.lyt_content, dittoFragment)
                    transaction?.commit()
                }, 200)
            }
        } else {
            // Leaving ditto with a pending selection clears the recorded data first.
            if (hasPendingBgmDialog) {
                presenter.clearRecordData()
                hasPendingBgmDialog = false
            }

            // Controls come back only if the panel was really showing.
            if (dittoFragment.isAdded && !dittoFragment.isHidden) {
                showOperatorViews(true)
                if (dittoFragment.isAdded) {
                    fragmentManager?.beginTransaction()
                        ?.setCustomAnimations(
                            0,
                            R.anim.capturelib_ditto_bottom_out
                        )
                        ?.hide(dittoFragment)
                        ?.commitAllowingStateLoss()
                }
            }
        }
    }

    private fun toggleGroupPanel(show: Boolean, isInit: Boolean = true) {
        // Pending posts are cancelled first, so quick toggles do not apply an older show or hide.
        mainHandler.removeCallbacksAndMessages(null)

        if (show) {
            showOperatorViews(false)
            setCloseVisible(false)

            // isInit false, as from onGroupSelected, leaves the bgm and album entries as they are.
            if (isInit)
                hideBgmAndAlbum(show)

            if (groupListFragment.isAdded) {
                mainHandler.postDelayed({
                    childFragmentManager.beginTransaction()
                        .setCustomAnimations(
                            R.anim.capturelib_group_tpl_bottom_in,
                            0
                        )
                        .show(groupListFragment)
                        .commitAllowingStateLoss()

                    updateProgressBar()
                }, 300)
            } else {
                // Templates are requested only before the first add; later showings reuse the
                // loaded list.
                presenter.loadGroupTemplates()
                mainHandler.postDelayed({
                    val transaction = childFragmentManager.beginTransaction()
                    transaction.setCustomAnimations(R.anim.capturelib_group_tpl_bottom_in, 0)
                    transaction.add(R.id.lyt_content, groupListFragment)
                    transaction.commitAllowingStateLoss()

                    updateProgressBar()
                }, 300)
            }
            // The bar hides at once and updateProgressBar sets it again after the 300 ms post.
            spbProgress.visibility = View.INVISIBLE
        } else {
            if (hasPendingBgmDialog) {
                presenter.clearRecordData()
                hasPendingBgmDialog = false
            }

            // With the list not showing, controls return at once; otherwise the list hides now and
            // controls return after 300 ms.
            if (!groupListFragment.isAdded || groupListFragment.isHidden) {
                showOperatorViews(true)
                setCloseVisible(true)

                if (isInit)
                    hideBgmAndAlbum(false)
                return
            }
            mainHandler.postDelayed({
                showOperatorViews(true)
                setCloseVisible(true)
                if (isInit)
                    hideBgmAndAlbum(false)
            }, 300)
            if (groupListFragment.isAdded) {
                childFragmentManager.beginTransaction()
                    .hide(groupListFragment)
                    .commitAllowingStateLoss()
            }

            spbProgress.visibility = View.VISIBLE
        }
    }

    override fun onEffectsLoaded(data: List<DittoBean>?) {
        // isAdded tells the panel whether it is already on screen when the data arrives.
        dittoFragment.refreshData(data, dittoFragment.isAdded)
    }

    override fun onTemplatesLoaded(data: List<GroupTplBean>?) {
        // A null result becomes an empty list.
        groupListFragment.setGroupList(data ?: emptyList())
    }

    private fun loadDittoData() {
        presenter.loadDittoList()
    }

    /**
     * Order matters here. toggleDittoPanel(false) clears hasPendingBgmDialog and calls
     * presenter.clearRecordData() when the flag is set. Setting the flag after the call keeps the
     * flag for this selection instead of clearing it at once. isFullScreenDitto is set first so
     * that showOperatorViews sees it.
     */
    override fun startCapture(data: CaptureAudioModel, topic: TopicModel?) {
        isFullScreenDitto = true
        toggleDittoPanel(false)
        hasPendingBgmDialog = true
        showDittoWindow()
        presenter.enableBackgroundMusic(data, true)
        topic?.let {
            presenter.setTopic(it)
        }
    }

    override fun isAudioReady(): Boolean {
        // Ready only after startCapture set full-screen ditto.
        return isFullScreenDitto
    }

    private fun showDittoGuide() {
        // Shown once, and only when ditto is available; tapping the guide moves the pager to page
        // 3, the ditto mode.
        if (!CaptureSettings.isDittoGuideShowed() && presenter.isDittoAvailable()) {
            val activity: Context? = context
            if (activity != null && activity is BaseActivity
                && !activity.isActivityDestroyed()
            ) {
                GuideTipPopup(activity) {
                    vpSwitchMode.setCurrentItem(3)
                }.show(flSwitchMode)
                CaptureSettings.setDittoGuideShowed()
            }
        }
    }

    override fun onCountDownChanged(time: Int) {
        // 3 and 6 get their own icons and any other value the off icon, while the count-down view
        // takes the raw value.
        ivCountDown.setImageResource(
            when (time) {
                3 -> R.drawable.baserecord_icon_shoot_count_down_3s
                6 -> R.drawable.baserecord_icon_shoot_count_down_6s
                else -> R.drawable.baserecord_icon_shoot_count_down_off
            }
        )
        vCountDown.countSecond = time
    }

    private fun setCloseVisible(visible: Boolean) {
        ivClose.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    private fun cancelCountDown() {
        // Does nothing unless the count-down view is visible.
        if (vCountDown.visibility == View.VISIBLE) {
            vCountDown.visibility = View.GONE
            setCloseVisible(true)
            showOperatorViews(true)
        }
    }

    override fun getFilterAndBeautyModel(): BaseRecordFilterAndBeautyToolsModel? {
        // Built each time from the stored settings and the presenter's count-down.
        return BaseRecordFilterAndBeautyToolsModel(
            CaptureSettings.getRecordVideoFilter(),
            CaptureSettings.getRecordVideoBeauty(),
            presenter.countDownTime()
        )
    }

    override fun setFilterAndBeautyModel(model: BaseRecordFilterAndBeautyToolsModel?) {
        filterAndBeautyModel = model
        model?.filterBean?.let {
            fsvFilters.setCurrentItem(it)
            presenter.setFilter(it)
        }
        model?.beautyBean?.let {
            presenter.setBeauty(it)
        }
        model?.countDownTime?.let {
            // The count-down is applied only when it differs from the presenter's current value.
            if (it != presenter.countDownTime()) {
                presenter.setCountdown(it)
                onCountDownChanged(it)
            }
        }
        updateFlashVisibility()
    }

    private fun initToolsModel() {
        // The incoming model is written into CaptureSettings, which initFilterAndBeauty and the
        // filter panels read back.
        filterAndBeautyModel?.filterBean?.let {
            CaptureSettings.setRecordVideoFilter(it)
        }
        filterAndBeautyModel?.beautyBean?.let {
            CaptureSettings.setRecordVideoBeauty(it)
        }
        filterAndBeautyModel?.countDownTime?.let {
            if (it != presenter.countDownTime()) {
                presenter.setCountdown(it)
            }
        }
        updateFlashVisibility()
    }

    private fun updateFlashVisibility() {
        // The front camera hides the flash control. The back camera turns the flash off, and keeps
        // the control hidden in mode 6 until a group is chosen.
        if (presenter.isFrontCamera()) {
            llFlashSwitcher.visibility = View.GONE
        } else {
            presenter.turnOffFlash()
            if (recordMode == 6 && presenter.getCaptureInfo()?.videoInfo?.groupInfo == null) {
                llFlashSwitcher.visibility = View.GONE
                return
            }
            llFlashSwitcher.visibility = View.VISIBLE
        }
    }

    override fun currentPageName(): String {
        // "Jam" once a group model exists, "capture" otherwise; logging uses this name.
        return if (presenter.getCaptureInfo()?.videoInfo?.groupInfo != null) "Jam" else "capture"
    }

    override fun onCloseCapture() {
        exitCapture()
    }

    override fun onGroupSelected(group: CaptureGroupModel?) {
        // isInit false keeps the bgm and album entries hidden after a template is picked.
        toggleGroupPanel(false, false)
        setGroupModel(group)
        EventLogger.getInstance().logPageView("Jam", null, null, null)
    }

    private fun logPageShow() {
        EventLogger.getInstance().logPageView(this.currentPageName(), "fragment", sourceName, logParams())
    }

    private fun logPageHide() {
        EventLogger.getInstance().logPageExit(this.currentPageName(), "fragment", sourceName, null)
    }

    private fun updateTakePictureState(isTakePictureStatus: Boolean) {
    }

    override fun onDialogShowing(value: Boolean) {
    }

    override fun isPageEnabled(): Boolean {
        return true
    }

    override fun onPresenterAttached() {
    }

    companion object {
        private val SMALL_MARGIN = DensityUtils.dpToPx(6f)

        fun newInstance(
            @CaptureRecordMode captureRecordMode: Int,
            displayEntrance: Boolean,
            isStartForResult: Boolean,
            bgmModel: CaptureAudioModel?,
            groupModel: CaptureGroupModel?,
            propsId: Long,
            page: String?,
            source: String?,
            controller: RecordController?,
            captureSource: String?,
            promotionId: String?
        ): CaptureFragment {
            // The argument keys are the ones onCreate, onCreateView and initArguments read; the
            // controller goes straight to initController.
            return CaptureFragment().apply {
                arguments = Bundle().apply {
                    putInt("extra_capture_record_mode", captureRecordMode)
                    putBoolean("extra_capture_album_entrance", displayEntrance)
                    putBoolean("extra_is_start_for_result", isStartForResult)
                    putParcelable("extra_capture_bgm_model", bgmModel)
                    putParcelable("extra_capture_group_model", groupModel)
                    putLong("extra_capture_props_id", propsId)
                    putString("PAGE", page)
                    putString("SOURCE", source)
                    putString("capture_source", captureSource)
                    putString("promotion_id", promotionId)
                }
                initController(controller)
            }
        }
    }

    // The capture view's other members (its earlier form), done with the page's own steps.

    override fun showToast(msg: String) {
        ToastUtils.showToast(msg)
    }

    override fun onRecordStateChanged(success: Boolean, reason: Int, b: Boolean) {
        // success is used as the recording flag for the UI.
        updateRecordingUi(success)
    }

    override fun onFlashStateChanged(isFlashOn: Boolean, isFrontCamera: Boolean, b: Boolean) {
        onFlashSwitchoverResult(true, isFlashOn)
    }

    override fun onStopped() {
        pauseRecord()
    }

    override fun onReady() {
        updateRecordingUi(false)
    }

    override fun onCancel() {
        cancelCountDown()
    }

    override fun setMuted(mute: Boolean) {
        // The page has no sound control to show this on.
    }

    override fun onCameraSwitched(isFrontCamera: Boolean, clearUi: Boolean) {
        updateFlashVisibility()
    }

    override fun onRecordStarted(success: Boolean, code: Long) {
        // A successful start is handled as a new section, and a failure as a record error.
        if (success) onRecordSectionStart(true) else onRecordError()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        showOperatorViews(visible)
    }

    override fun onStateChanged(enabled: Boolean) {
        setBgmEnabled(enabled)
    }

    override fun onStartCapture() {
        startRecord()
    }

    override fun onStopCapture() {
        pauseRecord()
        presenter.finishRecording()
    }

    override fun onPauseCapture() {
        pauseRecord()
    }

    override fun onResumeCapture() {
        startRecord()
    }

    override fun onImageSaved(savePath: String) {
        showAlbumThumbnail(savePath)
    }

    override fun onFinish() {
        onRecordFinished(true)
    }

    override fun onMediaWarning(e: SMMediaException?) {
        LogUtils.d("capture media warning: ${e?.message}")
    }

    override fun onVolumeChanged(volume: Float) {
        // The page has no volume control to show this on.
    }

    override fun onCountdownTick(reciprocal: Int) {
        onCountDownChanged(reciprocal)
    }

    override fun onCountdownChanged(success: Boolean, code: Long) {
        // Only a successful change refreshes the icon, using the presenter's value.
        if (success) onCountDownChanged(presenter.countDownTime())
    }

    override fun onReset() {
        // A reset is handled as a full deletion (type 0) with done dimmed.
        onDeleteSectionResult(true, 0, true)
    }

    override fun onRetry() {
        checkPermission()
    }

    override fun onPrepared() {
        onLoading(false)
    }

    override fun onRecordProgress(progress: Long, durationMs: Int, speedLevel: Int) {
        onRecordProgress(progress)
    }

    override fun onDone() {
        openEditPage()
    }

    override fun onMediaError(e: SMMediaException) {
        showRecordErrorDialog()
    }

    override fun onSurfaceSizeChanged(surface: Any, width: Int, height: Int) {
        onSurfaceChanged(surface, width, height)
    }

    override fun onModeChanged(photoMode: Boolean, service: Boolean) {
        // Photo mode maps to button mode 2 and everything else to button mode 1.
        rbtnRecord.setMode(if (photoMode) 2 else 1)
    }

    override fun onDurationChanged(newDuration: Long) {
        spbProgress.setMax(newDuration)
    }

    override fun onPositionChanged(position: Long) {
        onRecordProgress(position)
    }

    override fun onNeedResumeProps(position: Long, throwException: Boolean) {
        showPropsIcon(null)
    }

    override fun onMusicStateChanged(isStop: Boolean, stop: Boolean) {
        showBgmName(!isStop)
    }

    override fun isFinishing(): Boolean {
        // A detached fragment reports true.
        return activity?.isFinishing ?: true
    }

    override fun onPathSaved(savePath: String) {
        showGhostPicture(savePath)
    }

    override fun onHide() {
        showOperatorViews(false)
    }

    override fun onShow() {
        showOperatorViews(true)
    }

    override fun onCleared() {
        exitCapture()
    }

    override fun onBack() {
        onBackPressed()
    }

    protected val NoOpClickListener = DialogInterface.OnClickListener { _, _ -> }

    private val groupManager by lazy { CaptureGroupManager.getInstance() }

    protected class FilterSelectListener(
        private val list: List<*>,
        private val captureFragment: CaptureFragment
    ) : FilterScrollView.FilterSelectListener {
        override fun onFilterSelected(index: Int, name: String?, bean: RecordFilterBean?) {
            // The index is wrapped by the list size, so 7 with 5 filters gives 2; an empty list
            // makes the modulo throw ArithmeticException.
            Logger.d("Index " + index + " selected")

            // Calculate the index within bounds
            val i = index % list.size

            // Log the event
            EventLogger.getInstance().logEvent(
                captureFragment.logTag,
                "filter_chosen",
                captureFragment.source,
                mapOf(
                    "name" to FilterIdMapper.filterIdToName(
                        FilterIdMapper.indexToFilterId(
                            i
                        )
                    )
                )
            )

            // Set the filter in the presenter if it's not null
            bean?.let {
                captureFragment.presenter.setFilter(it)
            }
        }
    }

    object PropsListConsumer : Consumer<List<PropsDBModel>> {
        /**
         * Logs the whole props list as JSON.
         */
        override fun accept(t: List<PropsDBModel>) {
            Logger.d("getPropsList: " + GsonUtils.getInstance().toJson(t))
        }
    }

    object PropsErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Logger.e("getPropsError", t)
        }
    }

    object PropNameMapper : Function<PropsDBModel, String> {
        /**
         * Maps a props record to its icon url, or an empty string when the url is null.
         */
        override fun apply(props: PropsDBModel): String {
            return props.iconUrl ?: ""
        }
    }
}

/*
 * Hosts a recording screen that switches between a song-recording fragment and a camera-capture
 * fragment, both reached through RecordToolsView. onCreate parses string extras, picks a mode and
 * shows one fragment. The presenter then supplies mode labels through showModes, which builds the
 * mode pager. Picking a page hides the current fragment and shows or lazily creates the other,
 * with the filter and beauty settings carried across. Both fragments report recording, preview and
 * song-picker states back through callback methods, which hide or restore the mode switcher based
 * on the shared hideModeSwitcher flag.
 */
package com.lorrenia.quasato.mixrecord.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.quasato.lorrenia.capturefacade.CaptureFacade
import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel
import com.quasato.lorrenia.capturefacade.bean.CaptureGroupModel
import com.quasato.lorrenia.capturefacade.callback.CaptureCallback
import com.quasato.lorrenia.capturelib.capture.state.CapturePropsHolder
import com.quasato.lorrenia.capturelib.capture.ui.CaptureFragment
import com.lorrenia.baserecord.BaseRecordManager
import com.lorrenia.baserecord.callback.RecordToolsView
import com.lorrenia.baserecord.callback.RecordEngineCallback
import com.lorrenia.baserecord.view.viewpagergallery.GalleryViewPager
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.recorder.recorderlib.record.fragment.SongRecordFragment
import com.lorrenia.recorderinterfacelib.RecorderFacade
import com.lorrenia.recorderinterfacelib.listener.AudioStateListener
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.SMMediaBean
import com.lorrenia.quasato.general.db.props.PropsDBModel
import com.lorrenia.quasato.general.event.DuetSourceEvent
import com.lorrenia.quasato.general.event.IntWrapper
import com.lorrenia.quasato.lofter.post.PostActivityFinisher
import com.lorrenia.quasato.mixrecord.MixRecordPresenter
import com.lorrenia.quasato.mixrecord.MixRecordView
import com.lorrenia.quasato.mixrecord.ui.mode.ModeAdapter
import com.lorrenia.quasato.mixrecord.ui.presenter.ModePresenter
import com.lorrenia.stvideosdk.core.surface.STSurfaceView

/**
 * Acts as the MVP view for MixRecordPresenter and as the callback sink for both fragments. Each
 * fragment field is created at most once, then hidden and shown rather than replaced, so its state
 * survives mode switches.
 */
class MixRecordActivity : BaseMvpActivity<MixRecordPresenter, MixRecordView>(), CaptureCallback, RecordEngineCallback, AudioStateListener, MixRecordView {
    private var captureFragment : BaseFragment2? = null
    private var songFragment : BaseFragment2? = null

    /**
     * Mode labels from the presenter; each page's label is matched against string resources to
     * decide which fragment to show.
     */
    private var modeNames: Array<String>? = null

    /**
     * Parsed from the "mix_record_type" extra and handed to presenter.setMode; 1 leads to the song
     * fragment at start.
     */
    private var mixRecordType: Int = 0

    /**
     * 录制的模式
     */
    private var mode: Int = 0
    /**
     * 是否使用系统相册
     */
    private var useAlbum: Boolean = false
    /**
     * 是否需要回传数据
     */
    private var hasRequestCode: Boolean = false
    /**
     * 特效ID
     */
    private var propsId: Long = 0
    /**
     * bgm数据
     */
    private var bgmModel: CaptureAudioModel? = null

    private var containerData: SMMediaBean? = null

    private var promotionId: String? = null
    private var captureGroupModel: CaptureGroupModel? = null

    /**
     * Read from DuetSourceEvent.fetch() in onCreate; only its entrance is passed on when a
     * fragment is first created.
     */
    private var mixConfig: DuetSourceEvent? = null

    /**
     * Once forceHideModeSwitcher sets this to true, updateModeSwitcherVisibility keeps the strip
     * hidden, because no shown code sets it back to false.
     */
    private var hideModeSwitcher = false

    private val flContainer by bindView<ConstraintLayout>(R.id.fl_container_activity_mix_record)
    private val svCameraPreview by bindView<STSurfaceView>(R.id.rpv_surface_activity_mix_record)
    private val llModeSwicher by bindView<LinearLayout>(R.id.ll_switch_mode_activity_mix_record)
    private val vpSwitchMode by bindView<GalleryViewPager>(R.id.vp_switch_mode_activity_mix_record)

    /**
     * Every extra is stored as a String, since onCreate parses them with toInt, toLong and
     * toBoolean. Entries from map can override the keys set just above them. Because of
     * REORDER_TO_FRONT, an existing instance is brought forward instead of recreated, so onCreate
     * does not run again to read the new extras.
     */
    companion object Launcher {
        fun start(context: Context, mixType: String, bean: SMMediaBean?, map: Map<String, String>? = null) {

            PostActivityFinisher.finishPostActivities()

            Intent(context, MixRecordActivity::class.java).let {
                it.putExtra("container data", bean)
                it.putExtra("mix_record_type", mixType)
                if (map != null){
                    for(item in map)
                        it.putExtra(item.key, item.value)
                }
                it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                context.startActivity(it)
            }
        }
    }

    override fun onCaptureReset() {}

    override fun onCaptureCancelled() {}

    override fun onRecordStart() {}

    /**
     * Window flags are set before setContentView. Extras are parsed inside one try block: a
     * malformed number such as mode="abc" throws NumberFormatException, which is logged and leads
     * to finish(). initModeTabs still runs afterwards.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i("MixRecordActivity onCreate!!!!!!")
        super.onCreate(savedInstanceState)
        // Fullscreen applies only when ScreenUtils reports navigation type 0.
        if (ScreenUtils.getNavigationType() == 0) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        //设置虚拟按钮的背景色为黑色
        if (ScreenUtils.hasNavigationBar(this)) {
            // Error is caught as well as Exception, so a missing framework method on an unusual
            // device is logged instead of crashing the screen.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.navigationBarColor = ResourceUtils.getColor(R.color.black)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    window.navigationBarDividerColor = ResourceUtils.getColor(R.color.black)
                }
            } catch (e: Exception) {
                Logger.e("set navigationBarColor or navigationBarDividerColor exception", e)
            } catch (e: Error) {
                Logger.e("set navigationBarColor or navigationBarDividerColor exception", e)
            }
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_mix_record)
        // Must run after setContentView, because the bound views are looked up from the inflated
        // layout.
        alignContainerToSwitcher()
        //在此处获取传递进来的数据
        try {
            mixRecordType = intent.getStringExtra("mix_record_type")?.toInt() ?: 0
            mode = intent.getStringExtra("mode")?.toInt() ?: if(mixRecordType == 1)
                2 else 2
            // Runs after mode is parsed and before any fragment is built, so an unsupported group
            // mode never reaches the capture fragment.
            adjustModeForCapability()
            // toBoolean is true only for "true" (case-insensitive): a missing extra gives true,
            // while "yes" gives false.
            useAlbum = intent.getStringExtra("album")?.toBoolean() ?: true
            //需要回传数据
            hasRequestCode = intent.getStringExtra("key_request_code")?.isNotEmpty() ?: false
            //获取特效ID
            propsId = intent.getStringExtra("key_props_id")?.toLong() ?: 0
            //获取BGM数据
            bgmModel = intent.getParcelableExtra("key_bgm_model")
            //获取container数据
            containerData = intent.getParcelableExtra("container data")
            promotionId = intent.getStringExtra("promotion_id")
            captureGroupModel = intent.getParcelableExtra("capture_group_model")

            // A missing extra hides the switcher by default; only the string "false" (or any value
            // other than "true") keeps it shown.
            hideModeSwitcher = intent.getStringExtra("hide_mode_switcher")?.toBoolean()
                    ?: true

            mixConfig = DuetSourceEvent.fetch()

            BaseRecordManager.setHashTagId(intent.getStringExtra("hashTagId"))

            presenter.setMode(mixRecordType)
            var propsDBModel: PropsDBModel? = null
            // If the sticky CapturePropsHolder is delivered during subscribe, it overwrites the
            // intent's propsId and supplies propsDBModel before the capture fragment is created
            // below.
            addDisposable(RxBus.getInstance().toObservableSticky(CapturePropsHolder::class.java).subscribe {
                propsId = it.prop.propsId
                propsDBModel = it.prop
            })
            // Removing the sticky event stops the same props holder from being replayed to a later
            // subscriber.
            RxBus.getInstance().removeStickyEvent(CapturePropsHolder::class.java)

            if (isHideModeSwitcher()){
                hideModeSwitcher()
            }

            // The presenter's mode, just set from mixRecordType, picks the first fragment: 1 gives
            // song recording, anything else gives capture.
            if (presenter.mode == 1) {
                showSongRecord(mode, containerData, propsId, "recording", sourceName, mixConfig)
            } else {
                showCaptureFragment(mode,
                        useAlbum,
                        hasRequestCode,
                        propsId,
                        promotionId,
                        bgmModel,
                        captureGroupModel,
                        "capture",
                        sourceName, mixConfig, propsDBModel)
            }
        } catch (e: Exception) {
            Logger.e("Please transmit right extra string", e)
            finish()
        }

        initModeTabs()
        postCreateHook()
    }

    private fun postCreateHook() {

    }

    /**
     * Posts the event on every resume, including the first one after onCreate.
     */
    override fun onResume() {
        super.onResume()
        RxBus.getInstance().post(IntWrapper(11))
    }

    /**
     * Example: mixRecordType 0 and mode 6 on a device where CaptureFacade reports no group capture
     * leaves mode as 3; every other combination is unchanged.
     */
    private fun adjustModeForCapability() {
        if (mixRecordType == 0 &&
                mode == 6 &&
                !CaptureFacade.isGroupCaptureSupported()) {
            mode = 3
        }
    }

    /**
     * && binds tighter than ||, so this applies for navigation type 2, or for type 1 without a
     * navigation bar. In those cases the preview's bottom is pinned to the top of the mode strip
     * instead of its layout default.
     */
    private fun alignContainerToSwitcher() {
        if (ScreenUtils.getNavigationType() == 2 ||
                ScreenUtils.getNavigationType() == 1 &&
                !ScreenUtils.hasNavigationBar(this)) {
            val layoutParams = svCameraPreview.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.bottomToTop = R.id.ll_switch_mode_activity_mix_record
            svCameraPreview.layoutParams = layoutParams
        }
    }

    /**
     * 初始化切换的模式
     */
    private fun initModeTabs(){
        // The presenter receives the full label array plus the current mode and answers through
        // showModes.
        val modes = ResourceUtils.getStringArray(R.array.mix_record_mode)

        presenter.loadModes(modes, mode)
    }

    /**
     * 展示单纯的SongRecorderFragment.
     *
     * @param mode                录制的模式
     * @param bean                歌曲相关的数据
     * @param propsId             特效ID
     * @param fromPage            页面来源
     * @param sourceName          页面来源名字
     */
    private fun showSongRecord(mode: Int,
                               bean: SMMediaBean?,
                               propsId: Long,
                               fromPage: String,
                               sourceName: String?,
                               param: DuetSourceEvent?) {
        // The capture fragment is paused and hidden before the song fragment appears, so only one
        // of the two is visible in the container.
        detachCaptureFragment()
        // Fragments are created once and reused on later switches. Later code casts them to
        // RecordToolsView unchecked, so the type is enforced here.
        if (songFragment == null) {
            songFragment = RecorderFacade.createSongRecordFragment(bean, presenter.getController(), this, this, propsId, fromPage, sourceName, param?.entrance)
            if (songFragment !is RecordToolsView) {
                throw RuntimeException("The fragment in MixRecordActivity must implement IBaseRecordFuc!!!")
            }
        }

        val songFragment = songFragment

        if (songFragment != null) {
            // On a reshow, the start-then-stop audio calls run back to back before the capture
            // fragment's filter and beauty model is copied in. On first add, the model is set
            // through setFilterAndBeautyModel2 before the fragment is attached.
            if (songFragment.isAdded) {
                supportFragmentManager.beginTransaction().show(songFragment).commitAllowingStateLoss()
                (songFragment as RecordToolsView).apply {
                    startAudioRecord()
                    stopAudioRecord()
                    setFilterAndBeautyModel((captureFragment as? RecordToolsView)?.getFilterAndBeautyModel())
                }
            } else {
                (songFragment as SongRecordFragment).setFilterAndBeautyModel2((captureFragment as? RecordToolsView)?.getFilterAndBeautyModel())
                supportFragmentManager.beginTransaction().add(R.id.fl_container_activity_mix_record, songFragment).commitAllowingStateLoss()
            }
        }
        // Clears the one-shot props and promotion values, so later mode switches pass 0 and null.
        resetPendingExtras()
    }

    /**
     * 展示CaptureFragment.
     * 这个里面有Capture相关的模式.
     *
     * @param mode                录制的模式
     * @param useAlbum            是否使用panelAlbum
     * @param hasRequestCode      是否需要接受录制后的结果
     * @param fromPage            页面来源
     * @param sourceName          页面来源名字
     */
    private fun showCaptureFragment(mode: Int,
                                    useAlbum: Boolean,
                                    hasRequestCode: Boolean,
                                    propsId: Long,
                                    promotionId: String?,
                                    bgmModel: CaptureAudioModel?,
                                    captureGroupModel: CaptureGroupModel?,
                                    fromPage: String,
                                    sourceName: String,
                                    param: DuetSourceEvent?,
                                    propsModel: PropsDBModel? = null) {
        // Since createCaptureFragment runs only once, a mode chosen on a later switch reaches an
        // existing fragment only through setBeautyLevel(mode).
        detachSongFragment()
        if (captureFragment == null) {
            captureFragment = CaptureFacade.createCaptureFragment(mode, useAlbum, hasRequestCode,
                    propsId, promotionId, bgmModel, captureGroupModel, fromPage, sourceName,
                    param?.entrance, presenter.getController(), this, this)
            if (captureFragment !is RecordToolsView) {
                throw RuntimeException("The fragment in MixRecordActivity must implement IBaseRecordFuc!!!")
            }
        }

        val captureFragment = captureFragment

        if (captureFragment != null) {
            (captureFragment as CaptureFragment).setDraftModel(propsModel)
            if (captureFragment.isAdded) {
                supportFragmentManager.beginTransaction().show(captureFragment).commitAllowingStateLoss()
                (captureFragment as RecordToolsView).apply {
                    setBeautyLevel(mode)
                    startAudioRecord()
                    stopAudioRecord()
                    setFilterAndBeautyModel((songFragment as? RecordToolsView)?.getFilterAndBeautyModel())
                }
            } else {
                captureFragment.setFilterAndBeautyModel2((songFragment as? RecordToolsView)?.getFilterAndBeautyModel())
                supportFragmentManager.beginTransaction().add(R.id.fl_container_activity_mix_record, captureFragment).commitAllowingStateLoss()
            }
        }
        resetPendingExtras()
    }

    /**
     * The fragment is hidden, not removed, so isAdded stays true and a later show takes the reshow
     * branch.
     */
    private fun detachCaptureFragment() {
        if (captureFragment != null && captureFragment?.isAdded ?: false) {
            (captureFragment as RecordToolsView).pauseRecord()
            supportFragmentManager.beginTransaction().hide(captureFragment!!).commitAllowingStateLoss()
        }
    }

    private fun detachSongFragment() {
        if (songFragment != null && songFragment?.isAdded ?: false) {
            (songFragment as RecordToolsView).pauseRecord()
            supportFragmentManager.beginTransaction().hide(songFragment!!).commitAllowingStateLoss()
        }
    }

    /**
     * Runs after every fragment show.
     */
    private fun resetPendingExtras() {
        propsId = 0
        promotionId = null
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Attached in onPostCreate, after onCreate has set up the content view.
        com.quavarex.swipeback.SwipeBackManager.getInstance().attach(this, false)
    }

    override fun showModes(modes: Array<String>?) {
        modeNames = modes
        setupModePager()
    }

    private fun setupModePager() {
        // A null array, an empty array or a single label leaves nothing to switch between, so the
        // strip is hidden.
        if ((modeNames?.size ?: 0) <= 1) {
            hideModeSwitcher()
            return
        }
        vpSwitchMode.apply {
            // Example: 3 labels keep 3 pages alive and 7 labels keep 5, so up to five label views
            // stay attached for the bold-text loop below.
            offscreenPageLimit = (modeNames?.size ?: 0).coerceAtMost(5)
            // The starting page follows the current state: song when the presenter mode is 1,
            // group capture when mode is 6, otherwise the 30s capture label.
            val currentItem = if (presenter.mode == 1) {
                R.string.sing
            } else if (mode == 6) {
                R.string.mode_capture_group
            } else {
                R.string.mode_capture_30s
            }
            val defaultItem = modeNames?.indexOf(ResourceUtils.getString(currentItem)) ?: 0


            adapter = ModeAdapter(this@MixRecordActivity, modeNames, defaultItem)
            // Touches anywhere on the surrounding strip are forwarded to the pager, so swiping
            // outside the narrow pager still changes pages.
            llModeSwicher.setOnTouchListener { _, event -> vpSwitchMode.dispatchTouchEvent(event) }
            setCurrentItem(defaultItem)
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    vpSwitchMode.let {
                        // Every pager child is cast to TextView. The child whose text equals the
                        // selected label gets bold white text, and the rest get normal text in the
                        // lighter color.
                        for (j in 0 until it.childCount) { //解决Tab选中，字体不加粗问题
                            if (modeNames?.get(position) == (it.getChildAt(j) as TextView).text.toString()) {
                                (it.getChildAt(j) as TextView).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                                (it.getChildAt(j) as TextView).setTextColor(ResourceUtils.getColor(R.color.white))
                            } else {
                                (it.getChildAt(j) as TextView).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                                (it.getChildAt(j) as TextView).setTextColor(ResourceUtils.getColor(R.color.white_70))
                            }
                        }
                    }
                    // Each branch returns early when the presenter is already in that state.
                    // Otherwise it marks the presenter, updates mode, swaps the fragment and then
                    // sets the presenter mode: 0 for capture, 1 for song.
                    if (modeNames?.get(position) == ResourceUtils.getString(R.string.mode_capture_30s)){
                        if (presenter.mode == 0 && presenter.isModeSupported(mode)){
                            return
                        }
                        selectCaptureMode()
                        Logger.i("MIX_RECORD_TYPE_CAPTURE:::MODE_HOLD_BOTH select!!!")
                        mode = 3
                        // The 30s capture switch passes no group model, unlike the group branch
                        // below.
                        showCaptureFragment(mode, useAlbum, hasRequestCode, propsId, promotionId, bgmModel, null, "capture", sourceName, mixConfig)
                        presenter.setMode(0)
                    } else if (modeNames?.get(position) == ResourceUtils.getString(R.string.sing)){
                        if (presenter.mode == 1){
                            return
                        }
                        selectSingMode()
                        Logger.i("MIX_RECORD_TYPE_SONG_RECORD select!!!")
                        //否则切换
                        showSongRecord(mode, containerData, propsId, "recording", sourceName, mixConfig)
                        presenter.setMode(1)
                    } else if (modeNames?.get(position) == ResourceUtils.getString(R.string.mode_capture_group)) {
                        if (presenter.mode == 0 && mode == 6) {
                            return
                        }
                        selectCaptureMode()
                        Logger.i("MIX_RECORD_TYPE_CAPTURE:::MODE_RECORD_GROUP select!!!")
                        mode = 6
                        showCaptureFragment(mode, useAlbum, hasRequestCode, propsId, promotionId, bgmModel, captureGroupModel, "capture", sourceName, mixConfig)
                        presenter.setMode(0)
                    }
                }

            })
        }
    }

    private fun selectSingMode() {
        presenter.selectMode(1)
    }

    private fun selectCaptureMode() {
        presenter.selectMode(0)
    }

    /**
     * Several recording, preview and visibility callbacks funnel into two outcomes: an active
     * state hides the strip, and an idle state restores it only when the flag allows.
     */
    override fun onStartRecord() {
        hideModeSwitcher()
    }

    override fun onRecordingStart() {
        hideModeSwitcher()
    }

    override fun onRecordingStop() {
        updateModeSwitcherVisibility()
    }

    override fun onPreviewStateChanged(running: Boolean) {
        if (running) hideModeSwitcher() else updateModeSwitcherVisibility()
    }

    override fun onModeSwitcherForceHidden() {
        forceHideModeSwitcher()
    }

    override fun onRecordingVisibilityChanged(recording: Boolean) {
        if (recording) hideModeSwitcher() else updateModeSwitcherVisibility()
    }

    // The song record page's states (AudioStateListener): the switcher hides while a take runs
    // or the song picker covers the page.
    override fun setRecording(recording: Boolean) = onRecordingVisibilityChanged(recording)

    /**
     * The strip is also hidden when song audio resumes.
     */
    override fun resumeAudio() = hideModeSwitcher()

    override fun onPickSongShow() = hideModeSwitcher()

    override fun onPickSongHide() = updateModeSwitcherVisibility()

    /** The chorus cover replacing the preview leaves the switcher as it is. */
    override fun onCoverShown() = Unit

    override fun onVisibilityChanged(hidden: Boolean) {
        if (hidden) hideModeSwitcher() else updateModeSwitcherVisibility()
    }

    private fun updateModeSwitcherVisibility() {
        // INVISIBLE rather than GONE keeps the strip's space, so a preview pinned to its top does
        // not change size.
        llModeSwicher.visibility = if (isHideModeSwitcher()) View.INVISIBLE else View.VISIBLE
    }

    private fun hideModeSwitcher() {
        llModeSwicher.visibility = View.INVISIBLE
    }

    override fun createPresenter(): MixRecordPresenter {
        // Supplies ModePresenter as the concrete presenter behind the presenter property used
        // throughout.
        return ModePresenter()
    }

    override fun stopPreview() {
        // Ends the screen with any shared-element return transition.
        supportFinishAfterTransition()
    }

    /**
     * super is not called, so the back key only reaches resumeRecord on whichever fragment exists
     * and is not hidden, and does not close the activity here.
     */
    override fun onBackPressed() {
        if (songFragment?.isHidden != true) {
            (songFragment as? RecordToolsView)?.resumeRecord()
        }
        if (captureFragment?.isHidden != true) {
            (captureFragment as? RecordToolsView)?.resumeRecord()
        }
    }

    override fun getSurfaceView(): STSurfaceView {
        return svCameraPreview
    }

    override fun setRecordingEnabled(enabled: Boolean) {
        if (enabled) hideModeSwitcher() else updateModeSwitcherVisibility()
    }

    override fun getPageName(): String {
        return "mix_record"
    }

    fun getPageProperties(): Map<String, Any?> {
        // Reads the bgm extra again from the current intent, so the song id is reported even after
        // the fragment has been created.
        var param = intent.getParcelableExtra<CaptureAudioModel>("key_bgm_model")
        return if (param == null) {
            emptyMap()
        } else {
            ArrayMap<String, Any?>().apply {
                put("song_id", param.id)
            }
        }
    }

    override fun handleIntent(intent: Intent?) {
        // The given intent becomes the RESULT_OK data returned to the caller before the screen
        // closes.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun forceHideModeSwitcher() {
        hideModeSwitcher = true
        hideModeSwitcher()
    }

    private fun isHideModeSwitcher(): Boolean {
        return hideModeSwitcher
    }
}

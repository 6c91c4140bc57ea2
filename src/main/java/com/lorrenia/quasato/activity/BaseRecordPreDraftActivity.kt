/*
 * Screen shown after a recording is saved as a draft. It is started through startWithCaptureInfo
 * for video captures or startWithSongInfo for song recordings, and each puts at most one
 * parcelable extra on the intent. onCreate reads the extras into captureInfo and songRecordInfo,
 * logs a show event, sizes and loads the cover preview, and labels the restart button. Every later
 * step branches on which of those two fields is non-null. Close and view-drafts simply finish,
 * with view-drafts opening the drafts list first. Restart relaunches MixRecordActivity, rebuilding
 * its extras from the stored info. buildDraftParams tags every logged event as "record" when song
 * info exists and as "video" otherwise.
 */
package com.lorrenia.quasato.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.bumptech.glide.request.RequestOptions
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.view.AspectFrameLayout
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.recorderinterfacelib.model.SongRecordInfo
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.event.DuetSourceEvent
import com.lorrenia.quasato.mixrecord.ui.MixRecordActivity
import com.lorrenia.quasato.util.ProfileNavigator

class BaseRecordPreDraftActivity: BaseActivity() {

    private val ivClose: ImageView by bindView(R.id.iv_close)
    private val ivCover: ImageView by bindView(R.id.iv_cover)
    private val tvRestart: TextView by bindView(R.id.tv_restart)
    private val lytCover: CardView by bindView(R.id.v_card)
    private val llDraft: LinearLayout by bindView(R.id.ll_enter_draft)
    private val lytInner: AspectFrameLayout by bindView(R.id.lyt_inner)

    /**
     * Set once in initData from the intent extras; both stay null if the activity was started
     * without info, and then no preview loads and restart does nothing.
     */
    private var captureInfo: CaptureInfo? = null
    private var songRecordInfo: SongRecordInfo? = null

    fun initWindowStyle() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.baserecord_fragment_pre_draft)
        // Scale-in animation for this screen; 0 means the previous screen gets no exit animation.
        overridePendingTransition(R.anim.pre_draft_scale_in, 0)
        setupNavigationBar()
        initData()

    }

    private fun initData() {
        // Either may be missing, because each starter adds its extra only when the argument is
        // non-null.
        captureInfo = intent?.getParcelableExtra(DRAFT_CAPTURE_INFO)
        songRecordInfo = intent?.getParcelableExtra(DRAFT_SONG_INFO)
        // Runs after both fields are read so that draft_type reflects the loaded data.
        reportDraftResult()
        // Each loader does nothing when its info is null; if both were set, the song loader runs
        // last and its ratio and cover win.
        loadPreview()
        loadSongPreview()
        if (captureInfo != null) {
            tvRestart.text = ResourceUtils.getString(R.string.baserecord_shoot_again)
        } else {
            tvRestart.text = ResourceUtils.getString(R.string.baserecord_sing_again)
        }
        setupClickListeners()
    }

    private fun setupClickListeners() {
        ivClose.setOnClickListener {
            EventLogger.getInstance().logClick(PAGE_DRAFT_RESULT, "close", null, buildDraftParams())
            finish() }
        llDraft.setOnClickListener {
            EventLogger.getInstance().logClick(PAGE_DRAFT_RESULT, "check_draft", null, buildDraftParams())
            ProfileNavigator.openDrafts(this)
            finish()
        }
        tvRestart.setOnClickListener {
            // Logs "sing" whenever song info is present and "shoot_again" otherwise, while the
            // launch below checks captureInfo first.
            EventLogger.getInstance().logClick(PAGE_DRAFT_RESULT, if (songRecordInfo == null) "shoot_again" else "sing", null, buildDraftParams())
            if (captureInfo != null) {
                launchCaptureRecord()
            } else if (songRecordInfo != null) {
                launchSongRecord()
            }
        }
    }

    companion object {
        private const val DRAFT_CAPTURE_INFO = "draft_capture_info"
        private const val DRAFT_SONG_INFO = "draft_song_info"
        private const val PAGE_DRAFT_RESULT = "draft_result"

        /**
         * A null captureInfo still starts the screen, but with no extras.
         */
        fun startWithCaptureInfo(context: Context?, captureInfo: CaptureInfo?) {
            val intent = Intent(context, BaseRecordPreDraftActivity::class.java)
            captureInfo?.run { intent.putExtra(DRAFT_CAPTURE_INFO, this) }
            context?.startActivity(intent)
        }

        fun startWithSongInfo(context: Context?, songRecordInfo: SongRecordInfo?) {
            val intent = Intent(context, BaseRecordPreDraftActivity::class.java)
            songRecordInfo?.run { intent.putExtra(DRAFT_SONG_INFO, this) }
            context?.startActivity(intent)
        }
    }

    /**
     * Posts the capture source to DuetSourceEvent before launching, then passes only the extras
     * that have data; all mode values are sent as strings.
     */
    private fun launchCaptureRecord() {
        captureInfo?.let {
            it.captureSource?.let { DuetSourceEvent.post(it) }
            val intent = Intent(this, MixRecordActivity::class.java)
            // BGM is passed only when its file path is non-empty.
            if (!it.videoInfo.audioBGM?.path.isNullOrEmpty()) {
                intent.putExtra("key_bgm_model", it.videoInfo.audioBGM as Parcelable?)
            }
            if (it.promoteId != null) {
                intent.putExtra("promotion_id", it.promoteId)
            }
            // Group captures also get mode "6".
            if (it.videoInfo.groupInfo != null) {
                intent.putExtra("capture_group_model", it.videoInfo.groupInfo as Parcelable?)
                intent.putExtra("mode", 6.toString())
            }
            // The capture path uses "0", while launchSongRecord passes "1" to the launcher.
            intent.putExtra("mix_record_type", 0.toString())
            startActivity(intent)
            finish()
        }
    }

    private fun launchSongRecord() {
        songRecordInfo?.let { info ->
            info.logRecordParams?.let {
                // Missing logging fields are posted as empty strings.
                DuetSourceEvent.post(it.entrance ?: "", it.rInfo ?: "", it.duetSource?:"")
            }
            // Copies the media type string onto mediaInfo so the recorder receives it; this is
            // skipped when mediaInfo is null.
            info.mediaInfo?.mediaType = songRecordInfo?.mediaTypeString
            MixRecordActivity.Launcher.start(this, 1.toString(), info.mediaInfo)
            finish()
        }
    }

    private fun loadPreview() {
        captureInfo?.run {
            videoInfo?.run {
                // Prefers the cover picture's output path and falls back to the original video
                // file when it is null or empty.
                val url = if (!coverInfo?.pictureItemInfo?.outputPath.isNullOrEmpty()) {
                    coverInfo?.pictureItemInfo?.outputPath
                } else {
                    originVideoOutputFilePath
                }
                // Example: 1080x1920 output gives 9:16, while a width or height of 0 gives 5:7.
                if (outputVideoWidth != 0 && outputVideoHeight != 0) {
                    lytInner.setAspectRatio(9f / 16f)
                } else {
                    lytInner.setAspectRatio(5f / 7f)
                }
                // frame at 0 µs: the first video frame is shown when there is no cover picture
                ImageLoader2.with(this@BaseRecordPreDraftActivity).load(url).centerCrop().apply(RequestOptions().frame(0L)).placeholder(R.drawable.song_place_holder).error(R.drawable.song_place_holder).into(ivCover)
            }
        }
    }

    private fun loadSongPreview() {
        songRecordInfo?.run {
            // Video ratio 1 or 3 and audio-only drafts all get a 240dp-high square; any other
            // video ratio, for example 2, gets 9:16.
            if (isVideoRecordType() && this.videoInfo?.ratio == 1) {
                lytInner.layoutParams.height = ResourceUtils.dpToPx(240)
                lytInner.setAspectRatio(1f)
            }else if (isVideoRecordType() && this.videoInfo?.ratio == 3) {
                lytInner.layoutParams.height = ResourceUtils.dpToPx(240)
                lytInner.setAspectRatio(1f)
            } else if (isVideoRecordType()) {
                lytInner.setAspectRatio(9f / 16f)
            } else {
                lytInner.layoutParams.height = ResourceUtils.dpToPx(240)
                lytInner.setAspectRatio(1f)
            }
            // Song drafts use the vocal track's cover image, loaded without centerCrop.
            val url = this.audioInfo.audioVocal?.coverUrl
            ImageLoader2.with(this@BaseRecordPreDraftActivity).load(url).placeholder(R.drawable.song_place_holder).error(R.drawable.song_place_holder).into(ivCover)
        }
    }

    private fun setupNavigationBar() {
        // A status bar height of 0 switches the window to fullscreen.
        if (ScreenUtils.getStatusBarHeight() == 0) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        if (ScreenUtils.hasNavigationBar(this)) {
            // Exceptions and Errors from these window calls are logged rather than allowed to
            // crash the screen.
            try {
                // navigationBarColor requires API 21 and navigationBarDividerColor requires API
                // 28.
                if (Build.VERSION.SDK_INT >= 21) {
                    window.navigationBarColor = ResourceUtils.getColor(R.color.black)
                }
                if (Build.VERSION.SDK_INT >= 28) {
                    window.navigationBarDividerColor = ResourceUtils.getColor(R.color.black)
                }
            } catch (e: java.lang.Exception) {
                Logger.error("set navigationBarColor or navigationBarDividerColor exception", e)
            } catch (er: java.lang.Error) {
                Logger.error("set navigationBarColor or navigationBarDividerColor exception", er)
            }
        }
    }

    private fun reportDraftResult() {
        EventLogger.getInstance().logShow(PAGE_DRAFT_RESULT, null, null, buildDraftParams())
    }

    private fun buildDraftParams(): Map<String, Any> = mapOf(
        "draft_type" to if (songRecordInfo == null) "video" else "record"
    )
}

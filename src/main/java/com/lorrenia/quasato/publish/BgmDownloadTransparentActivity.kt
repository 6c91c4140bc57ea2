/*
 * Runs as an invisible screen that turns a recording or video post into a background-audio model
 * for the capture flow. Intent extras are stored in loadDetail before the presenter request. The
 * presenter later answers through showMatchedItem and showRecordingDetail. The download callbacks
 * build a CaptureAudioModel from the downloaded paths. If the requested clip window passes
 * checkClipLength, the model keeps that window and opens MixRecordActivity; otherwise it gets a
 * 0–15 s window and opens the trimmer. A successful download or a download error finishes this
 * activity.
 */
package com.lorrenia.quasato.publish

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MotionEvent
import android.view.WindowManager
import com.quasato.lorrenia.capturefacade.CaptureCallback
import com.quasato.lorrenia.capturefacade.CaptureFacade
import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel
import com.quasato.lorrenia.capturelib.capture.state.CapturePropsHolder
import com.quasato.lorrenia.capturelib.recordingtrimmer.TrimmerRecordingActivity
import com.lorrenia.common.view.dialog.LoadingDialog
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.HttpClient
import com.lorrenia.quasato.contentclassify.bgm.bean.RecordingVideoDetailResponseModel
import com.lorrenia.quasato.general.db.props.PropsDBModel
import com.lorrenia.quasato.general.event.IntWrapper
import com.lorrenia.quasato.lofter.post.PostActivityFinisher
import com.lorrenia.quasato.mixrecord.ui.MixRecordActivity
import com.lorrenia.quasato.publish.bgm.BgmVideoDetailPresenter
import com.lorrenia.quasato.publish.bgm.BgmVideoDetailView
import com.lorrenia.quasato.utils.MediaTypeUtils

class BgmDownloadTransparentActivity : BaseMvpActivity<BgmVideoDetailPresenter, BgmVideoDetailView>(), BgmVideoDetailView {

    /**
     * Set by the presenter through showMatchedItem; when non-null it is re-posted as a sticky
     * CapturePropsHolder before the next screen opens, so that screen can pick it up.
     */
    private var prop: PropsDBModel? = null
    /**
     * Clip bounds arrive as text from the intent and are parsed on each use; they are compared
     * with durations in milliseconds.
     */
    private var bgmStartTime: String? = null
    private var bgmEndTime: String? = null
    private var promotionId: String? = null
    private var hideModeSwitcher: String? = null
    private var loadingDialog: LoadingDialog? = null
    private val mHttpClient: HttpClient by lazy {
        QuasaToApplication.getApplicationComponent().api
    }

    override fun createPresenter(): BgmVideoDetailPresenter {
        return BgmVideoDetailPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window takes no focus and no touches, and touches pass through to whatever lies
        // behind it.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        )
        val uri = intent.getStringExtra("key_url")
        loadDetail(uri)
    }

    /**
     * Null or non-numeric text yields 0, e.g. null → 0 and "abc" → 0, so a bad start simply means
     * the clip starts at the beginning.
     */
    private fun parseBgmStartTime(): Long {
        return try {
            bgmStartTime?.toLong() ?: 0L
        } catch (e: Exception) {
            0
        }
    }

    /**
     * A bad or missing end parses to 0, which fails the bgmEnd <= 0 test in checkClipLength and
     * sends the model to the trimmer path.
     */
    private fun parseBgmEndTime(): Long {
        return try {
            bgmEndTime?.toLong() ?: 0L
        } catch (e: Exception) {
            0
        }
    }

    override fun showLoading() {
        // A new dialog is built on each call; it is not cancelable, so back cannot dismiss it
        // while loading.
        loadingDialog = LoadingDialog(this)
        loadingDialog?.setCancelable(false)
        loadingDialog?.show()
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /**
     * The finish flag lets the presenter close this invisible activity after reporting an error.
     */
    override fun showMessage(msg: String, finish: Boolean) {
        showToast(msg)
        if (finish) {
            finish()
        }
    }

    override fun showRecordingDetail(model: RecordingVideoDetailResponseModel) {
        // Only the "record" and "video" tweet types start a download; a null bean or any other
        // type leaves the activity open with nothing launched.
        model.tweetBean?.let { tweetBean ->
            val id = tweetBean.tweetId
            if (tweetBean.tweetType == "record") {
                tweetBean.recoding?.let {
                    // The order of the URLs fixes the order of the returned paths: paths[0] is the
                    // audio and paths[1], if present, the lyric file; a missing URL becomes "".
                    val urls = listOf(
                        it.recording.bgmUrl ?: "",
                        it.song.lyric_url ?: ""
                    )
                    // For hook-type media the trim offset comes from the song's hookStart; other
                    // media start at 0.
                    val trimTime = if (MediaTypeUtils.isHookType(it.recording.media_type)) {
                        it.song.hookStart.toLong()
                    } else {
                        0L
                    }
                    val callback = object : CaptureCallback {
                        // Guards against repeated onSuccess calls, so only one follow-up screen is
                        // launched.
                        private var handled = false
                        override fun onSuccess(paths: List<String>) {
                            if (handled) return
                            handled = true
                            val captureModel = CaptureAudioModel(paths[0]).apply {
                                // A null tweet id becomes 0.
                                this@apply.id = id?.toLong() ?: 0
                                name = it.songName
                                author = it.user?.stageName
                                // Converts the duration to milliseconds to match the clip bounds,
                                // e.g. 45 → 45000.
                                duration = it.recording.duration * 1000L
                                it.song.id?.let { songId ->
                                    subId = songId.toLong()
                                }
                                lyricPath = paths.getOrNull(1)
                                coverUrl = it.recording.cover_image
                                isVideoFile = it.isVideo
                                this.trimStartTime = trimTime
                            }

                            captureModel.idBusinessType = 0
                            // A valid requested window is kept and goes straight to mix recording;
                            // otherwise a default 0–15000 ms window is set and the trimmer opens
                            // so the user can choose.
                            if (checkClipLength(captureModel.duration)) {
                                captureModel.startTime = parseBgmStartTime()
                                captureModel.endTime = parseBgmEndTime()
                                prop?.let { currentProp ->
                                    RxBus.getInstance().postSticky(CapturePropsHolder(currentProp))
                                }
                                RxBus.getInstance().post(IntWrapper(10))
                                openMixRecord(captureModel)
                            } else {
                                captureModel.startTime = 0L
                                captureModel.endTime = 15 * 1000L
                                prop?.let { currentProp ->
                                    RxBus.getInstance().postSticky(CapturePropsHolder(currentProp))
                                }
                                RxBus.getInstance().post(IntWrapper(10))
                                TrimmerRecordingActivity.launch(this@BgmDownloadTransparentActivity, captureModel, true, promotionId)
                            }
                            // Closes this activity after either launch, so it never stays behind
                            // the next screen.
                            finish()
                        }

                        // A failed download shows a toast and closes the activity.
                        override fun onError(msg: String) {
                            // The callback's message is ignored; a fixed resource string is shown
                            // instead.
                            showToast(ResourceUtils.getString(R.string.capture_download_failed))
                            finish()
                        }
                    }
                    (
                        CaptureFacade.createDownloadDialog(id, urls, callback)
                            ?.let {
                                // The facade may return null, in which case nothing is shown and
                                // this activity stays open.
                                it.showAllowingStateLoss(supportFragmentManager, it.tag)
                            }
                        )
                }
            } else if (tweetBean.tweetType == "video") {
                // Only the first video is used; a null or empty list does nothing.
                tweetBean.videos?.getOrNull(0)?.let { videoBean ->
                    val urls = listOf(
                        videoBean.bgmUrl ?: ""
                    )
                    val callback = object : CaptureCallback {
                        private var handled = false
                        override fun onSuccess(paths: List<String>) {
                            if (handled) return
                            handled = true
                            val model = CaptureAudioModel(paths[0]).apply {
                                this@apply.id = id?.toLong() ?: 0
                                // Videos carry no song name, so a generic resource string is used
                                // as the name.
                                name = ResourceUtils.getString(R.string.detail_bgm_desc_without_name)
                                author = tweetBean.user?.stageName
                                // A null duration keeps the model's default duration, which then
                                // feeds checkClipLength.
                                videoBean.duration?.let {
                                    duration = it * 1000L
                                }
                                coverUrl = videoBean.coverUrl
                                isVideoFile = true
                            }
                            model.idBusinessType = 0

                            // Unlike the record branch, the prop is posted once here, before the
                            // branch.
                            val checkClipLength = checkClipLength(model.duration)
                            prop?.let { currentProp ->
                                RxBus.getInstance().postSticky(CapturePropsHolder(currentProp))
                            }

                            if (checkClipLength) {
                                model.startTime = parseBgmStartTime()
                                model.endTime = parseBgmEndTime()
                                RxBus.getInstance().post(IntWrapper(10))
                                openMixRecord(model)
                            } else {
                                model.startTime = 0L
                                model.endTime = 15 * 1000L
                                RxBus.getInstance().post(IntWrapper(10))
                                TrimmerRecordingActivity.launch(this@BgmDownloadTransparentActivity, model, true, promotionId)
                            }
                            finish()
                        }

                        override fun onError(msg: String) {
                            showToast(ResourceUtils.getString(R.string.capture_download_failed))
                            finish()
                        }
                    }
                    CaptureFacade.createDownloadDialog(id, urls, callback)
                        ?.let {
                            it.showAllowingStateLoss(supportFragmentManager, it.tag)
                        }
                }
            }
        }
    }

    /**
     * The prop must arrive before the download succeeds to be forwarded to the next screen.
     */
    override fun showMatchedItem(prop: PropsDBModel) {
        this.prop = prop
    }

    /**
     * Posts the prop as sticky, closes the activities tracked by PostActivityFinisher, then starts
     * MixRecordActivity with the model and the promotion and mode-switcher extras.
     */
    private fun openMixRecord(audio: CaptureAudioModel) {
        prop?.let { RxBus.getInstance().postSticky(CapturePropsHolder(it)) }
        PostActivityFinisher.finishPostActivities()
        startActivity(Intent(this, MixRecordActivity::class.java).apply {
            putExtra("key_bgm_model", audio as Parcelable)
            putExtra("promotion_id", promotionId)
            putExtra("hide_mode_switcher", hideModeSwitcher)
        })
    }

    /**
     * 检查选择的截取长度是否在允许的范围内
     */
    private fun checkClipLength(songDuration: Long): Boolean {
        // Example: start 2000, end 20000, song 60000 gives length 18000, inside 5000..30000, so
        // true; start 0, end 3000 gives 3000 < 5000, so false.
        val bgmStart = parseBgmStartTime()
        val bgmEnd = parseBgmEndTime()
        if (bgmStart < 0 || bgmEnd <= 0) {
            return false
        }
        if (bgmStart > bgmEnd) {
            return false
        }
        if (bgmEnd > songDuration) {
            return false
        }
        val length = bgmEnd - bgmStart
        if (length > 30000) {
            return false
        }
        if (length < 5000) {
            return false
        }
        return true
    }

    /**
     * Stores the extras in fields before the request, because the download callbacks read them
     * later; the presenter receives only sm_id and prop_id.
     */
    private fun loadDetail(songUrl: String) {
        val id = intent.getStringExtra("sm_id")
        val propId = intent.getStringExtra("prop_id")
        bgmStartTime = intent.getStringExtra("bgm_start_time")
        bgmEndTime = intent.getStringExtra("bgm_end_time")
        promotionId = intent.getStringExtra("promotion_id")
        hideModeSwitcher = intent.getStringExtra("hide_mode_switcher")
        (presenter as BgmVideoDetailPresenter).loadBgmVideoDetail(id, propId)
    }

    /**
     * Any touch that reaches this activity closes it and is consumed.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // disable touching on this transparent activity
        finish()
        return true
    }

    override fun getCurrentPageName(): String {
        return ""
    }

    fun getSubPageName(): String {
        return ""
    }
}

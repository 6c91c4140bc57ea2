/*
 * Hosts the editing screen for one capture. The intent extras decide whether a video or an audio
 * edit fragment is built, and that fragment is placed in the container with this activity as its
 * callback. From then on the fragment drives the page through the callback methods: they show or
 * hide a loading dialog, close the page, or open the publish and post screens, with a login check
 * first for video. Extras are read, and the fragment built, before super.onCreate runs, so
 * showEditFragment can rely on it. OK results for request codes 999, 1000 and 1001 go to the video
 * fragment.
 */
package com.quasato.lorrenia.capturelib.previewandedit.ui

import android.app.Activity
import android.content.Intent
import android.view.WindowManager
import androidx.collection.ArrayMap
import com.quavarex.swipeback.SwipeBackManager
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.quasato.lorrenia.capturelib.R
import com.quasato.lorrenia.capturelib.previewandedit.callback.EditPageCallback
import com.lorrenia.baserecord.callback.RecordActionListener
import com.lorrenia.common.view.STProgress
import com.lorrenia.framework.App
import com.lorrenia.framework.cache.DiskCacheManager
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.route.SongNavigator
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.general.event.IntWrapper
import com.lorrenia.quasato.general.publish.SendBindHelper
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import io.reactivex.functions.Consumer

class CaptureEditActivity : BaseActivity(),
    EditPageCallback,
    RecordActionListener {

    private var videoEditFragment: VideoEditFragment? = null
    private var audioEditFragment: AudioEditFragment? = null

    private var captureInfo: CaptureInfo? = null
    /**
     * Read from the intent and handed only to the audio fragment.
     */
    private var isStartForResult = false
    /**
     * Created on first use, so a call to onRetry before any onPrepared builds the dialog only to
     * dismiss it.
     */
    private val mLoading by lazy {
        STProgress(this)
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        // With no capture info, this already asks the page to finish, but onCreate still runs to
        // the end.
        readIntentExtras()
        super.onCreate(savedInstanceState)
        // Full screen is requested only when no notch height is reported; notched screens keep
        // their status bar.
        if (ScreenUtils.getNotchHeight() == 0) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        if (ScreenUtils.hasNavigationBar(this)) {
            // Both Exception and Error are caught, so a failure to colour the navigation bar is
            // only logged and never stops onCreate.
            try {
                // navigationBarColor needs API 21 and navigationBarDividerColor needs API 28,
                // hence the two separate checks.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    window.navigationBarColor = ResourceUtils.getColor(R.color.black)
                }
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                    window.navigationBarDividerColor = ResourceUtils.getColor(R.color.black)
                }
            } catch (e: Exception) {
                Logger.error("set navigationBarColor or navigationBarDividerColor exception", e)
            } catch (e: Error) {
                Logger.error("set navigationBarColor or navigationBarDividerColor exception", e)
            }
        }
        setContentView(R.layout.capturelib_activity_edit)
        RxBus.getInstance().post(IntWrapper(4))
        // Must come after setContentView, because the fragment is placed into a container from
        // that layout.
        showEditFragment()
        // Paired with SendBindHelper.unbind in onDestroy.
        SendBindHelper.bind(this)
    }

    override fun onPostCreate(savedInstanceState: android.os.Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Swipe-back is attached in onPostCreate, once the content view has been set.
        SwipeBackManager.getInstance().attach(this, false)
    }

    private fun readIntentExtras() {
        captureSource = intent.getStringExtra("capture_source")
        captureInfo = intent.getParcelableExtra<CaptureInfo?>("extra_capture_info")
        isStartForResult = intent.getBooleanExtra("key_is_start_for_result", false)
        val topicName = intent?.getStringExtra("topic_name")
        // A missing capture finishes the page, and the let below is skipped, so neither fragment
        // exists.
        if (captureInfo == null) {
            onActivityReady()
        }
        // Type 1 builds the video fragment with source and topic name, and type 2 builds the audio
        // fragment. Any other type leaves both null, and showEditFragment then finishes the page.
        this.captureInfo?.let { captureInfo ->
            if (captureInfo.type == 1) {
                videoEditFragment = VideoEditFragment.newInstance(captureInfo, captureSource, topicName)
            } else if (captureInfo.type == 2) {
                audioEditFragment = AudioEditFragment.newInstance(captureInfo, isStartForResult)
            }
        }
    }

    private fun showEditFragment() {
        // With no capture info, nothing is shown, because onActivityReady has already been called.
        this.captureInfo?.let { capture ->
            when (capture.type) {
                1 -> {
                    videoEditFragment?.let { hiFragment ->
                        supportFragmentManager.beginTransaction().replace(R.id.fl_container_capturelib_activity_edit, hiFragment).commit()
                        // commit() only schedules the transaction, so the callback is set before
                        // the fragment is actually added.
                        hiFragment.setEditPageCallback(this)
                    }
                }
                2 -> {
                    audioEditFragment?.let { hiFragment ->
                        supportFragmentManager.beginTransaction().replace(R.id.fl_container_capturelib_activity_edit, hiFragment).commit()
                        hiFragment.setEditPageCallback(this)
                    }
                }
                else -> finish()
            }
        }
    }

    // Back handling is left to the edit fragments.
    override fun onBackPressed() {
        // At most one fragment is ever created, so back reaches whichever exists.
        // super.onBackPressed is never called, so back alone never closes this activity.
        videoEditFragment?.handleBackPressed()
        audioEditFragment?.handleBackPressed()
    }

    /**
     * Callbacks are cleared first, so the fragment can no longer call into the activity while it
     * finishes.
     */
    override fun onActivityReady() {
        videoEditFragment?.setEditPageCallback(null)
        audioEditFragment?.setEditPageCallback(null)
        supportFinishAfterTransition()
    }

    /**
     * A null capture is ignored and the page stays open.
     */
    override fun onCaptureInfoReady(info: CaptureInfo?) {
        val captureInfo = info
        if (captureInfo != null) {
            publishCapture(captureInfo)
        }
    }

    override fun onVideoPathChanged(publishType: String) {
    }

    override fun onDataReset() {
    }

    /**
     * Type 1 publishing opens only when the login request emits true. Every other type goes
     * straight to the generic publish screen without a login check.
     */
    private fun publishCapture(info: CaptureInfo) {
        if (info.type == 1) {
            LoginStatusHelper(this)
                .requestLogin(false, UserLoginConfig.postTip)
                .subscribe(Consumer<Boolean> {
                    if (it) {
                        SongNavigator.toVideoPublish(this, info)
                    }
                })
        } else {
            SongNavigator.toPublish(this, info)
        }
    }

    /**
     * Returns the given intent to the caller as an OK result and closes the page.
     */
    override fun handleIntent(intent: Intent) {
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Request code 1000 brings the result back through onActivityResult.
     */
    override fun onEditFinished() {
        SongNavigator.toEditRecordVideo(this, 1000)
    }

    /**
     * Request code 1001 brings the result back through onActivityResult.
     */
    override fun onExit() {
        SongNavigator.toEditRecordAudio(this, 1001)
    }

    /**
     * Opens the post screen only after the login request emits true.
     */
    override fun onCaptureInfoChanged(captureInfo: CaptureInfo) {
        LoginStatusHelper(this)
            .requestLogin(false, UserLoginConfig.defaultTip)
            .subscribe(Consumer<Boolean> {
                if (it) {
                    SongNavigator.toCapturePost(this, captureInfo)
                }
            })
    }

    override fun onPrepared() {
        mLoading.show(false, false)
    }

    override fun onRetry() {
        mLoading.dismiss()
    }

    override fun onRelease() {
        finish()
    }

    /**
     * Uses the active fragment's sub-page name when it has one. Otherwise, and for audio too, the
     * name falls back to "video_edit".
     */
    override fun getPageName(): String {
        return when (this.captureInfo?.type) {
            1 -> {
                videoEditFragment?.getSubPageName() ?: "video_edit"
            }
            2 -> {
                audioEditFragment?.getSubPageName() ?: "video_edit"
            }
            else -> "video_edit"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are dropped before any routing.
        if (resultCode != Activity.RESULT_OK) return
        // Code 999 is the one VideoCoverActivity.launch uses. All three codes are forwarded to the
        // video fragment only.
        if (requestCode == 999) {
            videoEditFragment?.onActivityResult(requestCode, resultCode, data)
        } else if (requestCode == 1000) {
            videoEditFragment?.onActivityResult(requestCode, resultCode, data)
        } else if (requestCode == 1001) {
            videoEditFragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    private var captureSource: String? = null

    /**
     * Re-reads the capture from the intent instead of the field, and adds song_id only for a type
     * 1 capture whose background music has an id. The map from super is extended when present;
     * otherwise a new ArrayMap is used.
     */
    override fun getPageOpenRecordParams(): MutableMap<String, Any?>? {
        val capture = this.intent.getParcelableExtra<CaptureInfo>("extra_capture_info")
        return (super.getPageOpenRecordParams() ?: ArrayMap<String, Any?>()).apply {
            put("capture_source", captureSource)
            if (capture != null && capture.type == 1) {
                val audioBGM = capture.videoInfo.audioBGM
                audioBGM?.id?.let {
                    put("song_id", it)
                }
            }
        }
    }

    override fun onDestroy() {
        // Overwrites the cached value under key_capture_post each time this page is destroyed.
        DiskCacheManager.getInstance().put(App.INSTANCE, "key_capture_post", "")
        SendBindHelper.unbind(this)
        super.onDestroy()
    }

    companion object
}

/*
 * Hosts the capture screen as a full-screen activity that reads its launch extras, builds a
 * CaptureFragment from them and puts it in the container. On creation it takes a one-time sticky
 * CapturePropsHolder from the bus as a draft model and removes the event, so a later launch does
 * not see it. As the fragment's RecordEngineCallback it supplies no surface of its own, finishes
 * itself when the fragment stops preview, and returns the edit page's result intent to its caller.
 * Back presses go to the fragment, so the activity closes only through the fragment's exit or
 * result paths.
 */
package com.quasato.lorrenia.capturelib.capture.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.collection.ArrayMap
import com.quavarex.swipeback.SwipeBackManager
import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel
import com.quasato.lorrenia.capturelib.R
import com.quasato.lorrenia.capturelib.capture.state.CapturePropsHolder
import com.lorrenia.baserecord.BaseRecordManager
import com.lorrenia.baserecord.callback.RecordEngineCallback
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.general.db.props.PropsDBModel
import com.lorrenia.quasato.general.event.DuetSourceEvent
import com.lorrenia.quasato.general.event.IntWrapper
import com.lorrenia.stvideosdk.core.surface.STSurfaceView

class CaptureActivity : BaseActivity(), RecordEngineCallback {

    companion object {

    }

    /**
     * Loaded from DuetSourceEvent in onCreate; its entrance is passed to the fragment as the
     * capture source and added to the page-open log parameters.
     */
    private var captureConfig: DuetSourceEvent? = null
    private var captureFragment: CaptureFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Full screen is requested before setContentView, so the first layout is already drawn
        // without the status bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.capturelib_activity_capture)
        RxBus.getInstance().post(IntWrapper(7))
        var props: PropsDBModel? = null
        // The subscription is disposed straight away, so props is filled only if the sticky event
        // is delivered during the subscribe call itself.
        RxBus.getInstance().toObservableSticky(CapturePropsHolder::class.java).subscribe { props = it.prop }.dispose()

        // Removing the sticky event makes the draft a one-time hand-over; the next capture launch
        // starts without it.
        RxBus.getInstance().removeStickyEvent(CapturePropsHolder::class.java)
        captureConfig = DuetSourceEvent.fetch()

        // Any failure in parsing the extras or building the fragment, such as a non-numeric mode
        // string, is logged and the activity finishes.
        try {
            // The mode arrives as a string. Without the extra it is "2", which
            // CaptureFragment.initRecordMode then turns into mode 3.
            val mode: Int = (intent.getStringExtra("mode") ?: "2").toInt()
            val album: Boolean = (intent.getStringExtra("album") ?: "true").toBoolean()
            val requestCode = intent.getStringExtra("key_request_code")
            // A non-empty request code is passed as the fragment's isStartForResult flag, so the
            // edit page is opened for a result that comes back through handleIntent.
            val noPriview = requestCode?.isNotEmpty() ?: false

            // The props id extra is a string too; without it 0 is used.
            val techniqueId = (intent.getStringExtra("key_props_id") ?: "0").toLong()
            val bgm: CaptureAudioModel? = intent.getParcelableExtra("key_bgm_model")
            val tagId = intent.getStringExtra("hashTagId")
            // The hashtag id is stored before the fragment is built, and a missing extra passes
            // null.
            BaseRecordManager.setHashTagId(tagId)
            // No group model and no controller are passed; the mode, album flag and music come
            // from the extras parsed above.
            val fragment = CaptureFragment.newInstance(
                mode,
                album,
                noPriview,
                bgm,
                null,
                techniqueId,
                pageName,
                sourceName,
                null,
                captureConfig?.entrance,
                intent.getStringExtra("promotion_id")
            )
            // The draft is prepared before it is handed to the fragment, which shows it once the
            // camera permission is granted.
            props?.prepare()
            // Set before the transaction commits, so the fragment's initSurfaceView can already
            // ask this activity for a surface.
            fragment.setRecordToolsView(this)
            fragment.setDraftModel(props)
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
            captureFragment = fragment

        } catch (e: Exception) {
            Logger.e("Please put a right mode extra string", e)
            finish()
        }
    }

    /**
     * Left empty: the fragment calls this when it shows or removes its permission screen, and the
     * activity has nothing to change.
     */
    override fun setRecordingEnabled(enabled: Boolean) {}

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Swipe-back is attached in onPostCreate, after the content view and fragment transaction
        // from onCreate are in place.
        SwipeBackManager.getInstance().attach(this, false)
    }

    override fun onBackPressed() {
        // super is not called, so the system back action never finishes the activity directly; the
        // fragment decides between closing panels, confirming and exiting.
        captureFragment?.onBackPressed()
    }


    /**
     * Returning null makes CaptureFragment use its own inner surface view.
     */
    override fun getSurfaceView(): STSurfaceView? {
        return null
    }


    /**
     * Called from the fragment's exit path. The fragment's reference back to this activity is
     * cleared before the finish transition starts.
     */
    override fun stopPreview() {
        captureFragment?.setRecordToolsView(null)
        supportFinishAfterTransition()
    }

    /**
     * Receives the edit page's result data and passes it back to the caller of this activity as
     * RESULT_OK.
     */
    override fun handleIntent(intent: Intent?) {
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Starts from the base parameters, or from a new ArrayMap when those are null, and adds the
     * capture source plus the song id when a music model was passed in.
     */
    override fun getPageOpenRecordParams(): MutableMap<String, Any?>? {
        val audioModel = intent.getParcelableExtra<CaptureAudioModel>("key_bgm_model")
        return (super.getPageOpenRecordParams() ?: ArrayMap<String, Any?>()).apply {
            put("capture_source", captureConfig?.entrance)
            if (audioModel != null) {
                put("song_id", audioModel.id)
            }
        }
    }
}

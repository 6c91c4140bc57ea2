/*
 * Shows a full-screen playback preview of the capture passed in the intent. A preview fragment is
 * placed in the container and given this activity as its listener. It then reports the total
 * length and the current position, which are mirrored on the section progress bar. A missing
 * capture triggers back handling right away, so no fragment is created, and the back icon also
 * leads to onBackPressed.
 */
package com.quasato.lorrenia.capturelib.previewandedit.ui

import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.quavarex.swipeback.SwipeBackManager
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.quasato.lorrenia.capturelib.R
import com.lorrenia.baserecord.view.SectionProgressBar
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.ext.bindView

class CapturePreviewActivity : BaseActivity(),
    View.OnClickListener,
    PreviewFragment.PreviewFragmentListener {

    private var previewFragment: PreviewFragment? = null
    private var captureInfo: CaptureInfo? = null
    private val ivBack: ImageView by bindView(R.id.iv_back_capturelib_activity_preview)
    private val spbProgress: SectionProgressBar by bindView(R.id.spb_progress_capturelib_activity_preview)

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        this.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.capturelib_activity_preview)
        // Runs after setContentView, because setupPreview places the fragment into the layout's
        // container and binds the back icon.
        readCaptureInfo()
        setupPreview()
    }

    override fun onPostCreate(savedInstanceState: android.os.Bundle?) {
        super.onPostCreate(savedInstanceState)
        SwipeBackManager.getInstance().attach(this, false)
    }

    private fun readCaptureInfo() {
        this.captureInfo = intent.getParcelableExtra("extra_capture_info")
        // With no capture, back handling starts, and setupPreview then skips creating the
        // fragment.
        if (captureInfo == null){
            onBackPressed()
        }
    }

    private fun setupPreview() {
        captureInfo?.let {
            val previewFragment = PreviewFragment.newInstance(it)
            supportFragmentManager.beginTransaction().replace(R.id.fl_preview_container_capturelib_activity_preview, previewFragment).commit()
            // The listener is set right after commit(), which only schedules the add, so it is in
            // place before the fragment reports any progress.
            previewFragment.setPreviewFragmentListener(this@CapturePreviewActivity)
            this.previewFragment = previewFragment
        }
        ivBack.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.iv_back_capturelib_activity_preview -> this.onBackPressed()
        }
    }

    /**
     * The maximum should arrive before progress values, so the bar can scale them.
     */
    override fun onMaxProgressChanged(max: Long) {
        spbProgress.setMax(max)
    }

    override fun onProgressUpdated(progress: Long) {
        spbProgress.setProgress(progress)
    }

}

/*
 * The bar fills from the view model and reports taps back. setViewModel keeps the model, loads its
 * cover and copies its progress, while showUploading and showFailed switch between the progress
 * bar and the two action buttons. Retry and discard taps hand the kept model to the listener, so
 * nothing is reported until both setViewModel and setPublishBarCallback have been called.
 */
package com.lorrenia.quasato.publish.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.bean.TrendRecordingPublishBarViewModel

/**
 * The bar above the feed while a recording publishes: its cover, the progress, and when it
 * failed, retry (primary) and discard (secondary).
 */
class RecordingPublishBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private val cover = ImageView(context)
    private val status = TextView(context)
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    private val retry = TextView(context)
    private val discard = TextView(context)
    private var model: TrendRecordingPublishBarViewModel? = null
    private var listener: PublishBarListeners.Listener? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // The cover is a square of 40 density-independent pixels, e.g. 120 pixels on a screen of
        // density 3.
        val size = (40 * resources.displayMetrics.density).toInt()
        addView(cover, LayoutParams(size, size))
        val middle = LinearLayout(context).apply { orientation = VERTICAL }
        middle.addView(status)
        middle.addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // Zero width with weight 1 lets the status and progress column take all the width that the
        // cover and buttons leave.
        addView(middle, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        retry.setText(R.string.player_publish_retry)
        discard.setText(R.string.player_publish_discard)
        addView(retry)
        addView(discard)
        // A tap before setViewModel, or with no listener set, does nothing.
        retry.setOnClickListener { model?.let { listener?.onPrimaryAction(it) } }
        discard.setOnClickListener { model?.let { listener?.onSecondaryAction(it) } }
        // Progress is read as a percentage, and ProgressBar clamps values outside 0 to 100.
        progressBar.max = 100
        showUploading()
    }

    fun setPublishBarCallback(listener: PublishBarListeners.Listener?) {
        this.listener = listener
    }

    fun setViewModel(model: TrendRecordingPublishBarViewModel) {
        this.model = model
        Glide.with(cover).load(model.cover).into(cover)
        // Only the progress is copied. The bar stays in its uploading or failed look until
        // showUploading or showFailed is called.
        setUploadProgress(model.progress)
    }

    fun showUploading() {
        status.setText(R.string.player_publish_uploading)
        progressBar.visibility = VISIBLE
        retry.visibility = GONE
        discard.visibility = GONE
    }

    fun setUploadProgress(progress: Int) {
        progressBar.progress = progress
    }

    fun showFailed() {
        status.setText(R.string.player_publish_failed)
        progressBar.visibility = GONE
        retry.visibility = VISIBLE
        discard.visibility = VISIBLE
    }
}

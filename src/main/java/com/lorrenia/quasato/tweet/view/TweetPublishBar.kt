/*
 * A compact view that shows one tweet draft's upload state with a cover image, a ring progress
 * bar, a state label, and delete and resend buttons. Callers bind a draft with setTweetDraft,
 * register a listener, then switch between the uploading and failed looks and feed in progress
 * values. Taps on delete or resend hand the stored view model back to the listener.
 */
package com.lorrenia.quasato.tweet.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.bean.TrendTweetPublishBarViewModel
import com.lorrenia.quasato.view.RingProgressBar

/**
 * 显示推文发布进度的 Bar
 */
class TweetPublishBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), PublishBarCallbacks {

    private val tvState by bindView<TextView>(R.id.tv_state)
    private val ivCover by bindView<ImageView>(R.id.iv_cover)
    private val ivFailMask by bindView<ImageView>(R.id.iv_failed_mask)
    private val progressBar by bindView<RingProgressBar>(R.id.progress_bar)
    private val ivDelete by bindView<ImageView>(R.id.iv_delete)
    private val ivResend by bindView<ImageView>(R.id.iv_resend)

    /**
     * Holds the last draft passed to setTweetDraft and hands it back unchanged on taps; it stays
     * null until a draft is bound.
     */
    private var viewModel: TrendTweetPublishBarViewModel? = null
    private var publishBarCallback: PublishBarCallbacks.PublishActionListener? = null
    override fun onFinishInflate() {
        super.onFinishInflate()
        // The listeners are attached once after inflation and read viewModel and
        // publishBarCallback at tap time. Later calls to the setters therefore take effect without
        // rebinding, and taps with no callback set do nothing.
        ivDelete.setOnClickListener {
            publishBarCallback?.onDeleteClicked(viewModel)
        }

        ivResend.setOnClickListener {
            publishBarCallback?.onResendClicked(viewModel)
        }
    }

    fun setTweetDraft(viewModel: TrendTweetPublishBarViewModel?) {
        this.viewModel = viewModel
        // frame(0L) asks Glide for the frame at time zero, so a video cover shows its first frame;
        // a null or failing cover falls back to the placeholder drawable.
        ImageLoader2.with(this).load(viewModel?.cover).dontAnimate().apply(RequestOptions().frame(0L)).centerCrop().error(R.drawable.song_place_holder).placeholder(R.drawable.song_place_holder).into(ivCover)
    }

    /**
     * Delete and resend are made invisible while uploading, so they can only be tapped once
     * showFailed has revealed them.
     */
    fun showUploading() {
        ivFailMask.visibility = View.INVISIBLE
        progressBar.visibility = View.VISIBLE
        ivDelete.visibility = View.INVISIBLE
        ivResend.visibility = View.INVISIBLE
        tvState.visibility = View.VISIBLE
        tvState.text = ResourceUtils.getString(R.string.activity_failed_uploading_2)
    }

    fun showFailed() {
        ivFailMask.visibility = View.VISIBLE
        progressBar.visibility = View.INVISIBLE
        ivDelete.visibility = View.VISIBLE
        ivResend.visibility = View.VISIBLE
        tvState.visibility = View.VISIBLE
        tvState.text = ResourceUtils.getString(R.string.activity_failed_title)
    }

    fun setUploadProgress(progress: Int) {
        progressBar.updateProgress(progress, false)
    }

    fun setPublishBarCallback(callback: PublishBarCallbacks.PublishActionListener?) {
        publishBarCallback = callback
    }
}

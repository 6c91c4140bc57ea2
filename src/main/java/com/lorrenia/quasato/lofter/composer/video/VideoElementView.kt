/*
 * Shows the first sound of a video attachment as a cover thumbnail, with either its background
 * music name or its duration, and reports state changes to an Interaction listener. bindData picks
 * the item, and setVideoItem does all the display work, hiding the view when there is no item.
 * init() must run so the view starts hidden and the delete and cover taps are wired. The listener
 * should be set before binding, since onBound and onHidden fire inside setVideoItem.
 */
package com.lorrenia.quasato.lofter.composer.video

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.date.TimeFormatter
import com.lorrenia.framework.view.AspectFrameLayout
import com.lorrenia.quasato.R
import com.lorrenia.quasato.lofter.composer.base.ComposerItemView
import com.lorrenia.quasato.trend.dialog.applyAspectRatios

class VideoElementView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), ComposerItemView<VideoAttachment> {

    val lytOuter by bindView<AspectFrameLayout>(R.id.lyt_outer)
    val lytInner by bindView<AspectFrameLayout>(R.id.lyt_inner)
    val ivVideo by bindView<ImageView>(R.id.iv_video)
    val tvDuration by bindView<TextView>(R.id.tv_video_duration)
    val ivDelete by bindView<ImageView>(R.id.iv_delete)
    val ivIcVideo by bindView<ImageView>(R.id.iv_ic_video)
    val tvBgmName: TextView by bindView<TextView>(R.id.tv_bgm_name)
    /**
     * The bound item, kept so a cover tap can pass it to onVideoClick; binding null clears it.
     */
    private var videoItem: VideoAttachment.SoundModel? = null

    var interaction: Interaction? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_video_element_view, this, true)
    }

    override val type: Int
        get() = 4

    override fun init() {
        visibility = View.GONE
        ivDelete.setOnClickListener {
            interaction?.onDelete()
        }
        ivVideo.setOnClickListener {
            interaction?.onVideoClick(videoItem)
        }
    }

    override fun bindData(attachment: VideoAttachment?) {
        // Only the first sound is shown; a null attachment, a null list or an empty list gives
        // null and hides the view.
        val item = attachment?.sounds?.getOrNull(0)
        setVideoItem(item)
    }


    fun setVideoItem(item: VideoAttachment.SoundModel?) {
        videoItem = item
        if (item == null) {
            hide()
        } else {
            applyAspectRatio(item.width, item.height)
            visibility = View.VISIBLE
            // The music name and the duration are exclusive: a non-empty bgmName hides the video
            // icon and the duration.
            if (!item.bgmName.isNullOrEmpty()) {
                ivIcVideo.visibility = View.GONE
                tvDuration.visibility = View.GONE
                tvBgmName.visibility = View.VISIBLE
                tvBgmName.text = item.bgmName
            } else {
                ivIcVideo.visibility = View.VISIBLE
                tvDuration.visibility = View.VISIBLE
                tvBgmName.visibility = View.GONE
                // The result of formatDuration is passed to formatElapsedTime, which reads it as
                // seconds.
                tvDuration.text = DateUtils.formatElapsedTime(TimeFormatter.formatDuration(item.duration))
            }
            // A non-blank coverUrl wins; otherwise the cover comes from the video itself.
            if (!item.coverUrl.isNullOrBlank()) {
                Glide.with(this).load(item.coverUrl).into(ivVideo)
            } else {
                // frame(0) asks Glide for the frame at time 0 of the video.
                Glide.with(this).load(item.videoUrl).apply(RequestOptions().frame(0)).into(ivVideo)
            }
            interaction?.onBound()
        }
    }

    private fun applyAspectRatio(width: Int, height: Int) {
        // Each non-positive size falls back on its own: width 1080 with height 0 gives 1080 and
        // 270.
        applyAspectRatios(if (width > 0) width else 480, if (height > 0) height else 270, lytOuter, lytInner)
    }

    fun hide() {
        visibility = View.GONE
        interaction?.onHidden()
    }

    interface Interaction{
        fun onHidden()
        fun onBound()
        fun onDelete()
        fun onVideoClick(videoItem: VideoAttachment.SoundModel?)
    }

}

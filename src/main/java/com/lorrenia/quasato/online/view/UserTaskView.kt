package com.lorrenia.quasato.online.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.live.module.gift.loader.GiftSvgaLoader
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.io.File

/**
 * A room's task reward: the box that a finished task leaves (tapped to open it) and the animation
 * played when a task is done.
 */
class UserTaskView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    fun interface OnTaskClickListener {
        /** Whether the tap was taken. */
        fun onClick(view: View): Boolean
    }

    private val svgaView = SVGAImageView(context)

    /** The reward box. */
    @JvmField
    val viewBox: View = View(context)

    private var listener: OnTaskClickListener? = null

    init {
        addView(svgaView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val size = DensityUtils.dp2px(36f)
        viewBox.setBackgroundColor(Color.parseColor("#FFB300"))
        viewBox.visibility = INVISIBLE
        viewBox.setOnClickListener { listener?.onClick(it) }
        addView(viewBox, LayoutParams(size, size, Gravity.CENTER))
    }

    fun setListener(listener: OnTaskClickListener?) {
        this.listener = listener
    }

    fun setSvgaCallback(callback: SVGACallback?) {
        svgaView.callback = callback
    }

    /** Plays the animation at [path] [loops] times (0: until stopped). */
    fun playSvga(path: String?, loops: Int) {
        svgaView.loops = loops
        val completion = object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                svgaView.setImageDrawable(SVGADrawable(videoItem))
                svgaView.startAnimation()
            }

            // Nothing to play: it ends as a played one does, so the caller moves on.
            override fun onError() {
                svgaView.callback?.onFinished()
            }
        }
        // [path] is a file on the device or a name in the app's assets.
        if (File(path ?: "").isFile) {
            GiftSvgaLoader.load(path!!, completion)
        } else {
            SVGAParser(context).parse(path ?: "", completion)
        }
    }

    fun stop() {
        svgaView.stopAnimation(true)
    }
}

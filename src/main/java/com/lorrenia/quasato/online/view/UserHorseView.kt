package com.lorrenia.quasato.online.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.lorrenia.live.module.gift.loader.GiftSvgaLoader
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.io.File

/**
 * Plays a user's entrance (a guardian's or a VIP's mount) over a room: the animation with the
 * user's name, one at a time; the listener hears when one has ended.
 */
class UserHorseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface HorseAnimListener {
        fun onAnimationEnd()
    }

    private val animView = SVGAImageView(context)
    private val nameView = TextView(context)
    private var listener: HorseAnimListener? = null

    init {
        addView(animView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        nameView.setTextColor(Color.WHITE)
        addView(nameView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        visibility = GONE
    }

    fun setHorseAnimListener(listener: HorseAnimListener?) {
        this.listener = listener
    }

    /** Plays the animation at [source] (an asset or a local folder) for the user [name]. */
    @JvmOverloads
    fun playAnimation(source: String?, name: String?, avatar: String?, pendant: String? = null) {
        visibility = VISIBLE
        nameView.text = name
        animView.loops = 1
        animView.callback = object : SVGACallback {
            override fun onPause() {}
            override fun onRepeat() {}
            override fun onStep(frame: Int, percentage: Double) {}
            override fun onFinished() {
                reset()
                listener?.onAnimationEnd()
            }
        }
        val completion = object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                animView.setImageDrawable(SVGADrawable(videoItem))
                animView.startAnimation()
            }
            override fun onError() {
                reset()
                listener?.onAnimationEnd()
            }
        }
        if (File(source ?: "").isFile) {
            GiftSvgaLoader.load(source!!, completion)
        } else {
            SVGAParser(context).parse(source ?: "", completion)
        }
    }

    /** Stops what plays and hides the view. */
    fun reset() {
        animView.callback = null
        animView.stopAnimation(true)
        nameView.text = ""
        visibility = GONE
    }

    /** Also forgets the listener, when the room goes. */
    fun clear() {
        listener = null
        reset()
    }
}

/*
 * Overlay that plays the profile visit animation. It inflates a layout holding optional movie and
 * SVGA views, starts hidden and swallows touches. When the SVGA animation finishes, the SVGA view
 * becomes invisible, the overlay is hidden and animListener is notified.
 */
package com.lorrenia.quasato.profile.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.lorrenia.framework.utils.ext.bindOptionalView
import com.lorrenia.live.widget.video.MovieAnimView
import com.lorrenia.quasato.R

/**
 * 个人主页 访问动画
 */

class ProfileVisitAnimView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Optional bindings give null when the layout lacks the view, so every use goes through a safe
     * call.
     */
    private val mMovieAnimView: MovieAnimView? by bindOptionalView(R.id.horse_video_view)
    private val mSVGAImageView: SVGAImageView? by bindOptionalView(R.id.horse_svg_layout)

    var animListener: AnimEndListener? = null

    init {
        setup()
    }


    private fun setup() {
        setupViews()
        setupCallback()
    }

    private fun setupViews() {
        View.inflate(context, R.layout.user_horse_room_layout, this)
        visibility = View.GONE
        isClickable = true
        // consume touches while the animation is shown
        setOnTouchListener { _, _ -> true }
    }

    private fun setupCallback() {
        // Only SVGA completion is wired to finishAnim; mMovieAnimView gets no callback here.
        mSVGAImageView?.callback = object : SVGACallback {
            override fun onPause() {

            }

            override fun onFinished() {
                mSVGAImageView?.visibility = View.INVISIBLE
                finishAnim()
            }

            override fun onRepeat() {
            }

            override fun onStep(percentage: Int, frameIndex: Double) {
            }
        }
    }


    /**
     * Hides the overlay before notifying, so a listener that shows it again is not overridden.
     */
    private fun finishAnim() {
        visibility = View.GONE
        animListener?.onAnimEnd()
    }


    interface AnimEndListener {
        fun onAnimEnd()
    }
}

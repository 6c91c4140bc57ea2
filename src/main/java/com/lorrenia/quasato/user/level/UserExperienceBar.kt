/*
 * A ProgressBar whose track and fill are built in code: a solid rounded background layer and a
 * clipped two-colour gradient fill, coloured from XML attributes or from setGradientStyle.
 * setProgressWithAnim runs one shared ValueAnimator from the current progress to a target and
 * feeds each frame straight to the base setProgress. While the animating flag is set, the
 * overridden setProgress and setMax drop outside calls and new animations are refused. The flag
 * clears in a runnable posted after the animator ends, and only then does the listener get its end
 * callback.
 */
package com.lorrenia.quasato.user.level

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ProgressBar
import com.lorrenia.quasato.user.R

/**
 * @ClassName UserExperienceBar
 * @Description 用户进度条的颜色渐变 加进度条动画
 */
class UserExperienceBar @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : ProgressBar(context, attributeSet, defStyleAttr) {

    /**
     * Reads and writes the shared animator's duration, which starts at defaultDuration (1000 ms).
     */
    var animDuration: Long
        get() = mProgressAnimator.duration
        set(duration) {
            mProgressAnimator.duration = duration
        }
    private val defaultDuration: Long = 1000
    private val cornerRadiusDefault: Int = -1
    private val redColor: Int = Color.parseColor("#FF0000")
    private val whiteColor: Int = Color.parseColor("#FFFFFF")
    /**
     * Both gradient ends default to red, so until colours are set the fill is flat red on a white
     * track.
     */
    private var startColor = redColor
    private var endColor = redColor
    private var backgroundColor: Int = whiteColor
    private var cornerRadius: Int = cornerRadiusDefault
    private var progressListener: AnimateProgressListener? = null
    /**
     * Set in onAnimationStart and cleared in the posted end runnable; it gates setProgress, setMax
     * and setProgressWithAnim.
     */
    private var animating: Boolean = false
    private val mProgressAnimator: ValueAnimator by lazy {
        ValueAnimator()
    }

    interface AnimateProgressListener {
        fun onProgressAnimationStart(progress: Int, max: Int)

        fun onProgressAnimationEnd(progress: Int, max: Int)
    }

    /**
     * Passes null so styled attributes are not read again; the layer drawable is rebuilt from
     * these four values and replaces the current one.
     */
    fun setGradientStyle(startColor: Int, endColor: Int, backgroundColor: Int, cornerRadius: Int) {
        this.startColor = startColor
        this.endColor = endColor
        this.backgroundColor = backgroundColor
        this.cornerRadius = cornerRadius
        applyAttributes(null)
    }

    init {
        setupAnimator()
        applyAttributes(attributeSet)
    }

    /**
     * With attrs present, each missing attribute falls back to white background, red start and
     * end, and a radius of cornerRadiusDefault; without attrs the current fields are used as they
     * are.
     */
    private fun applyAttributes(attrs: AttributeSet?) {
        if (null != attrs) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.UserExperienceBar)
            backgroundColor = a.getColor(R.styleable.UserExperienceBar_user_experience_background_color, whiteColor)
            startColor = a.getColor(R.styleable.UserExperienceBar_user_experience_start_color, redColor)
            endColor = a.getColor(R.styleable.UserExperienceBar_user_experience_end_color, redColor)
            cornerRadius = a.getDimensionPixelSize(R.styleable.UserExperienceBar_user_experience_corner_radius, cornerRadiusDefault)
            a.recycle()
        }
        // ProgressBar sets the clip level from progress/max, so the gradient is revealed from the
        // start edge; for example progress 30 of max 100 shows the first 30% of the width.
        val mProgress = ClipDrawable(createGradientDrawable(startColor, endColor, cornerRadius), Gravity.START, ClipDrawable.HORIZONTAL)
        val progressLayers = arrayOf(createSolidDrawable(backgroundColor, cornerRadius), mProgress)
        val layerDrawable = LayerDrawable(progressLayers)
        // These ids tell ProgressBar which layer is the track and which one to clip as progress.
        layerDrawable.setId(0, android.R.id.background)
        layerDrawable.setId(1, android.R.id.progress)
        super.setProgressDrawable(layerDrawable)
    }

    private fun createSolidDrawable(color: Int, radius: Int): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.orientation = GradientDrawable.Orientation.TOP_BOTTOM
        drawable.setColor(color)
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.cornerRadius = radius.toFloat()
        return drawable
    }

    /**
     * TOP_BOTTOM puts startColor at the top edge and endColor at the bottom, so the colours change
     * across the bar's height, not along its length.
     */
    private fun createGradientDrawable(startColor: Int, endColor: Int, radius: Int): GradientDrawable {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.orientation = GradientDrawable.Orientation.TOP_BOTTOM
        gradientDrawable.colors = intArrayOf(startColor, endColor)
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        gradientDrawable.cornerRadius = radius.toFloat()
        return gradientDrawable
    }

    private fun setupAnimator() {
        mProgressAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                // Goes to the base setter because the override drops values while animating, which
                // would freeze the bar mid-animation.
                super@UserExperienceBar.setProgress(animation.animatedValue as Int)
            }
        })
        mProgressAnimator.addListener(ProgressAnimatorListener())
        mProgressAnimator.duration = defaultDuration
    }

    /**
     * Ignored while an animation runs; otherwise animates from the current value, e.g. 20 to 80
     * over 1000 ms by default.
     */
    fun setProgressWithAnim(progress: Int) {
        if (animating) {
            return
        }
        mProgressAnimator.setIntValues(getProgress(), progress)
        mProgressAnimator.start()
    }

    /**
     * Outside calls made during an animation are dropped, not queued.
     */
    @Synchronized
    override fun setProgress(progress: Int) {
        if (!animating) {
            super.setProgress(progress)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops a running animation when the view leaves the window; cancelling still triggers
        // onAnimationEnd.
        mProgressAnimator.cancel()
    }

    @Synchronized
    override fun setMax(max: Int) {
        if (!animating) {
            super.setMax(max)
        }
    }

    fun setStartDelay(delay: Long) {
        mProgressAnimator.startDelay = delay
    }

    fun setAnimInterpolator(interpolator: TimeInterpolator) {
        mProgressAnimator.interpolator = interpolator
    }

    fun setAnimateProgressListener(listener: AnimateProgressListener) {
        progressListener = listener
    }

    /**
     * Repeat and cancel do nothing here; a cancel still reaches onAnimationEnd, so the flag is
     * cleared either way.
     */
    private abstract inner class BaseAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {}

        override fun onAnimationCancel(animation: Animator) {}
    }

    private inner class ProgressAnimatorListener : BaseAnimatorListener() {

        override fun onAnimationStart(animation: Animator) {
            animating = true
            progressListener?.onProgressAnimationStart(progress, max)
        }

        override fun onAnimationEnd(animation: Animator) {
            // Posting defers clearing the flag to a later turn of the view's message queue, after
            // the animator's last frame has been applied.
            this@UserExperienceBar.post(ProgressEndRunnable())
        }

        private inner class ProgressEndRunnable : Runnable {
            override fun run() {
                animating = false
                progressListener?.onProgressAnimationEnd(progress, max)
            }
        }
    }
}

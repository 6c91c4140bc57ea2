package com.lorrenia.common.view

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import kotlin.math.abs

/**
 * A number that rolls from one value to another, one step after the other, at [setScrollVelocity] steps
 * a second.
 */
class MultiScrollNumView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    private var velocity = DEFAULT_VELOCITY
    private var number = 0
    private var animator: ValueAnimator? = null
    private var interpolator: TimeInterpolator? = null

    /** The text size in sp. */
    fun setTextSize(sp: Int) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sp.toFloat())
    }

    fun setScrollVelocity(stepsPerSecond: Int) {
        velocity = stepsPerSecond.coerceAtLeast(1)
    }

    fun setTextColors(colorRes: Int) {
        setTextColor(ContextCompat.getColor(context, colorRes))
    }

    /** The digits' colours; the number is drawn in the first. */
    fun setTextColors(colorRes: IntArray) {
        colorRes.firstOrNull()?.let { setTextColors(it) }
    }

    /** How the roll speeds up and slows down. */
    fun setInterpolator(interpolator: TimeInterpolator?) {
        this.interpolator = interpolator
    }

    fun setTextFont(typeface: Typeface?) {
        this.typeface = typeface
    }

    /** Rolls from [from] to [to]. */
    fun startScroll(from: Int, to: Int) {
        animator?.cancel()
        show(from)
        if (from == to) return
        animator = ValueAnimator.ofInt(from, to).apply {
            duration = abs(to - from) * 1000L / velocity
            this@MultiScrollNumView.interpolator?.let { interpolator = it }
            addUpdateListener { show(it.animatedValue as Int) }
            start()
        }
    }

    /** Shows [value], rolling to it from the number shown now when [animated]. */
    fun setNumber(value: Int, animated: Boolean) {
        if (animated) startScroll(number, value) else {
            animator?.cancel()
            show(value)
        }
    }

    private fun show(value: Int) {
        number = value
        text = value.toString()
    }

    override fun onDetachedFromWindow() {
        animator?.end()
        super.onDetachedFromWindow()
    }

    private companion object {
        const val DEFAULT_VELOCITY = 20
    }
}

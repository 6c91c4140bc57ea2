/*
 * Draws the text with a base, light, base gradient shader, and a looping animator slides that
 * shader across the text. Every colour or flag change, size change and attach rebuilds both
 * through updateShader; detach stops the animator. When animation is off, a colour is 0 or the
 * width is still 0, the shader is cleared.
 */
package com.lorrenia.common.view.shimmer

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Shader
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView

/**
 * A name in [baseColor] over which a band of [lightColor] sweeps again and again while [hasColorAnimation]
 * is on (the name of a user with a shining name). With either colour unset (0) the text keeps its colour.
 */
class LinearGradientTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    var baseColor: Int = 0
        set(value) {
            field = value
            updateShader()
        }

    var lightColor: Int = 0
        set(value) {
            field = value
            updateShader()
        }

    var hasColorAnimation: Boolean = false
        set(value) {
            field = value
            updateShader()
        }

    private val shaderMatrix = Matrix()
    private var animator: ValueAnimator? = null

    /** Places the view in its parent (start, centre or end). */
    fun setLayoutGravity(gravity: Int) {
        // Inside a LinearLayout or FrameLayout this sets the layout gravity; with any other parent
        // it sets the text's own gravity instead.
        when (val params = layoutParams) {
            is LinearLayout.LayoutParams -> params.gravity = gravity
            is FrameLayout.LayoutParams -> params.gravity = gravity
            is ViewGroup.LayoutParams -> this.gravity = gravity
        }
        requestLayout()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateShader()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateShader()
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        animator = null
        super.onDetachedFromWindow()
    }

    /**
     * Cancels the running animator first so that two animators never drive the same paint at once.
     */
    private fun updateShader() {
        animator?.cancel()
        animator = null
        if (!hasColorAnimation || baseColor == 0 || lightColor == 0 || width == 0) {
            paint.shader = null
            invalidate()
            return
        }
        val band = width.toFloat()
        // The gradient spans one view width just left of the view, with the light at its middle;
        // CLAMP paints the base colour everywhere outside it.
        paint.shader = LinearGradient(-band, 0f, 0f, 0f, intArrayOf(baseColor, lightColor, baseColor),
            floatArrayOf(0f, 0.5f, 1f), Shader.TileMode.CLAMP)
        // Shifting from 0 to twice the width sweeps the light across. At width 300 the light
        // starts at −150, crosses 150 at a shift of 300 and leaves at 450, once every 2 seconds.
        animator = ValueAnimator.ofFloat(0f, 2 * band).apply {
            duration = 2000L
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                shaderMatrix.setTranslate(it.animatedValue as Float, 0f)
                paint.shader?.setLocalMatrix(shaderMatrix)
                invalidate()
            }
            start()
        }
    }
}

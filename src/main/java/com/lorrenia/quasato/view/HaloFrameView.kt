package com.lorrenia.quasato.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity

/**
 * A halo that widens and fades, again and again, around the left (default) or right end.
 */
class HaloFrameView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseAnimationFrameLayout(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFF4081.toInt() }
    private var fraction = 0f
    private var gravity = Gravity.START
    private var animator: ValueAnimator? = null

    init {
        setWillNotDraw(false)
    }

    fun setAnimationGravity(gravity: Int) {
        this.gravity = gravity
        invalidate()
    }

    override fun start() {
        if (animator?.isRunning == true) return
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1200L
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { fraction = it.animatedValue as Float; invalidate() }
            start()
        }
    }

    override fun stop() {
        animator?.cancel()
        animator = null
        fraction = 0f
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (animator == null) return
        val cx = if (gravity == Gravity.END) width - height / 2f else height / 2f
        paint.alpha = ((1f - fraction) * 160).toInt()
        canvas.drawCircle(cx, height / 2f, height / 2f * (0.5f + fraction / 2f), paint)
    }
}

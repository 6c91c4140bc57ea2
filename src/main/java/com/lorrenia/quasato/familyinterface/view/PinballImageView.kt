/*
 * Draws one drawable scaled to overflow the view and slides it back and forth across that overflow
 * like a bouncing ball. updateDrawableBounds sets the scale and the scroll ranges whenever the
 * drawable or the view size changes. While startTime is set, computeScroll turns elapsed time into
 * a scroll position. scrollTo then fires onScrollChanged, which moves the drawable's bounds.
 * startTime is the on/off switch: startScrolling sets it, attach sets it when autoStart is true,
 * and detach clears it.
 */
package com.lorrenia.quasato.familyinterface.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import com.lorrenia.quasato.familyinterface.R
import kotlin.properties.Delegates

class PinballImageView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : View(context, attributeSet, defStyle) {

    /**
     * Null means stopped; otherwise it holds the wall-clock millis that computeScroll measures
     * elapsed time from.
     */
    private var startTime: Long? = null
    /**
     * Read only in onAttachedToWindow, so changing it after attach has no effect until the next
     * attach.
     */
    var autoStart: Boolean = false

    // 每次设置drawable后重新计算其bounds
    var drawable: Drawable? by Delegates.observable(null as Drawable?) { _, _, _ ->
        updateDrawableBounds()
    }

    //放大系数
    private val widthScale = 1.2
    /**
     * Scaling by the larger ratio makes both sides at least 1.2 times the view, so each axis has
     * at least 20% overflow to pan across.
     */
    private val heightScale = 1.2
    //控制来回滚动的速率
    private val scrollSpeedX = 40
    private val scrollSpeedY = 40

    /**
     * Overflow in pixels, recomputed in updateDrawableBounds; a value of zero or less turns
     * panning off on that axis.
     */
    private var scrollRangeX = 0
    private var scrollRangeY = 0

    init {
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.PinballImageView)
        drawable = typedArray.getDrawable(R.styleable.PinballImageView_android_src)
        typedArray.recycle()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateDrawableBounds()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        try {
            drawable?.draw(canvas)
        } catch (e: Exception) {
            // 忽略绘制时的异常
            return
        }
    }

    override fun computeScroll() {
        val timeStamp = startTime
        if (timeStamp == null) return
        if (drawable == null) return
        // The position is a triangle wave over time. With range 100 and speed 40 px/s, at 1000 ms
        // the travel is 40, and 40 % 200 - 100 = -60, so x = -60. x runs from -100 at start, to 0
        // at 2500 ms, and back to -100 at 5000 ms.
        val scrollTimeMillis = System.currentTimeMillis() - timeStamp

        // 取模算法控制来回滚动
        val x = if (scrollRangeX > 0) -Math.abs((scrollSpeedX * scrollTimeMillis / 1000) % (scrollRangeX * 2) - scrollRangeX).toInt() else 0
        val y = if (scrollRangeY > 0) -Math.abs((scrollSpeedY * scrollTimeMillis / 1000) % (scrollRangeY * 2) - scrollRangeY).toInt() else 0
        // When the position changes, the redraw from scrollTo calls computeScroll again. When it
        // doesn't change, no redraw would come, so the delayed invalidate about 25 ms later keeps
        // the loop alive.
        if (x != scrollX || y != scrollY) {
            scrollTo(x, y) // 实现平移
        } else {
            postInvalidateDelayed((1000 / 40).toLong())
        }
    }

    /**
     * The canvas is already shifted by the scroll, so offsetting the bounds by twice the scroll
     * nets a shift of exactly l on screen: l = -60 puts the bounds at -120, which shows at -60.
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // drawable跟随滚动位置移动
        drawable?.bounds?.offsetTo(l * 2, t * 2)
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (autoStart) startScrolling()
    }

    /**
     * With startTime null, computeScroll returns before posting any redraw, so the loop ends.
     */
    override fun onDetachedFromWindow() {
        stopScrolling()
        super.onDetachedFromWindow()
    }

    /**
     * Calling this again restarts the timing, so the drawable jumps back to the far end of its
     * range.
     */
    fun startScrolling() {
        startTime = System.currentTimeMillis()
        postInvalidate()
    }

    fun stopScrolling() {
        startTime = null
    }

    private fun updateDrawableBounds() {
        drawable?.also {
            // 按放大系数缩放，保证图片覆盖整个View
            val intrinsicWidth = it.intrinsicWidth
            val intrinsicHeight = it.intrinsicHeight
            // Example: a 100x100 view and a 200x100 image give max(0.6, 1.2) = 1.2, so the bounds
            // are 240x120 and the ranges are 140 and 20. Before layout the width and height are 0,
            // so the scale and ranges are 0.
            val scale = maxOf(widthScale * this.width / intrinsicWidth, heightScale * this.height / intrinsicHeight)
            it.setBounds(0, 0, (intrinsicWidth * scale).toInt(), (intrinsicHeight * scale).toInt())
            // 可滚动范围
            scrollRangeX = it.bounds.width() - this.width
            scrollRangeY = it.bounds.height() - this.height
        }
    }
}

package com.lorrenia.quasato.general.view.hashtag

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import android.text.Spannable
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Draws a text layout that the feed built ahead of time (so a row binds without measuring its
 * text again); taps on its clickable spans are handed to them.
 */
class TrendTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var textLayout: Layout? = null
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val layout = textLayout
        if (layout == null) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), paddingTop + paddingBottom)
            return
        }
        setMeasuredDimension(
            resolveSize(layout.width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(layout.height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val layout = textLayout ?: return
        canvas.save()
        canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
        layout.draw(canvas)
        canvas.restore()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val layout = textLayout
        val text = layout?.text as? Spannable ?: return super.onTouchEvent(event)
        val line = layout.getLineForVertical(event.y.toInt() - paddingTop)
        val offset = layout.getOffsetForHorizontal(line, event.x - paddingLeft)
        val span = text.getSpans(offset, offset, ClickableSpan::class.java).firstOrNull()
            ?: return super.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_UP) {
            span.onClick(this)
        }
        return true
    }
}

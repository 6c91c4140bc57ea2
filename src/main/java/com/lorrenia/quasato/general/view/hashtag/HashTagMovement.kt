/*
 * Gives tag spans press-and-release clicks: a touch down marks the span under the finger as
 * selected, a release over that same span clicks it, and a cancel only clears the mark. The
 * pressed span lives in one field of the single shared instance that getInstance returns, so every
 * text view using it shares that field.
 */
package com.lorrenia.quasato.general.view.hashtag

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView

/**
 * Link movement for tag spans: a tag shows pressed while touched and is clicked on release over it.
 */
class HashTagMovement private constructor() : LinkMovementMethod() {

    private var pressed: BaseHashtagSpan? = null

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val span = spanAt(widget, buffer, event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                pressed = span
                span?.selected = true
                widget.invalidate()
            }
            MotionEvent.ACTION_UP -> {
                pressed?.selected = false
                // A release over a different span, or over none, clicks nothing, but the mark is
                // still cleared.
                if (span != null && span == pressed) {
                    span.onClick(widget)
                }
                pressed = null
                Selection.removeSelection(buffer)
                widget.invalidate()
            }
            MotionEvent.ACTION_CANCEL -> {
                pressed?.selected = false
                pressed = null
                widget.invalidate()
            }
        }
        // True while a span is under the finger or one is pressed; the base class's own handling
        // never runs.
        return span != null || pressed != null
    }

    private fun spanAt(widget: TextView, buffer: Spannable, event: MotionEvent): BaseHashtagSpan? {
        val layout = widget.layout ?: return null
        val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
        val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
        val line = layout.getLineForVertical(y)
        // Without this check, a tap beyond a short line's end would map to its last character and
        // click a span there.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) return null
        val offset = layout.getOffsetForHorizontal(line, x.toFloat())
        return buffer.getSpans(offset, offset, BaseHashtagSpan::class.java).firstOrNull()
    }

    companion object {
        private val instance = HashTagMovement()

        @JvmStatic
        fun getInstance(): HashTagMovement = instance
    }
}

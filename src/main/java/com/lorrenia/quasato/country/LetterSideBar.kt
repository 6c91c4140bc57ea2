/*
 * Draws the letters A to Z in equal cells down the view. It maps each touch's height to one of
 * them and passes it to the listener with the raw y position. Down and move events report the
 * letter with touch true; up and cancel report it with touch false.
 */
package com.lorrenia.quasato.country

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.lorrenia.quasato.R

/**
 * The A-Z index beside a country list. Touching or dragging over it reports the letter under the
 * finger and how far down the bar it is; lifting the finger reports the end of the touch.
 */
class LetterSideBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        View(context, attrs, defStyle) {

    interface OnTouchLetterListener {
        fun onTouchLetter(letter: String, touch: Boolean, offset: Int)
    }

    private val letters = ('A'..'Z').map { it.toString() }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.resources.getColor(R.color.message_letter_side_bar_text)
        textAlign = Paint.Align.CENTER
        // The text size is 11 scaled pixels, so it follows the user's font size setting.
        textSize = 11 * context.resources.displayMetrics.scaledDensity
    }
    private var listener: OnTouchLetterListener? = null

    fun setOnTouchLetterListener(listener: OnTouchLetterListener?) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cell = height.toFloat() / letters.size
        letters.forEachIndexed { index, letter ->
            canvas.drawText(letter, width / 2f, cell * index + (cell + paint.textSize) / 2, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The y position is scaled to an index of 0 to 25 and clamped. With a height of 520, y =
        // 130 gives 6.5, which is cut to 6, "G". A finger dragged above or below the bar stays on
        // "A" or "Z".
        val index = ((event.y / height) * letters.size).toInt().coerceIn(0, letters.size - 1)
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE ->
                listener?.onTouchLetter(letters[index], true, event.y.toInt())
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                listener?.onTouchLetter(letters[index], false, event.y.toInt())
        }
        // It always returns true, so the view keeps getting the move and up events of the same
        // gesture.
        return true
    }
}

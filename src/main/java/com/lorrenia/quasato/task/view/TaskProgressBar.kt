package com.lorrenia.quasato.task.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar
import com.lorrenia.framework.utils.ResourceUtils

/**
 * The daily tasks page's progress bar: the user's points on a bar up to the last point's value, with each point's value
 * written under the bar where the point sits.
 */
class TaskProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatSeekBar(context, attrs) {

    private var positions: IntArray = IntArray(0)
    private var notations: Array<out String?> = emptyArray()
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = ResourceUtils.dpToPx(10).toFloat()
        textAlign = Paint.Align.CENTER
    }

    init {
        // the bar shows progress; the user does not drag it
        isEnabled = false
    }

    fun setIndicatorPositions(positions: IntArray) {
        this.positions = positions
        invalidate()
    }

    fun setIndicatorNotations(notations: Array<out String?>) {
        this.notations = notations
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = width - paddingLeft - paddingRight
        for (i in 0 until minOf(positions.size, notations.size)) {
            val x = paddingLeft + width * positions[i].toFloat() / maxOf(max, 1)
            canvas.drawText(notations[i] ?: "", x, height.toFloat(), textPaint)
        }
    }
}

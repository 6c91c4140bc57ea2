/*
 * Draws the bar itself: first a grey track, then the free part, whose share of the width is
 * freeLimit over both limits, then the paid part in the rest. setExperience stores the four
 * values, and invalidate asks for a redraw.
 */
package com.lorrenia.quasato.familylib.element

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A family's experience bar: the free experience of the level (green) and the paid one (pink) side
 * by side, each filled as far as its value goes towards its limit.
 */
class FamilyExperienceElement @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        View(context, attrs) {

    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#E5E5E5") }
    private val free = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#2BB673") }
    private val paid = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF4F86") }
    private var paidLimit = 0
    private var paidValue = 0
    private var freeLimit = 0
    private var freeValue = 0

    fun setExperience(paidLimit: Int, paidValue: Int, freeLimit: Int, freeValue: Int) {
        this.paidLimit = paidLimit
        this.paidValue = paidValue
        this.freeLimit = freeLimit
        this.freeValue = freeValue
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val total = (freeLimit + paidLimit).toFloat()
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), track)
        // With both limits at 0 or below, only the track is drawn, which also avoids dividing by
        // zero.
        if (total <= 0) return
        // Example: width 300, freeLimit 100 and paidLimit 200 give freeWidth 100; freeValue 50
        // fills 0 to 50, and paidValue 100 fills 100 to 200.
        val freeWidth = width * freeLimit / total
        canvas.drawRect(0f, 0f, freeWidth * fraction(freeValue, freeLimit), height.toFloat(), free)
        canvas.drawRect(freeWidth, 0f, freeWidth + (width - freeWidth) * fraction(paidValue, paidLimit), height.toFloat(), paid)
    }

    /**
     * Clamped to 0..1, so a value over its limit fills only its own segment.
     */
    private fun fraction(value: Int, limit: Int) = if (limit <= 0) 0f else (value.toFloat() / limit).coerceIn(0f, 1f)
}

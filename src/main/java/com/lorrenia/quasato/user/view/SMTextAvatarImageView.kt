package com.lorrenia.quasato.user.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * A round avatar for a contact without a picture: the first letter of [text] on a coloured disc,
 * the colour picked from the text so one name always gets the same one.
 */
class SMTextAvatarImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatImageView(context, attrs, defStyleAttr) {

    private val discPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
    }

    var text: CharSequence? = null
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        val letter = text?.trim()?.firstOrNull()?.uppercaseChar()
        if (letter == null) {
            super.onDraw(canvas)
            return
        }
        val radius = Math.min(width, height) / 2f
        discPaint.color = COLORS[Math.abs(text.toString().hashCode()) % COLORS.size]
        canvas.drawCircle(width / 2f, height / 2f, radius, discPaint)
        textPaint.textSize = radius
        val y = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(letter.toString(), width / 2f, y, textPaint)
    }

    private companion object {
        val COLORS = intArrayOf(0xFF5C6BC0.toInt(), 0xFF26A69A.toInt(), 0xFFEF5350.toInt(), 0xFFAB47BC.toInt(), 0xFFFFA726.toInt())
    }
}
